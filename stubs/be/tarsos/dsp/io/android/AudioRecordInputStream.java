// Part of the stand-in for the audio library's Android glue, which can't be had here: an endless
// TarsosDSP audio stream that reads 16-bit signed little-endian mono PCM from a recording
// AudioRecord. Closing it (the dispatcher does so when stopped) stops and releases the recorder.
package be.tarsos.dsp.io.android;

import android.media.AudioRecord;

import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

class AudioRecordInputStream implements TarsosDSPAudioInputStream {
    private final AudioRecord recorder;
    private final TarsosDSPAudioFormat format;
    private boolean closed;

    AudioRecordInputStream(AudioRecord recorder, TarsosDSPAudioFormat format) {
        this.recorder = recorder;
        this.format = format;
    }

    /** Blocks until the recorder has delivered bytes; -1 once closed or on a recorder error. */
    @Override
    public synchronized int read(byte[] b, int off, int len) {
        if (closed) {
            return -1;
        }
        int n = recorder.read(b, off, len);
        return n < 0 ? -1 : n;
    }

    /** Reads and drops n bytes of audio. */
    @Override
    public long skip(long n) {
        byte[] scratch = new byte[4096];
        long skipped = 0;
        while (skipped < n) {
            int read = read(scratch, 0, (int) Math.min(scratch.length, n - skipped));
            if (read < 0) {
                break;
            }
            skipped += read;
        }
        return skipped;
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            recorder.stop();
            recorder.release();
        }
    }

    @Override
    public TarsosDSPAudioFormat getFormat() {
        return format;
    }

    /** The microphone never ends, so the length is unknown. */
    @Override
    public long getFrameLength() {
        return -1;
    }
}
