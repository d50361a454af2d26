package org.libsdl.app;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The sound device's part for 16-bit writes, which Robolectric leaves out: it takes at most 1000
 * samples a write, as a busy device takes part of a buffer, and counts them.
 */
@Implements(AudioTrack.class)
public class PartialAudioTrack extends ShadowAudioTrack {
    /**
     * Static, so a test resets it before counting.
     */
    static int samplesWritten;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        // A 2500-sample write returns 1000; the caller has to write the rest.
        int written = Math.min(sizeInShorts, 1000);
        samplesWritten += written;
        return written;
    }
}
