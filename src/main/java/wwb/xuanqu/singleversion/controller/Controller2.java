package wwb.xuanqu.singleversion.controller;

import android.app.Activity;

import java.util.Observable;
import java.util.Observer;

import wwb.xuanqu.singleversion.MyView;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.tools.Microphone;

/**
 * Passes each pitch the microphone hears to the activity's MyView.
 */
public class Controller2 implements Observer {
    private Activity activity;

    public Controller2(Activity activity) {
        this.activity = activity;
    }

    public void setMicrophone(Microphone microphone) {
        microphone.addObserver(this);
    }

    /**
     * Microphone notifies on the UI thread with the pitch as a Float in Hz.
     */
    @Override
    public void update(Observable observable, Object arg) {
        MyView myView = activity.findViewById(R.id.myView);
        myView.setFreq((Float) arg);
    }
}
