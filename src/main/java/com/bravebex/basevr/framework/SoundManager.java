/*
 * Keeps an ordered list of asset sound file names and, once initSounds is given a Context, loads
 * each one into a SoundPool so callers can play sounds by list index. The index addSound returns
 * is the one playSound takes, and playSound returns a stream id that stopSound accepts. The
 * loaded-id array is sized when initSounds runs, so names added afterwards play nothing until
 * initSounds runs again. dismiss tears the pool down and forgets every name.
 */
package com.bravebex.basevr.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;

public class SoundManager {
    private SoundPool soundPool = null;
    private int[] soundIds = null;

    private ArrayList<String> soundFiles = new ArrayList<>();

    /**
     * Registers the startup sounds in order, so they get indices 0, 1 and 2.
     */
    public SoundManager() {
        //startup sounds
        addSound("click.mp3");
        addSound("click2.mp3");
        addSound("camera_click.ogg");
    }

    /**
     * Pool for versions before API 21: at most 5 simultaneous streams on the notification stream,
     * with sample-rate quality 0.
     */
    private SoundPool newSoundPool() {
        return new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
    }

    /**
     * Pool for API 21 and up, tagged as media usage with sonification content.
     */
    @TargetApi(21)
    private SoundPool newSoundPoolWithAttributes() {
        SoundPool.Builder builder = new SoundPool.Builder();

        AudioAttributes attr = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        builder.setAudioAttributes(attr);

        return builder.build();
    }

    /**
     * ArrayList.add returns true, so this yields the new sound's index, which is the list size
     * minus one.
     */
    public int addSound(String fileName) {
        if (soundFiles.add(fileName)) {
            return soundFiles.size() - 1;
        }

        return -1;
    }

    /**
     * Unloads the loaded samples, releases the pool and clears the names, so indices restart at 0.
     */
    public void dismiss() {
        if (soundIds != null) {
            for (int soundId : soundIds) {
                if (soundId >= 0) {
                    soundPool.unload(soundId);
                }
            }
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds = null;
        soundFiles.clear();
    }

    public void initSounds(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = newSoundPoolWithAttributes();
        } else {
            soundPool = newSoundPool();
        }

        soundIds = new int[soundFiles.size()];
        AssetManager assetManager = context.getAssets();
        AssetFileDescriptor asset;
        for (int i = 0; i < soundFiles.size(); i++) {
            try {
                // Each name is looked up in the app's assets; a name that fails to open is logged,
                // and its slot keeps the array's initial value.
                asset = assetManager.openFd(soundFiles.get(i));
                soundIds[i] = soundPool.load(asset, 0);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseAllSounds() {
        try {
            if (soundPool != null) {
                soundPool.autoPause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int playSound(int index) {
        if (soundIds == null) {
            return 0;
        }
        // An index past the array or a negative id yields 0 instead of playing; otherwise it plays
        // at full left and right volume, priority 0, no loop and normal rate.
        return index < soundIds.length && soundIds[index] >= 0 ? soundPool.play(soundIds[index], 1, 1, 0, 0, 1) : 0;
    }

    public void resumeSounds() {
        try {
            if (soundPool != null) {
                soundPool.autoResume();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSound(int id) {
        // 0 is what playSound returns when nothing played, so it is skipped here.
        if (soundPool != null && id > 0) {
            soundPool.stop(id);
        }
    }
}
