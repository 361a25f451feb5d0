/*
 * Holds the metadata for one downloadable video stream on top of VideoItem. The public constructor
 * turns raw string fields into a URL, quality, fps, itag and a width/height pair. It takes the
 * size from a "WIDTHxHEIGHT" string when one is given, and otherwise from a fixed table keyed by
 * itag. Three signature strings are stored separately and read through getSignature and the has*
 * checks, while hasSignedStream inspects the stream and audio URLs themselves. Parcel support
 * writes the superclass state first and then the five extra fields, and the private Parcel
 * constructor reads them back in the same order.
 */
package com.bravebex.remote.services.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

public class YoutubeVideoItem extends VideoItem {
    private int fps;
    private int itag;
    /**
     * Only tested for emptiness here; it is set through setEncriptedSignature and travels through
     * the parcel with sig and signature.
     */
    private String encripted_signature;
    private String sig;
    private String signature;

    public String getEncriptedSignature() {
        return encripted_signature;
    }
    public String getSignature() {
        // Prefers signature and falls back to sig when signature is null or empty, so the result
        // can still be null or empty when neither was set.
        return TextUtils.isEmpty(signature) ? sig : signature;
    }
    @Override
    public boolean hasEncriptedSignature() {
        return !TextUtils.isEmpty(encripted_signature);
    }
    @Override
    public boolean hasSignature() {
        // Mirrors getSignature, so a true result means getSignature returns a non-empty string.
        return !TextUtils.isEmpty(sig) || !TextUtils.isEmpty(signature);
    }
    @Override
    public boolean hasSignedStream() {
        // True only when the stream URL carries a "signature" query parameter and the audio URL is
        // either absent or carries one too, so a signed video URL with an unsigned audio URL
        // returns false.
        return !TextUtils.isEmpty(getUrl()) && RemoteResourceHelpers.getQueryParameters(getUrl()).containsKey("signature")
                        && (TextUtils.isEmpty(getAudioUrl()) || RemoteResourceHelpers.getQueryParameters(getAudioUrl()).containsKey("signature"));
    }
    public void setEncriptedSignature(String signature) {
        this.encripted_signature = signature;
    }
    public void setSig(String sig) {
        this.sig = sig;
    }
    public void setSignature(String signature) {
        this.signature = signature;
    }
    @Override
    public String toString() {
        // Locale.ENGLISH keeps the digits stable across device locales; width and height print as
        // -1 when the size is unknown.
        return String.format(Locale.ENGLISH, "itag: %d width: %d height: %d fps: %d quality: %s", itag, getWidth(), getHeight(), fps, getQuality());
    }
    public YoutubeVideoItem(String name, String dims, String quality, String fps, String itag, String url) {
        // Every string argument goes through RemoteResourceHelpers.decode before it is stored or
        // parsed, except that the emptiness test on dims below uses the raw value.
        super(RemoteResourceHelpers.decode(name));
        setUrl(RemoteResourceHelpers.decode(url));
        setQuality(RemoteResourceHelpers.decode(quality));
        try {
            // A non-numeric fps becomes 0 instead of failing construction.
            this.fps = Integer.valueOf(RemoteResourceHelpers.decode(fps));
        } catch (NumberFormatException e1) {
            this.fps = 0;
        }
        try {
            // A non-numeric itag becomes 0, and with empty dims that 0 selects the 320x180 branch
            // of the table below.
            this.itag = Integer.valueOf(RemoteResourceHelpers.decode(itag));
        } catch (NumberFormatException e1) {
            this.itag = 0;
        }

        int width = -1;
        int height = -1;
        try {
            if (!TextUtils.isEmpty(dims)) {
                // "WIDTHxHEIGHT"
                String[] dimsy = RemoteResourceHelpers.decode(dims).split("x");
                // Only exactly two parts are used: "1280x720" gives 1280 and 720, while "720" or
                // "1x2x3" leaves both values at -1.
                if (dimsy.length == 2) {
                    // If the width is not a number, the exception reaches the outer catch before
                    // the height is touched, so both stay -1.
                    width = Integer.valueOf(dimsy[0]);
                    try {
                        height = Integer.valueOf(dimsy[1]);
                    } catch (Exception e) {
                        // height stays unknown
                    }
                }
            } else {
                // no dimensions given: derive them from the itag
                switch (this.itag) {
                    // Maps an itag straight to a size, e.g. itag 18 falls to the 480x360 case and
                    // itag 22 to 1280x720.
                    case 0:
                    case 5:
                        width = 320;
                        height = 180;
                        break;
                    case 6:
                        width = 480;
                        height = 270;
                        break;
                    case 13:
                    case 17:
                        width = 176;
                        height = 144;
                        break;
                    case 18:
                        width = 480;
                        height = 360;
                        break;
                    case 22:
                    case 45:
                    case 84:
                    case 95:
                    case 102:
                    case 120:
                    case 136:
                    case 169:
                    case 247:
                    case 298:
                    case 302:
                        width = 1280;
                        height = 720;
                        break;
                    case 34:
                    case 43:
                    case 82:
                    case 93:
                    case 100:
                    case 134:
                    case 167:
                    case 243:
                        width = 640;
                        height = 360;
                        break;
                    case 35:
                    case 44:
                    case 59:
                    case 94:
                    case 101:
                    case 135:
                    case 168:
                    case 218:
                    case 219:
                    case 244:
                    case 245:
                    case 246:
                        width = 854;
                        height = 480;
                        break;
                    case 36:
                    case 92:
                    case 132:
                        width = 320;
                        height = 240;
                        break;
                    case 37:
                    case 46:
                    case 96:
                    case 137:
                    case 170:
                    case 248:
                    case 299:
                    case 303:
                        width = 1920;
                        height = 1080;
                        break;
                    case 38:
                        width = 4096;
                        height = 2304;
                        break;
                    case 78:
                        width = 720;
                        height = 406;
                        break;
                    case 83:
                        width = 854;
                        height = 240;
                        break;
                    case 85:
                        width = 1920;
                        height = 520;
                        break;
                    case 133:
                    case 242:
                        width = 426;
                        height = 240;
                        break;
                    case 138:
                    case 266:
                    case 272:
                    case 313:
                    case 315:
                        width = 3840;
                        height = 2160;
                        break;
                    case 151:
                        width = 72;
                        height = 32;
                        break;
                    case 160:
                    case 278:
                        width = 256;
                        height = 144;
                        break;
                    case 264:
                    case 271:
                    case 308:
                        width = 2560;
                        height = 1440;
                        break;
                    default:
                        // Any itag missing from the table leaves the size unknown.
                        width = -1;
                        height = -1;
                }
            }
        } catch (Exception e) {
            // unparsable dimensions leave the size unknown
        }
        // Always called, so the superclass receives -1 rather than keeping any earlier value when
        // no size could be found.
        setWidth(width);
        setHeight(height);
    }
    /**
     * Lets Android rebuild instances from a Parcel by delegating to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<YoutubeVideoItem> CREATOR = new Parcelable.Creator<YoutubeVideoItem>() {
        @Override
        public YoutubeVideoItem createFromParcel(final Parcel in) {
            return new YoutubeVideoItem(in);
        }

        @Override
        public YoutubeVideoItem[] newArray(final int size) {
            return new YoutubeVideoItem[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The superclass fields go first and the five extra fields follow in a fixed order, which
        // the Parcel constructor must read back identically.
        super.writeToParcel(dest, flags);
        dest.writeInt(fps);
        dest.writeInt(itag);
        dest.writeString(encripted_signature);
        dest.writeString(sig);
        dest.writeString(signature);
    }

    private YoutubeVideoItem(Parcel in) {
        // Reads in exactly the writeToParcel order; reordering either side would shift every later
        // field.
        super(in);
        fps = in.readInt();
        itag = in.readInt();
        encripted_signature = in.readString();
        sig = in.readString();
        signature = in.readString();
    }
}
