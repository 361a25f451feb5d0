/*
 * Boots the scene-based shell and loads promotions in the background. onCreate sets up crash
 * reporting, registers skyboxes and sounds, shows the logo scene and registers with EventBus last.
 * onStart launches a loader thread while no promo has been posted yet. The thread combines a promo
 * JSON cached in shared preferences with a fresh server copy, drops leftovers of promos the server
 * no longer lists, restores each item's loop counter and bitmaps, and posts one sticky PromoEvent.
 * Orientation events received on the main thread start or stop SensorService.
 */
package in.bravebex.shell.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;

import in.bravebex.common.events.OrientationListenerEvent;
import in.bravebex.common.framework.SceneActivity;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.utils.ImageLoader;
import in.bravebex.shell.main.PromoEvent;
import in.bravebex.shell.main.PromoItem;
import in.bravebex.shell.scenes.LogoScene;
import in.bravebex.shell.services.SensorService;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ShellActivity extends SceneActivity {


    static final String TAG = ShellActivity.class.getSimpleName();
    /**
     * Filled by the loader thread; once non-null, later runs skip the cache and server fetch and
     * only reload counters and bitmaps.
     */
    ArrayList<PromoItem> promoItems = null;
    /**
     * The loader thread sets this back to null itself when it finishes, so ensureSpeechRecognizer
     * can start another run.
     */
    Thread loadThread = null;
    ImageLoader imageLoader = null;
    /**
     * Set true by the loader after posting the PromoEvent, and carried across activity recreation
     * through the saved-state key "mPromoShowed".
     */
    boolean promoShowed = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(outState != null){
            outState.putBoolean("mPromoShowed", promoShowed);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null){
            promoShowed = savedInstanceState.getBoolean("mPromoShowed", false);
        }
    }

    @Nullable
    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }


    @Override
    protected void onStop() {
        FlurryAgent.a(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.a(this, getString(2131165325));

        // Each onStart retries the loader until a promo has been posted.
        if(!promoShowed) {
            ensureSpeechRecognizer();
        }
    }

    /**
     * greenrobot EventBus delivers to this method on the main thread because of its name. The
     * false event posted in onCreate is sent before register, so this instance does not receive
     * that one.
     */
    public void onEventMainThread(OrientationListenerEvent event) {
        Log.d(TAG, "OrientationListenerEvent: " + event.enabled);
        try {
            if (event.enabled) {
                startService(new Intent(this, SensorService.class));
            } else {
                stopService(new Intent(this, SensorService.class));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts the loader only when none is alive, so repeated onStart calls never run two at once.
     * The ImageLoader is created once, on the calling thread, and reused.
     */
    public void ensureSpeechRecognizer(){
        if(loadThread == null || !loadThread.isAlive()) {
            if (imageLoader == null) {
                imageLoader = new ImageLoader(this);
            }
            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long time = System.currentTimeMillis();
                    // The cache-and-server work runs only while no list has been loaded yet.
                    if (promoItems == null) {
                        try {
                            SharedPreferences prefs = ShellActivity.this.getSharedPreferences("braveBexShellSettings", MODE_PRIVATE);
                            boolean isFirstRun = prefs.getBoolean("FIRST_RUN_PREF", true);
                            Log.d(TAG, "promo isFirstRun: " + isFirstRun);
                            // On the very first run the flag is stored as false and the thread
                            // exits without loading, so promos appear from the second run on.
                            if (isFirstRun) {
                                prefs.edit().putBoolean("FIRST_RUN_PREF", false).apply();
                                // Cleared here as well, because this early return skips the reset
                                // at the end of run.
                                loadThread = null;
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        ArrayList<PromoItem> cachedPromoItems = new ArrayList<>();
                        try {
                            SharedPreferences prefs = ShellActivity.this.getSharedPreferences("braveBexShellSettings", MODE_PRIVATE);

                            String jsonString = prefs.getString("PROMO_JSON", null);
                            // parsePromos returns null when nothing is cached or the stored JSON
                            // is malformed, so cachedPromoItems can be null here.
                            cachedPromoItems = parsePromos(jsonString);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ArrayList<PromoItem> srvPromoItems = new ArrayList<>();
                        InputStream inputStream = null;
                        try {
                            // The device language code is sent as the locale query parameter.
                            URL url = new URL("https://promo-host.example/promo/config.json?locale=" + Locale.getDefault().getLanguage());
                            URLConnection urlConnection = url.openConnection();
                            inputStream = new BufferedInputStream(urlConnection.getInputStream());
                            String jsonString = Utilities.readStreamToString(inputStream);

                            srvPromoItems = parsePromos(jsonString);
                            // The raw response is cached only when it parsed, so a malformed reply
                            // never replaces the last good copy.
                            if(srvPromoItems != null){
                                try{
                                    SharedPreferences prefs = ShellActivity.this.getSharedPreferences("braveBexShellSettings", MODE_PRIVATE);
                                    prefs.edit().putString("PROMO_JSON", jsonString).apply();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any network or read failure marks the server list as unavailable, so
                            // the cached list is used below.
                            srvPromoItems = null;
                        } finally {
                            if(inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //удалим всё что не надо
                        if(srvPromoItems == null) {
                            // The server gave nothing usable, so the cached list is used as is,
                            // and it may itself be null.
                            promoItems = cachedPromoItems;
                        }else if(cachedPromoItems == null){
                            // Only the server list parsed, so there is no cache to reconcile
                            // against.
                            promoItems = srvPromoItems;
                        }else{
                            //drop cached images and loop counters of promos the server no longer lists
                            SharedPreferences.Editor prefs = ShellActivity.this.getSharedPreferences("braveBexShellSettings", MODE_PRIVATE).edit();

                            // A cached promo counts as gone unless the server lists the same uid
                            // with the same updateTime. A promo whose update value changed is
                            // therefore treated as removed, and its old images and counter are
                            // dropped.
                            for(PromoItem cached : cachedPromoItems){
                                PromoItem served = findSamePromo(srvPromoItems, cached);
                                if(served == null) {
                                    try {
                                        if(imageLoader != null) {
                                            // The button fields are passed to the image loader as
                                            // image sources, as in the bitmap loading below.
                                            imageLoader.removeCached(cached.imageSrc);
                                            imageLoader.removeCached(cached.positiveButtonText);
                                            imageLoader.removeCached(cached.negativeButtonText);
                                        }
                                        // The counter key is "PROMO_LOOP_PREF" plus the uid's
                                        // String.hashCode. For uid "a" that is
                                        // "PROMO_LOOP_PREF97".
                                        prefs.remove("PROMO_LOOP_PREF"+String.valueOf(cached.uid.hashCode()));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // All removals are batched into this single apply.
                            prefs.apply();
                            promoItems = srvPromoItems;
                        }
                    }

                    //подсасываем сохраненное значение loopCounter
                    if(imageLoader != null && promoItems != null && !promoItems.isEmpty()) {

                        // Each item gets its stored loop counter (0 if none) and its three
                        // bitmaps. An exception stops the rest of this loop, but posting below
                        // still happens.
                        try {
                            SharedPreferences prefs = ShellActivity.this.getSharedPreferences("braveBexShellSettings", MODE_PRIVATE);

                            for (PromoItem item : promoItems) {

                                item.loopCounter = prefs.getInt("PROMO_LOOP_PREF"+String.valueOf(item.uid.hashCode()), 0);

                                item.imageBitmap = imageLoader.loadBitmap(item.imageSrc);
                                item.negativeBitmap = imageLoader.loadBitmap(item.negativeButtonText);
                                item.positiveBitmap = imageLoader.loadBitmap(item.positiveButtonText);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The event is sticky, so a subscriber that registers later still receives
                        // the latest list. promoShowed becomes true even if the post throws.
                        if(!promoShowed) {
                            try {
                                EventBus.getDefault().postSticky(new PromoEvent(promoItems));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            promoShowed = true;
                        }
                    }
                    // The count is logged as -1 when no list was obtained.
                    Log.d(TAG, "promo load end: " + (System.currentTimeMillis() - time) + "  for  "  + (promoItems == null ? -1 : promoItems.size()));
                    loadThread = null;
                }
            });
            loadThread.start();
        }
    }

    /**
     * Linear scan returning the first entry whose uid matches ignoring case and whose updateTime
     * is equal, or null if none. For example, uid "Promo1" at 100 matches "promo1" at 100 but not
     * "promo1" at 101.
     */
    final PromoItem findSamePromo(ArrayList<PromoItem> promoItems, PromoItem item){
        for(PromoItem samePromo : promoItems){
            if(samePromo.uid.equalsIgnoreCase(item.uid) && samePromo.updateTime == item.updateTime){
                return samePromo;
            }
        }
        return null;
    }

    /**
     * Returns null for a null or empty string and for any JSON error, discarding items parsed
     * before the error. "[]" gives an empty list. getJSONObject throws for an element that is not
     * an object, so one such element makes the whole result null.
     */
    final ArrayList<PromoItem> parsePromos(String json){
        ArrayList<PromoItem> result = null;
        if(!TextUtils.isEmpty(json)) {
            result = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0, count = array.length(); i < count; i++) {
                    result.add(new PromoItem(array.getJSONObject(i)));
                }
            }catch (JSONException e){
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is started through Fabric with its core explicitly enabled.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        Log.d(TAG, "onCreate: " + this);
        try {
            // Posted before this activity registers, so only other subscribers receive this
            // initial disable.
            EventBus.getDefault().post(new OrientationListenerEvent(false));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Five skyboxes are registered, each with two drawable resources and an attribution
        // string; the first has no attribution.
        resourcesManager.addSkybox(2130837814, 2130837815, null);
        resourcesManager.addSkybox(2130837820, 2130837821, "(c) https://www.flickr.com/photos/photographer-one/1000000001/");
        resourcesManager.addSkybox(2130837822, 2130837823, "(c) https://www.flickr.com/photos/photographer-two/1000000002/");
        resourcesManager.addSkybox(2130837816, 2130837817, "(c) https://www.flickr.com/photos/photographer-three/1000000003/");
        resourcesManager.addSkybox(2130837818, 2130837819, "(c) https://www.flickr.com/photos/photographer-four/1000000004/");

        // The logo scene is the first scene shown.
        sceneManager.showScene(new LogoScene(sceneManager, resourcesManager, soundManager));

        soundManager.addSound("click.mp3");
        soundManager.addSound("click2.mp3");
        soundManager.addSound("camera_click.ogg");

        // The sounds are queued by file name first, then loaded together in this one call.
        soundManager.load(this);

        try {
            // Registered last, so orientation events reach this activity only after its managers
            // are set up.
            EventBus.getDefault().register(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        if(imageLoader != null){
            imageLoader.clearCache(false);
        }

        sceneManager.release();
        try {
            // Unregistered before super.onDestroy so no events are delivered to the destroyed
            // activity.
            EventBus.getDefault().unregister(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
