/*
 * Drives Android audio output and microphone capture for the engine. open and captureOpen each
 * build one AudioTrack or AudioRecord, with a buffer of at least the device minimum, and start it.
 * The write and read methods then move PCM samples through it, and close or captureClose stops it,
 * releases it and clears its field. The write and read methods expect the matching open to have
 * succeeded first.
 */
package org.libsdl.app;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 声音播放（AudioTrack）与录音（AudioRecord）
 */
public class SDLAudio {
    private AudioTrack m_AudioTrack;
    private AudioRecord m_AudioRecord;

    /**
     * 缓冲区字节数：期望的帧数，至少为设备的最小缓冲
     */
    private static int bufferSize(boolean is16Bit, boolean isStereo, int desiredFrames, int minBufferSize) {
        // Frame size in bytes: for 16-bit stereo that is 2*2 = 4, so 1024 desired frames ask for
        // 4096 bytes, raised to the device minimum if that is larger, say 7680.
        int frameSize = (is16Bit ? 2 : 1) * (isStereo ? 2 : 1);
        return Math.max(desiredFrames * frameSize, minBufferSize);
    }

    public int open(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
        int channelConfig = isStereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // A negative minimum is the platform's error code for an unsupported rate, channel or
        // format, and it is handed back to the caller unchanged.
        if (minBufferSize < 0) {
            Log.e(SDL.TAG, "SDL audio: the device refuses " + sampleRate + " Hz");
            return minBufferSize;
        }
        // Opens only once: a second open while a track exists returns 0 and keeps the old track
        // with its old settings.
        if (m_AudioTrack == null) {
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat,
                bufferSize(is16Bit, isStereo, desiredFrames, minBufferSize), AudioTrack.MODE_STREAM);
            // 初始化失败时设备不可用
            if (m_AudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                Log.e(SDL.TAG, "Failed during initialization of Audio Track");
                m_AudioTrack.release();
                m_AudioTrack = null;
                return -1;
            }
            // Starting playback here lets the write methods feed a running stream.
            m_AudioTrack.play();
        }
        return 0;
    }

    public void writeShortBuffer(short[] buffer) {
        // AudioTrack.write may accept fewer values than offered, so the loop resumes from offset
        // i, counted in shorts here, until the whole buffer is taken or advanced says stop.
        for (int i = 0; i < buffer.length; ) {
            int result = m_AudioTrack.write(buffer, i, buffer.length - i);
            if (!advanced(result, "short")) {
                return;
            }
            i += result;
        }
    }

    public void audioWriteByteBuffer(byte[] buffer) {
        for (int i = 0; i < buffer.length; ) {
            int result = m_AudioTrack.write(buffer, i, buffer.length - i);
            if (!advanced(result, "byte")) {
                return;
            }
            i += result;
        }
    }

    /**
     * 写入部分数据时稍等再写剩余部分；出错时记录并停止
     */
    private static boolean advanced(int result, String type) {
        // A negative result is a write error. Zero means nothing was taken, so the caller sleeps a
        // millisecond, adds zero to i and retries the same offset.
        if (result < 0) {
            Log.w(SDL.TAG, "SDL audio: error return from write(" + type + "): " + result);
            return false;
        }
        if (result == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    public void close() {
        if (m_AudioTrack != null) {
            m_AudioTrack.stop();
            m_AudioTrack.release();
            m_AudioTrack = null;
        }
    }

    public int captureOpen(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) {
        int channelConfig = isStereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (minBufferSize < 0) {
            Log.e(SDL.TAG, "SDL capture: the device refuses " + sampleRate + " Hz");
            return minBufferSize;
        }

        if (m_AudioRecord == null) {
            m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat,
                bufferSize(is16Bit, isStereo, desiredFrames, minBufferSize));
            // 初始化失败时设备不可用
            if (m_AudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(SDL.TAG, "Failed during initialization of AudioRecord");
                m_AudioRecord.release();
                m_AudioRecord = null;
                return -1;
            }
            m_AudioRecord.startRecording();
        }
        return 0;
    }

    public int captureReadShortBuffer(short[] buffer, boolean blocking) {
        // Returns the number of shorts read, or AudioRecord's negative error code, straight to the
        // caller; non-blocking mode can return fewer than buffer.length.
        return m_AudioRecord.read(buffer, 0, buffer.length, readMode(blocking));
    }

    public int captureReadByteBuffer(byte[] buffer, boolean blocking) {
        return m_AudioRecord.read(buffer, 0, buffer.length, readMode(blocking));
    }

    private static int readMode(boolean blocking) {
        return blocking ? AudioRecord.READ_BLOCKING : AudioRecord.READ_NON_BLOCKING;
    }

    public void captureClose() {
        if (m_AudioRecord != null) {
            m_AudioRecord.stop();
            m_AudioRecord.release();
            m_AudioRecord = null;
        }
    }
}
