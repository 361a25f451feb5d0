/*
 * Holds one promotion read from a JSON object. parseJson uses opt getters, so absent keys give
 * empty strings or zero instead of throwing. The bitmap fields and loopCounter are not in the
 * JSON; the shell loader fills them from its image loader and saved preferences.
 */
package in.bravebex.shell.main;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class PromoItem{
    public String imageSrc = null;
    public long updateTime = 0;
    public String uid = null;
    public int loopDelay = 0;
    public int loopCount = 0;
    public String positiveButtonText = null;
    public String positiveAction = null;
    public String positiveMode = null;
    public String negativeButtonText = null;
    public String imageAction = null;
    public Bitmap imageBitmap = null;
    public Bitmap positiveBitmap = null;
    public Bitmap negativeBitmap = null;
    public int loopCounter = 0;

    public PromoItem(JSONObject object){
        parseJson(object);
    }

    public void parseJson(JSONObject object ){
        uid = object.optString("uid");
        imageSrc = object.optString("src");
        positiveAction = object.optString("positiveAction");
        positiveButtonText = object.optString("positiveButton");
        positiveMode = object.optString("positiveMode");
        negativeButtonText = object.optString("negativeButton");
        imageAction = object.optString("imageAction");
        loopDelay = object.optInt("loopDelay");
        loopCount = object.optInt("loopCount");
        // The "update" value and uid together decide whether a cached promo matches a server one.
        updateTime = object.optLong("update");
    }
}
