// Stand-in for the audio library's Android glue, which can't be had here: it records 16-bit mono
// PCM from the default microphone with AudioRecord and feeds it to a TarsosDSP AudioDispatcher.
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;

public final class AudioDispatcherFactory {
    private AudioDispatcherFactory() {
    }

    /**
     * Starts recording right away. audioBufferSize and bufferOverlap are in samples; the
     * recorder's own buffer holds at least one dispatcher buffer and at least the device minimum.
     */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize,
            int bufferOverlap) {
        int bufferBytes = audioBufferSize * 2;
        int minBufferBytes = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(bufferBytes, minBufferBytes));
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        recorder.startRecording();
        return new AudioDispatcher(new AudioRecordInputStream(recorder, format), audioBufferSize,
                bufferOverlap);
    }
}
