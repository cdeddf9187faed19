/*
 * Captures microphone audio on a background thread, estimates pitch with TarsosDSP's MPM algorithm
 * over 1024-sample frames with no overlap, and passes each confident pitch in Hz to Observers on
 * the activity's UI thread. The constructor picks a sample rate, builds the dispatcher and starts
 * its thread. stopDispatcher halts it, while startDispatcher and restartDispatcher rebuild it
 * around the same pitch handler, so registered observers keep receiving values.
 */
package wwb.xuanqu.singleversion.tools;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

import java.util.Observable;

public class Microphone extends Observable {
    private Activity activity;
    private static final String TAG = "wenbo";
    private AudioDispatcher dispatcher;
    private PitchDetectionHandler pdh;
    private int sampleRate = 8000;  //默认值，构造时改为第一个可用的采样率
    private float currentFrequency;
    private Thread audioThread;


    public Microphone(Activity activity) {
        this.activity = activity;

        // 部分手机不支持某些采样率，按顺序选用第一个可用的采样率。
        int[] sampleRates = {22050,11025,16000,8000};
        // getMinBufferSize returns a negative error code for an unsupported rate, so the first
        // rate with a positive size wins; if none passes, sampleRate keeps 8000.
        for(int rate: sampleRates){
            if(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT)>0){
                sampleRate = rate;
                break;
            };
        }

            // 从麦克风获取声音，每1024个点分析一次，不重叠
        dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(sampleRate, 1024, 0);


            pdh = new PitchDetectionHandler() {
                @Override
                public void handlePitch(PitchDetectionResult result, AudioEvent e) {
                    // Only results with a real pitch (not -1) and a probability of at least 0.95
                    // are forwarded.
                    if (result.getPitch() != -1 && !(result.getProbability() < 0.95)) {
                        final float pitchInHz = result.getPitch();
                        // Observers run on the UI thread, so they may update views; setChanged
                        // must come before notifyObservers or nothing is delivered.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setChanged();
                                notifyObservers(pitchInHz);
                            }
                        });
                    }

                }
            };

        PitchProcessor pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.MPM, sampleRate, 1024, pdh);

            dispatcher.addAudioProcessor(pitchProcessor);

           audioThread = new Thread(dispatcher, "Audio Thread");
            audioThread.start();

    }


    public void stopDispatcher(){
        if(!dispatcher.isStopped()) {
            dispatcher.stop();
        }
    }

    /**
     * A stopped dispatcher is not reused: a new one with a fresh PitchProcessor and thread is
     * built. Calling this while it is running does nothing.
     */
    public void startDispatcher(){
        if(dispatcher.isStopped()){
            dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(sampleRate, 1024, 0);
            PitchProcessor pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.MPM, sampleRate, 1024, pdh);
            dispatcher.addAudioProcessor(pitchProcessor);
            audioThread = new Thread(dispatcher, "Audio Thread");
            audioThread.start();

        }
    }

    /**
     * Returns false without starting anything when already stopped; otherwise it stops and
     * rebuilds the dispatcher and returns true.
     */
    public Boolean restartDispatcher(){
        if(!dispatcher.isStopped()){
            dispatcher.stop();
            startDispatcher();
            return true;
        } else {
            return false;
        }
    }
}
