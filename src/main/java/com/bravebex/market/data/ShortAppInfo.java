/*
 * Holds one app's summary from a list response, filled either from a JSON object or field by field
 * through the setters. The bitmap is never read from JSON and stays null until setBitmap is
 * called.
 */
package com.bravebex.market.data;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortAppInfo {
    private String packageName;
    private String title;
    private String developer;
    private String icon;
    private double score;
    private double rating;
    private boolean free;
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public double getRating() {
        return rating;
    }

    public double getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFree() {
        return free;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves every field at its default so the setters can fill them one by one.
     */
    public ShortAppInfo(){}

    /**
     * Missing keys give defaults instead of errors: optString yields an empty string, optBoolean
     * yields false and score yields 0. rating uses optDouble without a default, so a missing
     * rating becomes NaN. The server key _id fills packageName.
     */
    public ShortAppInfo(JSONObject jsonObject) throws JSONException {
        packageName = jsonObject.optString("_id");
        title = jsonObject.optString("title");
        developer = jsonObject.optString("developer");
        icon = jsonObject.optString("icon");
        score = jsonObject.optDouble("score", 0);
        rating = jsonObject.optDouble("rating");
        free = jsonObject.optBoolean("free");
    }
}
