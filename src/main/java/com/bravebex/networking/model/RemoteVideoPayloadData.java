/*
 * Gson-mapped playback state of a video: identity, title and icon, position and duration, volume,
 * playing flag, quality, frame size and meta tags. The @SerializedName annotations fix the JSON
 * keys, so renaming a Java field leaves the wire format unchanged but editing an annotation
 * changes it. Constructors chain from the shortest to the longest, each setting more fields on top
 * of the previous one.
 */
package com.bravebex.networking.model;

import com.google.gson.annotations.SerializedName;

public class RemoteVideoPayloadData {
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("title")
    private String title;
    @SerializedName("icon")
    private String icon;
    @SerializedName("position")
    private long position;
    @SerializedName("duration")
    private long duration;
    @SerializedName("volume")
    private float volume;
    /**
     * The JSON key is all lower case while the field is isPlaying and the accessors are
     * getIsplaying and setIsplaying; keep the annotation when renaming so stored or received JSON
     * still matches.
     */
    @SerializedName("isplaying")
    private boolean isPlaying;
    @SerializedName("quality")
    private String quality;
    @SerializedName("width")
    private int width;
    @SerializedName("height")
    private int height;
    @SerializedName("metaTags")
    private String[] metaTags;

    public long getDuration() {
        return this.duration;
    }

    public int getHeight() {
        return this.height;
    }

    public String getIcon() {
        return this.icon;
    }

    public boolean getIsplaying() {
        return this.isPlaying;
    }

    public String[] getMetaTags() {
        return this.metaTags;
    }

    public long getPosition() {
        return this.position;
    }

    public String getQuality() {
        return this.quality;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUuid() {
        return this.uuid;
    }

    public float getVolume() {
        return this.volume;
    }

    public int getWidth() {
        return this.width;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsplaying(boolean isplaying) {
        this.isPlaying = isplaying;
    }

    public void setMetaTags(String[] metaTags) {
        this.metaTags = metaTags;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Gson can use this constructor and then set the fields present in the JSON; absent keys keep
     * null, 0 or false.
     */
    public RemoteVideoPayloadData() {
    }

    /**
     * Sets the seven core playback fields; quality, width, height and metaTags stay at their
     * defaults.
     */
    public RemoteVideoPayloadData(String uuid, String title, String icon, long position, long duration, float volume, boolean isplaying) {
        this.uuid = uuid;
        this.title = title;
        this.icon = icon;
        this.position = position;
        this.duration = duration;
        this.volume = volume;
        this.isPlaying = isplaying;
    }

    /**
     * Builds on the seven-argument form and adds metaTags; quality and frame size stay at their
     * defaults.
     */
    public RemoteVideoPayloadData(String uuid, String title, String icon, long position, long duration, float volume, boolean isplaying, String[] mMetaTags, String url, String target) {
        this(uuid, title, icon, position, duration, volume, isplaying);
        this.metaTags = mMetaTags;
    }

    /**
     * Delegates to the ten-argument form and then sets quality, width and height, so an object
     * built here has all eleven serialized fields taken from the arguments.
     */
    public RemoteVideoPayloadData(String uuid, String title, String icon, long position, long duration, float volume, boolean isplaying, String quality, int width, int height, String[] mMetaTags, String url, String target) {
        this(uuid, title, icon, position, duration, volume, isplaying, mMetaTags, url, target);
        this.quality = quality;
        this.width = width;
        this.height = height;
    }
}
