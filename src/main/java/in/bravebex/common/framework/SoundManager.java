/*
 * Plays short sounds from the app's assets through a SoundPool. Callers register asset paths with
 * addSound, which returns an index, and then call load once to build the pool and load every path
 * in order. play takes the same index. pause and resume follow the activity, and release unloads
 * everything and forgets the paths.
 */
package in.bravebex.common.framework;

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

public class SoundManager
{

    private SoundPool soundPool = null;
    private int[] soundIds = null;
    private ArrayList<String> soundPaths = new ArrayList<String>();

    public int addSound(final String path)
    {
        // ArrayList.add always returns true, so the index is size minus one: the first path gets
        // 0, the second gets 1.
        return soundPaths.add(path) ? soundPaths.size() - 1 : -1;
    }

    /**
     * Call this after every addSound, because soundIds is sized from the paths at this point. A
     * path that fails to open is skipped and its slot keeps 0.
     */
    public void load(final Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            soundPool = createPool();
        }
        else
        {
            //noinspection deprecation
            soundPool = createLegacyPool();
        }

        soundIds = new int[soundPaths.size()];
        AssetManager assetManager = context.getAssets();
        for (int i = 0; i < soundPaths.size(); i++)
        {
            try
            {
                AssetFileDescriptor descriptor = assetManager.openFd(soundPaths.get(i));
                soundIds[i] = soundPool.load(descriptor, 0);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private SoundPool createLegacyPool()
    {
        // At most 5 streams play at once, on the notification stream.
        return new SoundPool(5, AudioManager.STREAM_NOTIFICATION, 0);
    }

    @TargetApi(21)
    private SoundPool createPool()
    {
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        return builder.build();
    }

    public int play(int index)
    {
        // Returns the stream id from SoundPool, or 0 when the index is past the end or the sound
        // was not loaded. Sounds play at full volume on both channels, with no loop and at normal
        // rate.
        return (soundIds != null && index < soundIds.length && soundIds[index] >= 0) ?
                soundPool.play(soundIds[index], 1, 1, 0, 0, 1) :
                0;
    }

    public void pause()
    {
        try
        {
            if (soundPool != null)
            {
                soundPool.autoPause();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void resume()
    {
        try
        {
            if (soundPool != null)
            {
                soundPool.autoResume();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each loaded id is unloaded before the pool is released. The paths are cleared, so indices
     * from addSound start again at 0.
     */
    public void release()
    {
        if (soundIds != null)
        {
            for (int soundId : soundIds)
            {
                if(soundId >= 0) soundPool.unload(soundId);
            }
        }

        if (soundPool != null)
        {
            soundPool.release();
            soundPool = null;
        }
        soundIds = null;
        soundPaths.clear();
    }
}
