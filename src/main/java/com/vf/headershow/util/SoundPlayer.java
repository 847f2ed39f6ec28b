/*
 * Keeps one process-wide SoundPool and maps each raw resource id to its loaded sample id. The
 * first request for a resource only starts loading it, and the load-complete listener then plays
 * it. Later requests play the cached sample directly.
 */
package com.vf.headershow.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short raw sounds; each sound is loaded once and played as soon as it is loaded.
 */
public class SoundPlayer {
    /**
     * Created lazily by getInstance; the SoundPool inside is created lazily on the first
     * playerMessage call.
     */
    private static SoundPlayer instance;
    private SoundPool soundPool;
    /**
     * Raw resource id to SoundPool sample id.
     */
    private final SparseIntArray sampleIds = new SparseIntArray();

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    private SoundPlayer() {
    }

    public synchronized void playerMessage(Context context, int rawId) {
        if (soundPool == null) {
            // maxStreams is 1, so only one sound is active at a time.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Status 0 means the load succeeded, and only then is the freshly loaded
                    // sample played.
                    if (status == 0) {
                        pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            });
        }
        // SparseIntArray.get returns 0 for a missing key, and 0 is treated here as not yet loaded.
        int sampleId = sampleIds.get(rawId);
        if (sampleId != 0) {
            soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
        } else {
            // The sample id is cached at once; the sound for this first request is played by the
            // load-complete listener, not here.
            sampleIds.put(rawId, soundPool.load(context, rawId, 1));
        }
    }
}
