/*
 * Hosts a practice screen for a score that arrives through the launching Intent. MyView draws the
 * score, and the user sets tempo either in BPM or as a playback rate. A Handler-driven Runnable
 * ticks a three-beat countdown, then writes a MIDI file, plays it through a MediaPlayer and starts
 * MyView's playback. The play/stop button acts as a two-state switch keyed on its own text, and it
 * works only when keyishiyong, the reply of a background HTTP request made on each resume, matches
 * an exact string. The options menu edits, exports as PNG, shows sections or deletes the score
 * from SQLite.
 */
package wwb.xuanqu.singleversion.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import wwb.xuanqu.singleversion.MyApplication;
import wwb.xuanqu.singleversion.MyView;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.Yuequ;
import wwb.xuanqu.singleversion.controller.Controller2;
import wwb.xuanqu.singleversion.tools.Microphone;
import wwb.xuanqu.singleversion.tools.MyDatabaseHelper;
import wwb.xuanqu.singleversion.tools.ShowMsg;
import wwb.xuanqu.singleversion.views.TicksView;

public class BanzouPracticeActivity extends AppCompatActivity {
    MyView myView;
    // TextView的参考对象
    private TextView bpmView, zhunquedu, rightTimes, playTimes;
    private Button button2;
    /**
     * bpm is set by the BPM seek bar listener as progress*sliderStep+30. The countdown reads it as
     * its beat interval of 60000/bpm milliseconds.
     */
    private int bpm, DBversion;
    private int countDownNumber = 3;//从3"倒数"到2、到1、再到0，即三次tap后开始演奏。
    /**
     * The ShowMsg helper is built at field-initialisation time with this Activity. It shows and
     * cancels the countdown numbers.
     */
    private ShowMsg showMsg = new ShowMsg(this);
    // get a ref to the BPM SeekBar
    private SeekBar seekBar;
    private SeekBar scale_seekBar;
    // shared preferences
    private SharedPreferences prefs;
    private Microphone microphone;
    private Controller2 controller;
    private Uri myUri;
    private MediaPlayer mediaPlayer;
    private MyDatabaseHelper dbHelper;
    private CheckBox checkBox, checkBox_withXuanlv;
    private RadioGroup radioGroup;
    private File midiFile;
    private String yuanshiQudiao, wanzhengYuepu;
    private Yuequ yuequ;
    private Handler handler;
    private Runnable runnableRefBtn1, runnableRefBtn2;
    private SoundPool soundPool;
    /**
     * Stays -1 until onCreate loads the first tick sound into soundPool.
     */
    private int soundId = -1;
    /**
     * Holds the value last passed to myView.setSpeedScale. In BPM mode it is bpm/100, so 60 BPM
     * gives 0.6. In rate mode it is (progress+5)/10.
     */
    private float speedScale=1f;
    private static final String TAG = "wenbo";
    final int[] xiaojieRange = new int[]{1,0};
    ScrollView scrollView;
    /**
     * Starts as a message telling the user the feature is unavailable and is replaced by the
     * server's reply. Play works only when it equals the exact literal checked in the play click
     * handler. Any other text becomes the register dialog's message.
     */
    private String keyishiyong="未获取电话权限，不能使用练习功能";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use the stored colour
        // style. It falls back to AppTheme when none is saved.
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        int colorid = sharedPreferences.getInt("themeColor", R.style.AppTheme);
        setTheme(colorid);

        setContentView(R.layout.activity_banzou_practice);
        // 设置ActionBar
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Passed to MyDatabaseHelper so the database opens with the schema version configured in
        // resources.
        DBversion = getResources().getInteger(R.integer.DBversion);
        zhunquedu = findViewById(R.id.zhunquedu);
        rightTimes = findViewById(R.id.rightTimes);
        playTimes = findViewById(R.id.playTimes);
        checkBox = findViewById(R.id.checkBox);
        checkBox_withXuanlv = findViewById(R.id.checkBox_withXuanlv);
        button2 = findViewById(R.id.button2);
        myView = findViewById(R.id.myView);
        Intent intent = getIntent();
        myView.setBanzouYuepuInfo(intent.getStringExtra("banzouYuepu"));
        // The Yuequ must arrive as a Serializable extra. Its score and key are copied to
        // wanzhengYuepu and yuanshiQudiao so the menu actions can restore them later.
        yuequ = (Yuequ) intent.getSerializableExtra("yuequ");
        wanzhengYuepu = yuequ.getYuepu();
        // Scores containing "ZS" keep their own speed and use the rate seek bar. Every other score
        // is forced to speed 100 and uses the BPM seek bar.
        if(wanzhengYuepu.contains("ZS")){
        }else {
            yuequ.setSpeed(100);
        }
        yuanshiQudiao = yuequ.getQudiao();
        myView.setYuepuInfo(yuequ);
        myView.setZhunquedu(zhunquedu);
        myView.setRightTimes(rightTimes);
        myView.setPlayTimes(playTimes);
        handler = new Handler();
        // 初始化节拍器演奏声
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_RING)
                            .build())
                    .build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        }
        soundId = TicksView.ticks[0].getSoundId(this, soundPool);

        scrollView = findViewById(R.id.scrollView);
        myView.setScrollView(scrollView);
        // 初始化MIDI文件路径
        String path = getExternalFilesDir(null).getPath();
        midiFile = new File(path + "/wang.mid");

        // Each run is one countdown beat. Starting from 3, runs one to three show "3", "2" and "1"
        // with a tick and repost themselves. The fourth run finds 0, decrements to -1 and starts
        // playback. At 60 BPM, playback therefore begins 3000 ms after the first tick.
        runnableRefBtn2 = new Runnable() {
            @Override
            public void run() {
                // Cancels the previous toast so each new count replaces the old one at once
                // instead of queueing behind it.
                if (showMsg.getToast() != null) {
                    showMsg.cancel();
                }
                if (countDownNumber > 0) {
                    showMsg.show(countDownNumber + "");
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                }
                countDownNumber--;
                if (countDownNumber == -1) {
                    seekBar.setEnabled(false);
                    // The checkbox chooses between a MIDI of the whole piece, with melody, and the
                    // accompaniment alone.
                    if (checkBox_withXuanlv.isChecked()) {
                        myView.createWholeMidi(midiFile);
                    } else {
                        myView.createBanzouMidi(midiFile);
                    }
                    myUri = Uri.fromFile(midiFile);
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // If setDataSource or prepare fails, only the stack trace is printed and the
                    // code still goes on to start().
                    try {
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
                    // MyView's practice state is initialised and its playback started right after
                    // the audio starts.
                    myView.initJiezouLianxi();
                    myView.setIsPlaying(true);
                    myView.play();
                    // Changing the text makes the next click take the stop branch. The button was
                    // disabled at the start of the countdown and is re-enabled here.
                    button2.setText("停止播放");
                    button2.setEnabled(true);
                    countDownNumber = 3;//必须重置，不然下次计时会出错
                } else {
                    // Reposts itself one beat later. bpm comes from the BPM bar even in rate mode,
                    // where it keeps the value loaded from preferences.
                    handler.postDelayed(this, 60000 / bpm);
                }
            }
        };
        myView.setButton2(button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the server reply matches, every click opens the register dialog instead of
                // playing or stopping.
                if(!keyishiyong.equals("可以使用")){
                    showRegisterDialog();
                    return;
                }
                // Start branch. Disabling the button keeps a second click from posting a second
                // countdown while one is running.
                if (button2.getText().equals("播放伴奏")) {
                    button2.setEnabled(false);
                    myView.scrollToTop();
                    handler.post(runnableRefBtn2);
                } else {
                    // Stop branch. It re-enables tempo changes, stops MyView and releases the
                    // player so a new one is built on the next start.
                    seekBar.setEnabled(true);
                    myView.setIsPlaying(false);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    button2.setText("播放伴奏");
                }
            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bpmView = findViewById(R.id.bpm);
        // The step size comes from the "user" preferences and defaults to 1. It sets how many BPM
        // one seek bar unit represents.
        int sliderStep = getSharedPreferences("user", Context.MODE_PRIVATE).getInt("sliderStep", 1);
        seekBar = findViewById(R.id.seekBar);
        // With step 1, progress runs 0..170, which maps to 30..200 BPM.
        seekBar.setMax(170 / sliderStep);
        myView.setSeekBar(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Example: step 5 and progress 6 give 6*5+30 = 60 BPM, so speedScale becomes 0.6.
                bpm = (progress * sliderStep) + 30;
                bpmView.setText(bpm + " BPM");
                myView.setSpeedScale(bpm / 100f);
                speedScale = bpm/ 100f;
                myView.setBpm(bpm);
                // save as default
                prefs.edit().putInt("pref_bpm", bpm).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Read after the listener is attached; the default is 60 BPM.
        bpm = prefs.getInt("pref_bpm", 60);
        scale_seekBar = findViewById(R.id.scale_seekBar);
        scale_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Example: progress 5 shows and applies a rate of (5+5)/10 = 1.0, and progress 0
                // gives 0.5.
                bpmView.setText("播放速率＝" + (progress + 5) / 10d);
                myView.setSpeedScale((progress+5)/ 10f);
                speedScale = (progress+5)/ 10f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Only one of the two seek bars is shown. In rate mode the rate bar starts at progress 5,
        // which is 1.0.
        if(wanzhengYuepu.contains("ZS")){
            seekBar.setVisibility(View.GONE);
            scale_seekBar.setProgress(5);
        }else {
            scale_seekBar.setVisibility(View.GONE);
            //用bpm初始化myView里的speedScale
            speedScale = bpm/ 100f;
            myView.setSpeedScale(speedScale);
            // setProgress fires the listener, which rebuilds bpm from the step. Example: step 5
            // and a stored 62 give progress (62-30)/5 = 6, so bpm becomes 60 and is saved back.
            seekBar.setProgress((bpm - 30) / sliderStep);
        }
        dbHelper = new MyDatabaseHelper(this, "YuepuStore.db", null, DBversion);
        //设置CheckBox选择事件
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Hands the loop checkbox state straight to MyView.
                myView.setLoopExercise(b);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.practice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.modify:
                // Sends the full score back in first, since it may have been replaced by the
                // section view. Request code 1 is handled in onActivityResult.
                Intent intent = new Intent(BanzouPracticeActivity.this, Main4Activity.class);
                yuequ.setYuepu(wanzhengYuepu);
                intent.putExtra("yuequ", yuequ);
                startActivityForResult(intent, 1);
                break;
            case R.id.export:
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Below Android Q, writing to shared storage needs the runtime permission. When it
                // is missing, the request uses code 2 and nothing is exported this time, so the
                // user must pick Export again.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(
                            BanzouPracticeActivity.this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BanzouPracticeActivity.this, permissions, 2);
                    } else {
                        try {
                            exportImage();
                            showMsg("图片已导出至相册");
                        } catch (IOException e) {
                            showMsg("导出曲谱出现异常");
                        }
                    }
                } else {
                    try {
                        exportImage();
                        showMsg("图片已导出至相册");
                    } catch (IOException e) {
                        showMsg("导出曲谱出现异常");
                    }
                }
                break;
            case R.id.qujian:
                // Swaps the practice panel for the section panel and turns on bar display. It then
                // restores the full score and original key in MyView.
                findViewById(R.id.qujian).setVisibility(View.VISIBLE);
                findViewById(R.id.lianxi).setVisibility(View.GONE);
                myView.setXiaojieDisplayOnOff(true);
                yuequ.setYuepu(wanzhengYuepu);
                yuequ.setQudiao(yuanshiQudiao);
                myView.setYuepuInfo(yuequ);
                break;
            case R.id.delete:
                AlertDialog.Builder mydialog = new AlertDialog.Builder(this);
                mydialog.setTitle("删除曲谱").setMessage("确定要删除此曲谱吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // Deletes the row whose id matches this score. Only on a positive
                                // row count does it report success, ask the caller to refresh and
                                // close.
                                if (db.delete("YuepuTable", "id\t== ?", new String[]{String.valueOf(yuequ.getId())}) > 0) {
                                    showMsg("删除成功！");
                                    Intent intent = new Intent();
                                    intent.putExtra("needRefresh", "yes");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        }).setNegativeButton("取消", null).create().show();
                break;
            // The Up arrow finishes the Activity and returns true without calling super.
            case android.R.id.home:
                finish();
                return true;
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
        // Runs on every resume, so keyishiyong is refreshed each time the screen comes back.
        // Anonymous users and registered users query different endpoints.
        AGConnectUser agcUser = AGConnectAuth.getInstance().getCurrentUser();
        if (agcUser != null) {
            if (agcUser.isAnonymous()) {
                sendRequestWithHttpURLConnection(agcUser.getUid(),"searchHuiyuan94");
            } else {
                sendRequestWithHttpURLConnection(agcUser.getUid(),"searchHuiyuan");
            }
        } else {
            // With no current user, it signs in anonymously first and queries only after that
            // succeeds. On failure it only shows a toast, so keyishiyong keeps its earlier value.
            AGConnectAuth.getInstance().signInAnonymously()
                    .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                        @Override
                        public void onSuccess(SignInResult signInResult) {
                            AGConnectUser agcUser = signInResult.getUser();
                            sendRequestWithHttpURLConnection(agcUser.getUid(),"searchHuiyuan94");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        showMsg("获取登录信息失败");
                        }
                    });
        }
    }

    /**
     * Runs the request on a new Thread because network I/O is not allowed on the main thread. Each
     * call starts its own thread.
     */
    private void sendRequestWithHttpURLConnection(final String uid,String direction) {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(getResources().getString(R.string.ServerUrl) + direction);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    // Sends brand, model and uid as a form-style body. getInputStream then sends
                    // the request and waits for the reply.
                    out.writeBytes("brand=" + brand + "&model=" + model + "&uid=" +uid);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // The reply lines are joined with no separators, so a multi-line reply becomes
                    // one string.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // Written from the worker thread and read later on the UI thread by the click
                    // handler. Any exception is caught and leaves the previous value in place.
                    keyishiyong=response.toString();
                } catch (Exception e) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Drops pending countdown runs so no tick or playback starts after the screen is left.
        handler.removeCallbacks(runnableRefBtn1);
        handler.removeCallbacks(runnableRefBtn2);
        seekBar.setEnabled(true);
        myView.setIsPlaying(false);
        myView.setIsRecording(false);
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // 倒数中被打断时恢复按钮和计数
        countDownNumber = 3;
        // The button may still be disabled from an interrupted countdown, so it is re-enabled and
        // set back to the play text.
        button2.setEnabled(true);
        button2.setText("播放伴奏");
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The microphone is stopped only if initMicrophone created it. SoundPool and MyView's
        // handler are released here because they live for the whole Activity.
        super.onDestroy();
        if (microphone != null) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the edit screen (request code 1) reports success, this screen also asks its caller
        // to refresh and closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("needRefresh", "yes");
            setResult(RESULT_OK, intent);
            BanzouPracticeActivity.this.finish();
        }
    }
    /**
     * Creates the microphone, stops its dispatcher right away, then connects it to Controller2.
     */
    private void initMicrophone() {
        // Microphone
        microphone = new Microphone(this);
        microphone.stopDispatcher();
        controller = new Controller2(this);
        controller.setMicrophone(microphone);
    }
    /**
     * Renders MyView at its current size into a bitmap and saves it as a PNG named after the
     * score. It throws IOException on stream failures; the caller shows the toasts.
     */
    private void exportImage() throws IOException {
        int ex_width = myView.getWidth();
        int ex_height = myView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(ex_width, ex_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // A new ARGB_8888 bitmap is transparent, so a white fill first gives the exported PNG a
        // white background.
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, myView.getWidth(), myView.getHeight(), paint);
        myView.draw(canvas);
        OutputStream output = null;
        // From Q on, the image goes through MediaStore into Pictures, so it needs no storage
        // permission or file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final ContentResolver resolver = getContentResolver();
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, yuequ.getName() + ".png");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            output = resolver.openOutputStream(Objects.requireNonNull(uri));
            // PNG is lossless, so the quality value 50 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, output);
        } else {
            // 对于Android Q以下版本，将导出路径直接指向相册DCIM文件夹中
            String name = yuequ.getName();
            // Before Q, the file is written directly into DCIM on shared storage. A score with the
            // same name is overwritten.
            String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + name + ".png";
            File file = new File(path);
            output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, output);
            // Asks the media scanner to index the file so the gallery shows it.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + path)));
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from checkPermission (microphone) and code 2 from export (storage). Each
        // only shows an explanation dialog when the permission was denied.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder mydialog = new AlertDialog.Builder(BanzouPracticeActivity.this);
                    mydialog.setTitle("权限申请");
                    mydialog.setMessage("请在手机设置中开启弦趣二胡助手的麦克风权限1，以正常使用校音及音准练习功能");
                    mydialog.setNegativeButton("确定", null);
                    mydialog.create().show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder mydialog = new AlertDialog.Builder(BanzouPracticeActivity.this);
                    mydialog.setTitle("权限申请");
                    mydialog.setMessage("请在手机设置中开启弦趣二胡助手的存储权限，以正常使用导出乐谱功能");
                    mydialog.setNegativeButton("确定", null);
                    mydialog.create().show();
                }
                break;
        }
    }

    /**
     * Returns true only when recording is already allowed. Otherwise it starts the request (code
     * 1) and returns false, and the answer arrives later in onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            //申请RECORD_AUDIO权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Centred short toast used for one-off results. The countdown uses the ShowMsg field instead
     * so its toasts can be cancelled.
     */
    private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    /**
     * Shows the current keyishiyong text as the message. The register button opens
     * RegisterActivity using the application context.
     */
    private void showRegisterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注册提醒");
        builder.setMessage(keyishiyong);
        builder.setPositiveButton("注册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(MyApplication.getContext(), RegisterActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
