/*
 * Shows a score (Yuequ) in MyView and runs two timed modes on it: pitch practice, which starts a
 * microphone dispatcher after a ticking countdown, and melody playback, which renders the score to
 * a temporary MIDI file and plays it with MediaPlayer. Both modes share countDownNumber and the
 * main-thread handler, and each refuses to start while the other runs; onPause cancels pending
 * countdowns and resets that shared state. A range slider counts the score's bars, and a confirm
 * button cuts the score down to the chosen bars. A bpm slider or a rate slider sets speed,
 * depending on whether the score contains "ZS". The options menu is chosen by score category and
 * offers editing, deleting, saving, ranking and PNG or PDF export; non-"shiyong" scores unlock
 * only once keyishiyong reads 可以使用.
 */
package wwb.xuanqu.singleversion.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import io.apptik.widget.MultiSlider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

import wwb.xuanqu.singleversion.MyView;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.Yuequ;
import wwb.xuanqu.singleversion.controller.Controller2;
import wwb.xuanqu.singleversion.tools.Microphone;
import wwb.xuanqu.singleversion.tools.MyDatabaseHelper;
import wwb.xuanqu.singleversion.tools.ShowMsg;
import wwb.xuanqu.singleversion.views.TicksView;

public class PracticeActivity extends AppCompatActivity {
    private static final String TAG = "xuanqu";
    private long startLianxiShijian;
    private Uri myUri;
    private File midiFile;
    private Button button, button2;
    private TextView bpmView, zhunquedu, rightTimes, playTimes;
    private SeekBar seekBar, scale_seekBar;
    private RadioGroup radioGroup;
    private CheckBox checkBox;
    private SharedPreferences prefs;
    private int bpm;
    private Yuequ yuequ;
    private String wanzhengYuepu, yuanshiQudiao;
    private Handler handler, msgHandler;
    /**
     * Shared by both countdown runnables: it goes 3, 2, 1, 0, -1, and both reset it to 3 when they
     * finish or the activity pauses, so the next countdown always starts from three.
     */
    private int countDownNumber = 3;
    private ShowMsg showMsg = new ShowMsg(this);
    private Microphone microphone;
    private Controller2 controller;
    MyView myView;
    private MediaPlayer mediaPlayer;
    private int soundId = -1, DBversion;
    private SoundPool soundPool;
    private MyDatabaseHelper dbHelper;
    private Runnable runnableRefBtn1, runnableRefBtn2;
    /**
     * Multiplier on the score speed used for the countdown tick interval; it is bpm/100 for normal
     * scores and (progress+5)/10 for "ZS" scores.
     */
    private float speedScale = 1.0f;
    ScrollView scrollView;
    View settingView;
    /**
     * Holds {first bar, last bar} of the practice range, 1-based; it is an array so the anonymous
     * listeners can write to it, and its end value is first set by counting the bars in onCreate.
     */
    final int[] xiaojieRange = {1, 0};
    /**
     * Serves both as the register dialog's message and as the unlock flag: practice on
     * non-"shiyong" scores is allowed only when it equals 可以使用, which the owned-purchase query or
     * the server reply can set.
     */
    private String keyishiyong = "注册后可使用自己创建的曲谱进行练习";
    private int purchaseState = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before setContentView, or the inflated views would not pick
        // it up.
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        int themeId = sharedPreferences.getInt("themeColor", R.style.AppTheme);
        setTheme(themeId);
        setContentView(R.layout.activity_practice);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                actionBar.hide();
            } else {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        DBversion = this.getResources().getInteger(R.integer.DBversion);

        zhunquedu = findViewById(R.id.zhunquedu);
        rightTimes = findViewById(R.id.rightTimes);
        playTimes = findViewById(R.id.playTimes);
        button = findViewById(R.id.button);
        checkBox = findViewById(R.id.checkBox);
        button2 = findViewById(R.id.button2);
        myView = findViewById(R.id.myView);
        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButton1:
                        myView.setLianxiMode(1);
                        break;
                    case R.id.radioButton2:
                        myView.setLianxiMode(2);
                        break;
                    case R.id.radioButton3:
                        myView.setLianxiMode(3);
                        break;
                    default:
                        break;
                }
            }
        });

        Intent intent = getIntent();
        // The launching intent must carry a serializable "yuequ" extra; it is dereferenced right
        // away with no null check.
        yuequ = (Yuequ) intent.getSerializableExtra("yuequ");
        wanzhengYuepu = yuequ.getYuepu();

        // Scores without "ZS" are forced to speed 100, so the countdown interval
        // 60000/(100*speedScale), with speedScale = bpm/100, works out to 60000/bpm ms; at 60 bpm
        // that is 1000 ms per tick.
        if (!wanzhengYuepu.contains("ZS")) {
            yuequ.setSpeed(100);
        }
        yuanshiQudiao = yuequ.getQudiao();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bpm = prefs.getInt("pref_bpm", 60);
        myView.setBpm(bpm);
        myView.setYuepuInfo(yuequ);
        myView.setZhunquedu(zhunquedu);
        myView.setRightTimes(rightTimes);
        myView.setPlayTimes(playTimes);
        myView.queryLianxiRecrodTable();

        handler = new Handler();
        // SoundPool.Builder exists only from API 21; older devices use the deprecated constructor
        // with the same single stream.
        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_RING).build()).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        }
        // The countdown beep is the first TicksView tick, loaded into this pool and played at full
        // volume on each count.
        soundId = TicksView.ticks[0].getSoundId(this, soundPool);
        scrollView = findViewById(R.id.scrollView);
        myView.setScrollView(scrollView);
        myView.setButton(button);

        // Each run shows and beeps the current count, then decrements it: runs with 3, 2 and 1
        // beep, reaching 0 starts the microphone one tick early, and the run that reaches -1
        // starts practice and stops reposting. That makes three beeps over four runs.
        runnableRefBtn1 = new Runnable() {
            @Override
            public void run() {
                // Cancels the previous number's toast so the counts do not queue up behind each
                // other.
                if (null != showMsg.getToast()) {
                    showMsg.cancel();
                }
                if (countDownNumber > 0) {
                    showMsg.show(countDownNumber + "");
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                }
                countDownNumber--;
                if (countDownNumber == 0) {
                    microphone.startDispatcher();
                } else if (countDownNumber == -1) {
                    seekBar.setEnabled(false);
                    myView.initList();
                    button.setText("停止练习");
                    button.setEnabled(true);
                    button2.setEnabled(true);
                    countDownNumber = 3;
                    return;
                }
                // The delay is one beat at the current speed; for a normal score at bpm 90,
                // speedScale is 0.9 and 60000/(100*0.9) gives about 666 ms.
                handler.postDelayed(this, (long) (60000f / (yuequ.getSpeed() * speedScale)));
            }
        };
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPermission asks for RECORD_AUDIO and returns false when it is missing, so
                // the user has to tap again after granting it.
                if (!checkPermission(Manifest.permission.RECORD_AUDIO)) {
                    return;
                }
                // The button text doubles as state: 音准练习 means idle and 停止练习 means practice is
                // running.
                if (yuequ.getLeibie().equals("shiyong") || keyishiyong.equals("可以使用")) {
                    if (button2.getText().equals("停止播放")) {
                        Toast.makeText(getApplicationContext(), "请先停止播放！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (null == microphone) {
                        // The microphone is created lazily on the first permitted press and reused
                        // after that.
                        initMicrophone();
                    }
                    if (button.getText().equals("音准练习")) {
                        // Both buttons stay disabled while the countdown runs so neither mode can
                        // be started twice; the final countdown step or onPause enables them
                        // again.
                        button.setEnabled(false);
                        button2.setEnabled(false);
                        myView.scrollToTop();
                        handler.post(runnableRefBtn1);
                    } else {
                        // Stopping reverses the countdown's final step: the speed slider is
                        // unlocked, recording stops, and the microphone dispatcher is halted.
                        seekBar.setEnabled(true);
                        myView.setIsRecording(false);
                        myView.releaseHandler();
                        microphone.stopDispatcher();
                        button.setText("音准练习");
                    }
                } else {
                    showRegisterDialog();
                }
            }
        });
        String path = getExternalFilesDir(null).getPath();
        // The same temporary MIDI file in app-specific external storage is overwritten on every
        // playback.
        midiFile = new File(path + "/temp.mid");
        // Counts down like runnableRefBtn1 but without the microphone step; at -1 it writes the
        // score to midiFile, prepares the player synchronously, and starts the audio and MyView's
        // play in the same step so the sound and the display begin together.
        runnableRefBtn2 = new Runnable() {
            @Override
            public void run() {
                if (null != showMsg.getToast()) {
                    showMsg.cancel();
                }
                if (countDownNumber > 0) {
                    showMsg.show(countDownNumber + "");
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                }
                countDownNumber--;
                if (countDownNumber == -1) {
                    seekBar.setEnabled(false);
                    myView.createMidi(midiFile);
                    myUri = Uri.fromFile(midiFile);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        // Errors from setDataSource and prepare are only printed; the code goes on
                        // to start the player anyway.
                        mediaPlayer.setDataSource(getApplicationContext(), myUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mediaPlayer.start();
                    myView.initJiezouLianxi();
                    myView.setIsPlaying(true);
                    myView.play();
                    button2.setText("停止播放");
                    button2.setEnabled(true);
                    button.setEnabled(true);
                    countDownNumber = 3;
                    return;
                }
                handler.postDelayed(this, (long) (60000f / (yuequ.getSpeed() * speedScale)));
            }
        };
        myView.setButton2(button2);
        // The button2 text works as state too: 播放旋律 means idle and 停止播放 means playing.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yuequ.getLeibie().equals("shiyong") || keyishiyong.equals("可以使用")) {
                    if (button.getText().equals("停止练习")) {
                        Toast.makeText(getApplicationContext(), "请先停止音准练习！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (button2.getText().equals("播放旋律")) {
                        button2.setEnabled(false);
                        button.setEnabled(false);
                        myView.scrollToTop();
                        handler.post(runnableRefBtn2);
                    } else {
                        seekBar.setEnabled(true);
                        myView.setIsPlaying(false);
                        // The player is released and set to null so that onPause and onDestroy
                        // skip it later instead of releasing it twice.
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        button2.setText("播放旋律");
                    }
                } else {
                    showRegisterDialog();
                }
            }
        });


        bpmView = findViewById(R.id.bpm);

        // Counts bars by splitting the score on "*" and each token on ",": a token whose first
        // field is "|", "||", ":||" or "ZS" closes a bar. For tokens "a","|","b","||" the count is
        // 2, so the slider runs from 1 to 2. "||:" is not counted here.
        MultiSlider multiSlider = findViewById(R.id.range_slider5);
        final List<String> xiaojiePus = Arrays.asList("|", "||", ":||", "ZS");
        final List<String> biaopan = Arrays.asList("C", "D", "bE", "E", "F", "G", "A", "bB");
        final TextView textView = findViewById(R.id.qujianText);
        String[] strings = yuequ.getYuepu().split("\\*");
        for (int index = 0; index < strings.length; index++) {
            String[] temp = strings[index].split("\\,");
            if (xiaojiePus.contains(temp[0])) {
                xiaojieRange[1] += 1;
            }
        }
        multiSlider.setMin(1);
        multiSlider.setMax(xiaojieRange[1]);
        multiSlider.getThumb(1).setValue(xiaojieRange[1]);
        textView.setText("选取练习范围：1－" + xiaojieRange[1]);
        // Thumb 0 moves the start bar and thumb 1 the end bar; the label is refreshed on every
        // change.
        multiSlider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                if (thumbIndex == 0) {
                    xiaojieRange[0] = value;
                } else {
                    xiaojieRange[1] = value;
                }
                textView.setText("选取练习范围：" + xiaojieRange[0] + "－" + xiaojieRange[1]);
            }
        });

        // Rebuilds the score so it holds only the chosen bars, then shows the practice panel.
        findViewById(R.id.certainRange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.qujian).setVisibility(View.GONE);
                findViewById(R.id.lianxi).setVisibility(View.VISIBLE);
                List<String> pus = Arrays.asList("|", "||", "||:", ":||", "ZS");
                String buffer = "";
                String[] strings = yuequ.getYuepu().split("\\*");
                int index = 0;
                for (int i = 0; i < strings.length; i++) {
                    boolean zhangdan = false;
                    String[] pus2 = strings[i].split("\\,");
                    // a "||:" directly after ":||" does not start a new bar
                    if (!(pus2[0].equals("||:") && i > 0 && strings[i - 1].contains(":||")) && pus.contains(pus2[0])) {
                        zhangdan = true;
                    }
                    if (zhangdan) {
                        index++;
                    }
                    // Reaching the end bar closes the excerpt with a plain "|" instead of copying
                    // the original marker.
                    if (index == xiaojieRange[1]) {
                        buffer += "|";
                        break;
                    }
                    if (index == xiaojieRange[0] - 1) {
                        if (!pus.contains(pus2[0])) {
                            buffer += strings[i] + "*";
                        }
                    } else if (index > xiaojieRange[0] - 1) {
                        buffer += strings[i] + "*";
                    } else if (biaopan.contains(pus2[0])) {
                        yuequ.setQudiao(pus2[0]);
                    }
                }
                // The speed sliders are chosen from the excerpt, so an excerpt without "ZS"
                // switches to the bpm slider even if the full score had one.
                judgeRateOrSpeed(buffer);
                myView.setXiaojieDisplayOnOff(false);
                // Only yuequ is trimmed; wanzhengYuepu keeps the full score so that the range and
                // modify menu items can restore it.
                yuequ.setYuepu(buffer);
                myView.setYuepuInfo(yuequ);
                myView.setQujianLianxiFlag(true);
            }
        });

        final SharedPreferences sharedPreferences1 = getSharedPreferences("user", Context.MODE_PRIVATE);
        // With sliderStep from the "user" prefs, bpm = step*progress + 30 and the maximum progress
        // is 170/step, so bpm spans 30 to 200 when the step divides 170. With step 5, progress 6
        // gives 60 and progress 34 gives 200.
        final int sliderStep = sharedPreferences1.getInt("sliderStep", 1);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setMax(170 / sliderStep);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bpm = sliderStep * progress + 30;
                bpmView.setText(bpm + " 拍/分钟");
                // Dividing by 100 matches the speed of 100 forced on non-"ZS" scores, so playback
                // runs at exactly bpm beats per minute.
                myView.setSpeedScale(bpm / 100f);
                speedScale = bpm / 100f;
                myView.setBpm(bpm);
                // The chosen bpm is saved to default prefs and read back as the initial bpm the
                // next time the activity opens.
                prefs.edit().putInt("pref_bpm", bpm).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        scale_seekBar = findViewById(R.id.scale_seekBar);
        scale_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rate = (progress+5)/10, so progress 0 gives 0.5 and progress 5 gives 1.0.
                bpmView.setText("播放速率＝" + (progress + 5) / 10.0);
                myView.setSpeedScale((progress + 5) / 10f);
                speedScale = (progress + 5) / 10f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Must run after bpmView and both seek bars have been looked up, since judgeRateOrSpeed
        // changes all three.
        judgeRateOrSpeed(wanzhengYuepu);
        dbHelper = new MyDatabaseHelper(this, "YuepuStore.db", null,
                DBversion);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                myView.setLoopExercise(isChecked);
            }
        });

        final FloatingActionButton fab = findViewById(R.id.floating_action_button);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the practice panel; showing it also hides the range panel, and the icon
                // swaps to match.
                if (findViewById(R.id.lianxi).getVisibility() == View.GONE) {
                    findViewById(R.id.lianxi).setVisibility(View.VISIBLE);
                    findViewById(R.id.qujian).setVisibility(View.GONE);
                    fab.setImageResource(R.drawable.eye02);
                } else {
                    findViewById(R.id.lianxi).setVisibility(View.GONE);
                    fab.setImageResource(R.drawable.eye01);
                }
            }

        });
        // Built on the main thread, so messages sent from the network thread are shown as toasts
        // on the UI thread; what 1 means a normal reply and 2 an exception, with the text in obj.
        msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        showMsg("正常：" + msg.obj.toString());
                        break;
                    }
                    case 2: {
                        showMsg("异常：" + msg.obj.toString());
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * For "ZS" scores it shows the rate slider reset to progress 5 (rate 1.0). Otherwise it shows
     * the bpm slider at the progress that inverts bpm = step*progress + 30. If the progress
     * changes, the listener recomputes bpm from it, so with step 5 a stored bpm of 63 gives
     * progress 6 and becomes 60.
     */
    private void judgeRateOrSpeed(String buffer) {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        int sliderStep = sharedPreferences.getInt("sliderStep", 1);
        if (buffer.contains("ZS")) {
            bpmView.setText("播放速率＝1.0");
            seekBar.setVisibility(View.GONE);
            scale_seekBar.setVisibility(View.VISIBLE);
            scale_seekBar.setProgress(5);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            scale_seekBar.setVisibility(View.GONE);
            speedScale = bpm / 100f;
            myView.setSpeedScale(speedScale);
            seekBar.setProgress((bpm - 30) / sliderStep);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String imei = sharedPreferences.getString("imei", "");
        // The menu depends on the score category; a "kaoji" score gets the share menu instead only
        // when the stored "imei" equals the fixed value below.
        switch (yuequ.getLeibie()) {
            case "kaoji":
                if (imei.equals("123456789012345")) {
                    getMenuInflater().inflate(R.menu.practice_share, menu);
                } else {
                    getMenuInflater().inflate(R.menu.practice_kaoji, menu);
                }
                break;
            case "system":
                getMenuInflater().inflate(R.menu.practice_system, menu);
                break;
            case "mine":
                getMenuInflater().inflate(R.menu.practice, menu);
                break;
            default:
                getMenuInflater().inflate(R.menu.practice_share, menu);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.modify: {
                Intent intent = new Intent(PracticeActivity.this,
                        Main4Activity.class);
                // The full score is put back before the editor is opened, so an active range
                // excerpt is never passed on as the score; request code 1 is handled in
                // onActivityResult.
                yuequ.setYuepu(wanzhengYuepu);
                intent.putExtra("yuequ", yuequ);
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.qujian:
                // Opens the range panel and restores the full score and its original key, so a new
                // range is always cut from the whole score.
                findViewById(R.id.qujian).setVisibility(View.VISIBLE);
                findViewById(R.id.lianxi).setVisibility(View.GONE);
                myView.setXiaojieDisplayOnOff(true);
                yuequ.setYuepu(wanzhengYuepu);
                yuequ.setQudiao(yuanshiQudiao);
                myView.setYuepuInfo(yuequ);
                break;
            case R.id.delete:
                new AlertDialog.Builder(this).setTitle("删除曲谱").setMessage("确定要删除此曲谱吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // Deletes the row whose id matches this score; only when a row was
                                // removed does it return needRefresh to the caller and close.
                                String whereClause = "id\t== ?";
                                String[] whereArgs = new String[]{String.valueOf(yuequ.getId())};
                                int returnedAmount = db.delete("YuepuTable", whereClause, whereArgs);
                                if (returnedAmount > 0) {
                                    showMsg("删除成功！");
                                    Intent intent = new Intent();
                                    intent.putExtra("needRefresh", "yes");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }).setNegativeButton("取消", null).create().show();
                break;
            case R.id.shoucang: {
                // Inserts a new row built from the current yuequ, which holds the trimmed score if
                // a range was applied; insert returns -1 on failure, so any positive row id counts
                // as success.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("title", yuequ.getName());
                values.put("diaohao", yuequ.getQudiao());
                values.put("paihao", yuequ.getPaihao());
                values.put("speed", yuequ.getSpeed());
                values.put("yuepu", yuequ.getYuepu());
                if (db.insert("YuepuTable", null, values) > 0) {
                    showMsg("保存成功");
                } else {
                    showMsg("保存失败");
                }
                break;
            }
            case R.id.paiming:
                Intent intent = new Intent(this, PaimingActivity.class);
                intent.putExtra("yuequName", yuequ.getName());
                startActivity(intent);
                break;
            case R.id.export:
                // From Android Q on, export writes through MediaStore and needs no storage
                // permission; older versions need WRITE_EXTERNAL_STORAGE, and if it is missing a
                // request goes out and the user has to choose export again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        exportImage();
                        showMsg("图片已导出至相册");
                    } catch (IOException e) {
                        showMsg("导出曲谱出现异常");
                    }
                } else {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        try {
                            exportImage();
                            showMsg("图片已导出至相册");
                        } catch (IOException e) {
                            showMsg("导出曲谱出现异常");
                        }
                    }
                }
                break;
            case R.id.exportPdf:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on, the PDF goes to a location the user picks; createFile opens the
                    // picker and onActivityResult with code 2 writes the file.
                    createFile();
                } else {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        try {
                            exportPdf();
                            showMsg("PDF已导出至Download文件夹");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Owned purchases are queried each time the activity returns to the foreground, so a
        // purchase made elsewhere unlocks practice without a restart.
        obtainOwnedPurchases();
    }

    /**
     * On a background thread, POSTs brand, model and uid as a form body to the server URL plus
     * commandType, and stores the whole reply text in keyishiyong; any exception is posted to
     * msgHandler as message 2. The connection is always disconnected in finally.
     */
    private void sendRequestWithHttpURLConnection(final String uid, final String commandType) {
        final String brand = Build.BRAND;
        final String model = Build.MODEL;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(getResources().getString(R.string.ServerUrl) + commandType);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);

                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    out.writeBytes("brand=" + brand + "&model=" + model + "&" + "uid=" + uid);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    keyishiyong = response.toString();
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = e.toString();
                    msgHandler.sendMessage(msg);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the IAP client for owned purchases of price type 1 and parses each purchase's JSON; any
     * purchase with state 0 sets keyishiyong to 可以使用. A failed query leaves keyishiyong as it was,
     * and a parse error shows a toast.
     */
    private void obtainOwnedPurchases() {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(1);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String inAppPurchaseDataSignature = result.getInAppSignature().get(i);
                        try {
                            InAppPurchaseData inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
                            purchaseState = inAppPurchaseDataBean.getPurchaseState();
                            if (purchaseState == 0) {
                                keyishiyong = "可以使用";
                            }
                        } catch (JSONException e) {
                            String errMsg = "获取购买信息异常：" + e.toString();
                            showMsg.show(errMsg);
                        }
                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing both runnables stops a countdown in progress; without this a countdown could
        // finish in the background and start recording or playback.
        handler.removeCallbacks(runnableRefBtn1);
        handler.removeCallbacks(runnableRefBtn2);
        seekBar.setEnabled(true);
        myView.setIsPlaying(false);
        myView.setIsRecording(false);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        button2.setText("播放旋律");
        // 倒数中被打断时恢复按钮和计数，倒数到0时已开启的麦克风也关闭
        if (countDownNumber == 0 && null != microphone) {
            microphone.stopDispatcher();
        }
        // Resetting the count and enabling both buttons undoes a countdown cut off partway, which
        // had disabled them.
        countDownNumber = 3;
        button.setEnabled(true);
        button2.setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: microphone dispatcher, media player, MyView's handler, then the sound
        // pool, which is released last and never used again.
        super.onDestroy();
        if (null != microphone) {
            microphone.stopDispatcher();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        myView.releaseHandler();
        soundPool.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1 is the score editor: on RESULT_OK the needRefresh result is passed up and this
        // screen closes, since it shows the old score. Code 2 is the PDF picker: one page the size
        // of MyView is drawn and written to the chosen document.
        switch (requestCode) {
            case 1: {
                if (resultCode == RESULT_OK) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("needRefresh", "yes");
                    setResult(RESULT_OK, intent1);
                    finish();
                }
                break;
            }
            case 2:
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    Uri uri = intent.getData();
                    ParcelFileDescriptor pfd = null;
                    try {
                        pfd = getContentResolver().openFileDescriptor(uri, "w");
                        FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                        PdfDocument document = new PdfDocument();
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(myView.getWidth(), myView.getHeight(), 1).create();
                        PdfDocument.Page page = document.startPage(pageInfo);

                        myView.draw(page.getCanvas());
                        document.finishPage(page);
                        document.writeTo(fileOutputStream);
                        document.close();
                        fileOutputStream.close();
                        pfd.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Calls stopDispatcher right after creating the microphone, so the countdown runnable is the
     * only place that starts it; Controller2 gets the same microphone instance.
     */
    private void initMicrophone() {
        microphone = new Microphone(this);
        microphone.stopDispatcher();
        controller = new Controller2(this);
        controller.setMicrophone(microphone);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createFile() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_TITLE, yuequ.getName() + ".pdf");
        startActivityForResult(intent, 2);
    }

    /**
     * Legacy PDF export: one page the size of MyView is written to the Download folder under the
     * score name; FileOutputStream truncates any existing file of that name.
     */
    private void exportPdf() throws IOException {
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(myView.getWidth(), myView.getHeight(), 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        myView.draw(page.getCanvas());
        document.finishPage(page);
        String path = Environment.getExternalStorageDirectory().getPath();
        File target = new File(path + "/Download/" + yuequ.getName() + ".pdf");
        OutputStream outputStream = new FileOutputStream(target);
        document.writeTo(outputStream);
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        document.close();
    }


    private void exportImage() throws IOException {
        // The bitmap is filled white before MyView draws, so areas the view leaves transparent
        // come out white in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(myView.getWidth(), myView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, myView.getWidth(), myView.getHeight(), paint);
        myView.draw(canvas);
        OutputStream outputStream;
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, yuequ.getName() + ".png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // inserting a new entry in the Media Store, receiving the URI to access the file back
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            // PNG is lossless, so the quality value 50 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
        } else {
            String dirPath = Environment.getExternalStorageDirectory().getPath();
            path = dirPath + "/DCIM/" + yuequ.getName() + ".png";
            File target = new File(path);
            outputStream = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
            // Before Q, the file is written directly into DCIM, and a media scan broadcast is sent
            // so the gallery picks up the new image.
            Intent intentBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
            sendBroadcast(intentBroadcast);
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 0, 1 and 2 match those issued by checkPermission for microphone, phone
        // state and storage; a denial only explains in a dialog why the permission is needed.
        switch (requestCode) {
            case 0:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //如果用户拒绝权限，我们给他提示用户必须同意权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("权限申请");
                    builder.setMessage("检测音准需用到麦克风权限，请在手机设置中开启二胡助手的麦克风权限，以正常使用音准练习功能");
                    builder.setNegativeButton("确定", null);
                    builder.create().show();
                }
                break;
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The device id is read only after the phone permission has been granted.
                    setIMEI();
                } else {
                    //如果用户拒绝权限，我们给他提示用户必须同意权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("权限申请");
                    builder.setMessage("请在手机设置中开启二胡助手的电话权限，以正常使用练习功能");
                    builder.setNegativeButton("确定", null);
                    builder.create().show();
                }
                break;
            case 2:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //如果用户拒绝权限，我们给他提示用户必须同意权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("权限申请");
                    builder.setMessage("请在手机设置中开启二胡助手的存储权限，以正常使用导出乐谱功能");
                    builder.setNegativeButton("确定", null);
                    builder.create().show();
                }
        }
    }

    /**
     * Stores a device id under "imei" in the "user" prefs, where onCreateOptionsMenu reads it;
     * before Q it uses the telephony device id, and from Q on it uses ANDROID_ID. It returns
     * without storing anything when the service or the permission is missing.
     */
    private void setIMEI() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String deviceId;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("imei", deviceId).apply();
        }
    }

    /**
     * Returns true only when the privacy policy has been accepted and the permission is already
     * held. A missing permission triggers a request and returns false, so callers act only on a
     * later attempt; if the policy was not accepted it shows a toast and asks for nothing.
     */
    public boolean checkPermission(String permission) {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String[] strings = new String[]{sharedPreferences.getString("privacyPolicy", "")};
        if (strings[0].equals("accept")) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {//没有申请权限
                switch (permission) {
                    case Manifest.permission.RECORD_AUDIO:
                        ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                        ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        ActivityCompat.requestPermissions(this, new String[]{permission}, 2);
                        break;
                    default:
                        break;
                }
                return false;
            } else {  //有权限
                return true;
            }
        } else {
            showMsg("使用本APP请同意《二胡助手隐私政策》。");
            return false;
        }
    }

    /**
     * Short toast shown in the middle of the screen rather than at the default bottom position.
     */
    private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows keyishiyong as the message, which is the registration hint until a purchase or server
     * reply overwrites it; the positive button opens RegisterActivity.
     */
    private void showRegisterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注册提醒");
        builder.setMessage(keyishiyong);
        builder.setPositiveButton("注册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PracticeActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
