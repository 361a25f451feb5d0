/*
 * Represents one playable stream: an id, a URL, its size, a quality label and an optional separate
 * audio stream. It can be sent through a Parcel, and sorting with compareTo puts the largest
 * frames first. FacebookRequests fills these with width and height 0, so their order comes only
 * from list order.
 */
package com.bravebex.remote.services.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Locale;

public class VideoItem implements Comparable<VideoItem>, Parcelable {
    private String quality;
    private String uid;
    private int width;
    private int height;
    private String url;
    /**
     * Stays null until set directly or through setAudioStream.
     */
    private String audioUrl = null;
    private YoutubeVideoItem audioStream = null;

    public VideoItem(String uid, String url, int height, int width, String q) {
        super();
        this.uid = uid;
        this.url = url;
        this.height = height;
        this.width = width;
        this.quality = q;
    }

    public VideoItem(String uid) {
        this(uid, null, 0, 0, null);
    }

    public YoutubeVideoItem getAudioStream() {
        return audioStream;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getHeight() {
        return height;
    }

    public String getQuality() {
        return quality;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    /**
     * These three checks return true for every instance.
     */
    public boolean hasSignature() {
        return true;
    }

    public boolean hasEncriptedSignature() {
        return true;
    }

    public boolean hasSignedStream() {
        return true;
    }

    /**
     * Copies the audio stream's URL into audioUrl. Passing null clears the stream but leaves any
     * earlier audioUrl in place.
     */
    public void setAudioStream(YoutubeVideoItem audioStream) {
        this.audioStream = audioStream;
        if (audioStream != null) {
            this.audioUrl = audioStream.getUrl();
        }
    }

    public void setAudioUrl(String url) {
        this.audioUrl = url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setQuality(String q) {
        this.quality = q;
    }

    public void setUrl(String u) {
        this.url = u;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "width: %d height: %d quality: %s", width, height, quality);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads fields in this same order. Adding or moving a field here
        // without the matching change there corrupts every later read.
        dest.writeString(this.quality);
        dest.writeString(this.uid);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.url);
        dest.writeString(this.audioUrl);
        dest.writeParcelable(this.audioStream, flags);
    }

    protected VideoItem(Parcel in) {
        this.quality = in.readString();
        this.uid = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.url = in.readString();
        this.audioUrl = in.readString();
        this.audioStream = in.readParcelable(YoutubeVideoItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<VideoItem> CREATOR = new Parcelable.Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    /**
     * Sorts in descending order: wider first, and for equal widths, taller first. For widths 1920
     * and 1280, compare returns 1280 - 1920, which is negative, so the 1920 item comes first.
     */
    @Override
    public int compareTo(@NonNull VideoItem videoItem) {
        if (this.width == videoItem.width) {
            return videoItem.height - this.height;
        } else {
            return videoItem.width - this.width;
        }
    }
}
