/*
 * Renders a numbered-notation score on a tall canvas inside a ScrollView and runs three
 * pitch-practice modes, timed playback and MIDI export over it. setYuepuInfo sends the score text
 * through setQudiao and setYuepu, which split it into tokens and build parallel lists: layout
 * tokens for onDraw, per-note pitch and grid slot, beat and millisecond durations, tempo changes,
 * and MIDI pitch and duration lists. Pitch readings arrive through setFreq and are matched against
 * the note at position, while initList and run advance position on Handler timers measured from
 * startTimeMillis, scrolling one row at a time. Results collect in laYinfuList, are scored, saved
 * to a local SQLite table and, when a nickname is stored, posted to a server, and the three
 * createMidi methods write the lists out as MIDI files. setYuepuInfo has to run before measuring
 * or drawing, because canvasHeight, mhzdzfs and title come from it.
 */
package wwb.xuanqu.singleversion;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import wwb.xuanqu.singleversion.tools.DrawYuepu;
import wwb.xuanqu.singleversion.tools.MyDatabaseHelper;
import wwb.xuanqu.singleversion.tools.ShowMsg;
import wwb.xuanqu.singleversion.tools.YuepuSpace;
import wwb.xuanqu.singleversion.type.Shizhi;
import wwb.xuanqu.singleversion.type.Yinfu;
import wwb.xuanqu.singleversion.views.TicksView;

public class MyView extends View implements Runnable{
    /**
     * Height in pixels of one score row; onDraw, scrollOneLine and the stored note rows all
     * multiply a row index by it, so changing it moves drawing, highlighting and scrolling
     * together.
     */
    final Integer HANGGAO = 300;
    /**
     * Vertical offset of the first row's baseline below the title block; a row sits at PIANYI_Y +
     * HANGGAO*row, e.g. row 2 at 450 + 600 = 1050 px.
     */
    final Integer PIANYI_Y = 450;

    /**
     * Uptime in ms at which playback or practice began; every step is scheduled at startTimeMillis
     * plus a cumulative end time divided by speedScale, so note n starts at
     * leijiShizhiList.get(n-1)/speedScale after it.
     */
    private long startTimeMillis;
    /**
     * Free-practice only: gap between startTimeMillis and the moment the first metronome click
     * actually ran, measured once and subtracted from the recorded times before alignment.
     */
    private long delayTimeMillis;
    /**
     * Free-practice recording: uptime of each entry of laYinfuListWithoutRepeate, index for index;
     * rebuildBestAlignment rewrites the values in place as ms after the first click.
     */
    private List<Long> laYinfuUptimeList;
    /**
     * Free-practice recording of sung pitches; a reading is appended only when it differs from the
     * last entry, so a held note yields one entry however many readings it produces.
     */
    private List<Integer> laYinfuListWithoutRepeate;
    /**
     * Score notes with rests skipped and runs of equal pitch collapsed to one entry; built in
     * setYuepu.
     */
    private List<Yinfu> yinfuListWithoutRepeate;

    final String TAG = "wenbo";
    /**
     * Largest accepted deviation from the nearest semitone, in the approximate cents computed by
     * setFreq; note-by-note mode ignores readings beyond it. 50 by default, 34 when the user
     * preference read in the constructor is "yange".
     */
    private int yinfenPiancha = 50;
    private Paint paintTitle;
    private Paint paintQudiao;
    private Paint paintCreater;
    private Paint paint1;
    private Paint paint2;
    private Paint paint3;
    private Paint changongPaint;
    private Paint strokePaint;
    private Paint highlightPaint;
    private Paint paintXiaojieshu;
    private Integer bpm = 30;
    /**
     * Tempo multiplier for every timing: waits are divided by it and the MIDI tempo is computed
     * with it, so 2 halves every wait and 0.5 doubles it.
     */
    private float speedScale = 1f;
    /**
     * run() returns at once while this is false, which ends the playback chain at its next step
     * because nothing reposts it.
     */
    private boolean isPlaying = true;
    /**
     * Gate for pitch matching: note-by-note matching in setFreq ignores readings while it is
     * false, and the follow and free note steppers stop rescheduling themselves once it turns
     * false.
     */
    private boolean isRecording = false;
    private int specSizeWidth = 1080;
    /**
     * Practice mode read by setFreq and initList: 1 waits on each note until it is sung in tune, 2
     * follows the score's timing with a metronome, 3 records freely and aligns the recording
     * afterwards.
     */
    private int lianxiMode = 1;
    private ScrollView scrollView;
    private SeekBar seekBar;
    private Yuequ yuequ;
    private int currentLaYinfuNoteNum;      //实时录音每个点的音高
    int xiaojieshu = 1;                     //小节数
    boolean xiaojieDisplayOnOff = false;
    private Button button;
    private Button button2;
    private String qudiao;
    private String paihao = "2/4";            //设定默认拍号为2/4
    private String creater;
    /**
     * Score id; 0 makes the record lookup match by title instead, and only ids above 0 get the
     * practice timestamp written.
     */
    private Integer yuepuId;
    private String title;
    /**
     * Key, metre and, for some scores, speed text drawn under the title; built in setYuepuInfo.
     */
    private String dpsInfo = "";
    private String banzouYuepu;
    /**
     * Latest accuracy text such as "77%", shown in the view and sent with the online practice
     * record.
     */
    private String zhunqueduString;
    private TextView zhunquedu_TextView;
    private TextView rightTimes_TextView;
    private TextView totalTimes_TextView;
    private TextView playTimes_TextView;
    /**
     * -1 means no stored row yet, so modifyLianxiRecordTable inserts instead of updating; null
     * until queryLianxiRecrodTable first runs.
     */
    private Integer recordId;                   //曲谱的练习记录id
    private int rightTimes;
    private int totalTimes;
    private int playTimes;
    /**
     * Read in a field initialiser through getResources(); this works because Java runs field
     * initialisers after the View superclass constructor has stored the context.
     */
    private int DBversion = getResources().getInteger(R.integer.DBversion);
    private String serverUrl = getResources().getString(R.string.ServerUrl);
    /**
     * True during section practice; addToLianxiRecord then uploads nothing.
     */
    private boolean qujianLianxiFlag = false;
    /**
     * Filled by DrawYuepu.mhzdzfsFn in setYuepu; its size is the row count and each value divides
     * the width into that row's slot width.
     */
    private List<Integer> mhzdzfs = new ArrayList<>();   //每行最多字符数
    /**
     * Rows already scrolled; scrollOneLine animates from hangshu*HANGGAO to the next row and
     * increments it, and a new session resets it to 0.
     */
    private int hangshu;
    /**
     * Full view height, rows*HANGGAO + PIANYI_Y; it stays null until setYuepu runs, so onMeasure
     * needs a score first.
     */
    private Integer canvasHeight;

    /**
     * Jianpu degree for each pitch class, indexed by (noteNum + 69) % 12, which is the MIDI pitch
     * class of the note; setQudiao swaps in the table for each key.
     */
    private String[] noteStrings = {"#6","7","1","#1","2","#2","3","4","#4","5","#5","6"};
    /**
     * getYinfuNoteNum lifts by an octave any degree whose base value falls below it, and setFreq
     * uses it to turn a sung pitch back into octave dots.
     */
    private Integer fazhi = -7; //用于判断当前调内所需升高的八度调
    /**
     * Layout tokens in drawing order: the score's seven-field tokens plus spacer tokens where
     * YuepuSpace asks for them; onDraw and the position pass in setYuepu walk it with the same row
     * wrapping.
     */
    private List<String[]> yuepuOutput = new ArrayList<>();
    /**
     * Accompaniment tokens of four fields appended by setBanzouYuepuInfo and read only by
     * createBanzouMidi and createWholeMidi.
     */
    private List<String[]> yuepuOutput_banzou = new ArrayList<>();
    /**
     * Index into yinfuNoteNumList and newyinfuList of the note currently expected or played; -1
     * before the first step of a timed session.
     */
    private int position;
    /**
     * onDraw puts a translucent highlight behind the first starNum entries of yinfuNoteNumList.
     */
    private int starNum; //已高亮的音符数
    String[] xiaojieLine = new String[]{"|","||","||:",":||",""};
    /**
     * onDraw starts a new bar number after any token found in this list.
     */
    List<String> xiaojieLineList = Arrays.asList(xiaojieLine);
    private DrawYuepu drawYuepu = new DrawYuepu();
    private YuepuSpace yuepuSpace = new YuepuSpace();
    /**
     * Lookup copy of noteStrings filled by getYinfuNoteNum and cleared by setQudiao.
     */
    private List<String> scaleList = new ArrayList<>(12);
    /**
     * Read index for index together with newyinfuList, zhuyinShizhiList and leijiShizhiList by the
     * timing and matching code; a noteNum of -8 marks a rest.
     */
    private List<Integer[]> yinfuNoteNumList = new ArrayList<>();    //音高、行内位置、行号、单格宽度
    private List<Yinfu> newyinfuList = new ArrayList<>();              //存储按顺序的所有谱面音符
    /**
     * Beat length and ms-per-beat of each score note in order, with '-' and dot tokens folded into
     * the preceding entry instead of getting their own.
     */
    private List<Shizhi> zhuyinShizhiList = new ArrayList<>();
    /**
     * Tempo changes as {whole beats elapsed before the change, ms per beat after it}, in score
     * order; the metronome and the MIDI tempo track read them.
     */
    private List<int[]> zhuansuShizhiList = new ArrayList<>();
    /**
     * End time in ms of each note at speed 1, a running sum of paishu*yipaiMills; e.g. notes of 1
     * and 0.5 beat at 500 ms per beat give 500 and 750.
     */
    private List<Float> leijiShizhiList = new ArrayList<>();
    private List<Integer> midiNoteNumList = new ArrayList<>();      //用于存放转成midi文件的noteNumlist，需包括八度移调

    /**
     * Each entry holds token fields 3 to 6 of its note, or four empty strings for notes the MIDI
     * pass generates itself; the slur merge reads fields 1 and 2.
     */
    private List<String[]> midiFuhaoList = new ArrayList<>(500);       //用于存放转成midi文件的附点连线滑音等情况
    /**
     * Beats per MIDI entry, doubled for x/8 metres; each is multiplied by 480 ticks when written.
     */
    private List<Float> midiShizhiList = new ArrayList<>();    //用于存放转成midi文件的音符实际拍数
    /**
     * Entries whose right flag is false are drawn red and do not count toward accuracy.
     */
    private List<Yinfu> laYinfuList = new ArrayList<>();//实时拉的音符，用于校准

    private boolean waitingForNote = false;           //跟唱时等待当前音符的标志
    /**
     * Metronome runnable of the current follow or free session, kept so releaseHandler can remove
     * its pending posts.
     */
    private Runnable runnableJiepai;
    /**
     * Shared timer for short delays off the UI thread; its tasks only flip isRecording or post a
     * message, and it is cancelled when the view is detached.
     */
    private Timer timer = new Timer();

    private ShowMsg showMsg;
    /**
     * Main-thread handler: messages 1 to 5 end sessions, update scores and redraw, and every
     * timing runnable of playback and practice is posted to it.
     */
    private Handler handler;
    private MyDatabaseHelper dbHelper;
    SoundPool soundPool;
    /**
     * Tick sound loaded into soundPool in the constructor and played once per metronome beat.
     */
    int soundId;

    public MyView(Context context) {
        super(context);
        showMsg = new ShowMsg(getContext());
    }

    /**
     * Sets up slot counts from the screen width, the pitch tolerance, the paints, the message
     * handler, the database helper and the tick sound; the one-argument constructor does none of
     * this beyond creating the message helper.
     */
    public MyView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        showMsg = new ShowMsg(getContext());
        //判断设备以考虑如何分页
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels decides the slot count per row before any measure pass; onMeasure
        // later replaces specSizeWidth with the measured width.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        specSizeWidth = metrics.widthPixels;

        // Wider screens get slots of about 50 px, others about 43 px: 1080 px gives 1080/43 = 25
        // slots per row, 1440 px gives 1440/50 = 28.
        if(specSizeWidth >1080){
            drawYuepu.setMHBZZFS(specSizeWidth/50);
        }else{
            drawYuepu.setMHBZZFS(specSizeWidth/43);
        }

        if(context.getSharedPreferences("user",Context.MODE_PRIVATE).getString("","kuansong").equals("yange")){
            yinfenPiancha = 34;
        }

        //创建指定了颜色，大小的画笔
        paintTitle = new Paint();
        paintTitle.setColor(0xff000000);
        paintTitle.setAntiAlias(true);
        paintTitle.setTextAlign(Paint.Align.CENTER);
        paintTitle.setTextSize(65);
        paintTitle.setFakeBoldText(true);

        paintQudiao = new Paint();
        paintQudiao.setColor(0xff000000);
        paintQudiao.setAntiAlias(true);
        paintQudiao.setTextSize(65);

        paintCreater = new Paint();
        paintCreater.setColor(0xff000000);
        paintCreater.setAntiAlias(true);
        paintCreater.setTextAlign(Paint.Align.RIGHT);
        paintCreater.setTextSize(60);

        paint1 = new Paint();
        paint1.setColor(0xff000000);
        paint1.setAntiAlias(true);
        paint1.setTextAlign(Paint.Align.CENTER);
        paint1.setTextSize(65);
        paint1.setStrokeWidth(4f);

        paint2 = new Paint();
        paint2.setColor(0xaa000000);
        paint2.setAntiAlias(true);
        paint2.setTextAlign(Paint.Align.CENTER);
        paint2.setTextSize(65);

        paint3 = new Paint();
        paint3.setColor(0xaa000000);
        paint3.setAntiAlias(true);
        paint3.setFakeBoldText(true);
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3.setTextSize(35);

        strokePaint = new Paint();
        strokePaint.setColor(0xaa000000);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(4f);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Translucent red fill drawn behind notes already reached, so the printed note stays
        // readable through it.
        highlightPaint = new Paint();
        highlightPaint.setColor(0x55ff0000);
        highlightPaint.setAntiAlias(true);

        changongPaint = new Paint();
        changongPaint.setColor(0xcc000000);
        changongPaint.setAntiAlias(true);
        changongPaint.setFakeBoldText(true);
        changongPaint.setTextAlign(Paint.Align.LEFT);
        changongPaint.setTextSize(30);

        paintXiaojieshu = new Paint();
        paintXiaojieshu.setColor(0xaa000000);
        paintXiaojieshu.setAntiAlias(true);
        paintXiaojieshu.setFakeBoldText(true);
        paintXiaojieshu.setTextSize(35);
        
        // Message codes: 1 ends note-by-note practice with every note matched, 2 and 3 click
        // button or button2 when follow or free practice or playback ends, 4 scores laYinfuList, 5
        // only redraws; with loopExercise on, the click is repeated once.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 1:
                        // Readings are shut off before the click so a late frequency cannot move
                        // position past the end.
                        isRecording = false;
                        button.callOnClick();
                        zhunqueduString = "100%";
                        zhunquedu_TextView.setText("");
                        // Case 1 is only sent after the last note matched, so the run counts as
                        // right and accuracy is fixed at 100%.
                        rightTimes++;
                        totalTimes++;
                        // Counts are written first and then re-read, so recordId picks up a newly
                        // inserted row and the next save updates it instead of inserting again.
                        modifyLianxiRecordTable();
                        queryLianxiRecrodTable();
                        addToLianxiRecord("");
                        if(loopExercise){
                            button.callOnClick();
                        }
                        break;
                    case 2:
                        button.callOnClick();
                        if(loopExercise){
                            button.callOnClick();
                        }
                        break;
                    case 3:
                        button2.callOnClick();
                        if(loopExercise){
                            button2.callOnClick();
                        }
                        break;
                    case 4:
                        // Accuracy is right entries over non-rest score notes with integer
                        // division, e.g. 7 of 9 gives 700/9 = 77%.
                        int rightNum = 0;
                        for (int i = 0; i < laYinfuList.size(); i++) {
                            if (laYinfuList.get(i).right) {
                                rightNum++;
                            }
                        }
                        int totalNum = 0;
                        for (int i = 0; i < yinfuNoteNumList.size(); i++) {
                            if(yinfuNoteNumList.get(i)[0] > -8){
                                totalNum++;
                            }
                        }
                        zhunqueduString = (rightNum*100)/(totalNum) + "%";
                        zhunquedu_TextView.setText("" + zhunqueduString);
                        // Only a fully correct run adds to rightTimes, while every scored run adds
                        // to totalTimes.
                        if(rightNum == totalNum){
                            rightTimes++;
                        }
                        totalTimes++;
                        modifyLianxiRecordTable();
                        queryLianxiRecrodTable();
                        addToLianxiRecord("");
                    // Case 4 has no break, so after scoring it continues into this case and
                    // redraws as well.
                    case 5:
                        //400ms后invalidate显示识别错的音符
                        invalidate();
                }
            }
        };

        // Helper opened with DBversion from resources; the practice-record queries and updates
        // below all go through it.
        dbHelper = new MyDatabaseHelper(context, "", null , DBversion);
        // SoundPool.Builder needs API level 21; older devices use the constructor form with the
        // same single stream on the ring stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_RING).build()).build();
        }else{
            soundPool = new SoundPool(1,AudioManager.STREAM_RING,0);
        }
        // Loads the first tick sound into soundPool; the returned id is reused for every metronome
        // click.
        soundId = TicksView.ticks[0].getSoundId(context, soundPool);
    }

    public void setScrollView(ScrollView scrollView){this.scrollView = scrollView;}
    public void setButton(Button button) { this.button = button; }
    public void setButton2(Button button) { this.button2 = button; }
    public void setSeekBar(SeekBar seekBar) { this.seekBar = seekBar; }
    /**
     * The handler writes accuracy into this TextView, so it has to be set before any practice run
     * ends.
     */
    public void setZhunquedu(TextView zhunquedu_TextView) { this.zhunquedu_TextView = zhunquedu_TextView; }
    /**
     * queryLianxiRecrodTable writes into this view and playTimes_TextView, so both have to be set
     * before a run finishes.
     */
    public void setRightTimes(TextView rightTimes_TextView) { this.rightTimes_TextView = rightTimes_TextView; }
    public void setPlayTimes(TextView playTimes_TextView) { this.playTimes_TextView = playTimes_TextView; }
    public void setBpm(Integer bpm) {this.bpm = bpm;}
    public void setQujianLianxiFlag(boolean flag) {qujianLianxiFlag = flag;}
    public void setSpeedScale(float scale){this.speedScale = scale;}
    public void setLianxiMode(int lianxiMode){this.lianxiMode = lianxiMode;}
    public void setIsPlaying(boolean isPlaying){this.isPlaying = isPlaying;}
    public void setIsRecording(boolean isRecording){this.isRecording = isRecording;}
    /**
     * Stores score metadata and rebuilds everything from it; the metre falls back to the default
     * "2/4" when absent or the text "null", and setQudiao runs before setYuepu because note
     * parsing reads noteStrings and fazhi.
     */
    public void setYuepuInfo(Yuequ yuequ) {
        this.yuequ = yuequ;
        yuepuId = yuequ.getId();
        title = yuequ.getName();
        if (yuequ.getPaihao() != null && !(yuequ.getPaihao().equals("null"))) {
            paihao = yuequ.getPaihao();
        }
        if (yuequ.getYuepu().contains("")) {
            dpsInfo = "1 = " + yuequ.getQudiao() + "  " + paihao + "" + yuequ.getSpeed();
        } else {
            dpsInfo = "1 = " + yuequ.getQudiao() + "  " + paihao;
        }
        creater = yuequ.getCreater();
        // YuepuSpace receives the score's own metre value even when it is missing; the default
        // applies only to paihao.
        yuepuSpace.setPaihao(yuequ.getPaihao());
        setQudiao(yuequ.getQudiao());
        setYuepu(yuequ.getYuepu());
    }
    /**
     * Splits accompaniment text on '*' into tokens and on ',' into at most four fields, filling
     * absent fields with empty strings; tokens are appended to yuepuOutput_banzou in order.
     */
    public void setBanzouYuepuInfo(String banzouYuepu){
        String[] banzouYuepuArray = banzouYuepu.split("\\*");
        for(int i=0; i<banzouYuepuArray.length; i++){
            String[] fuhaoArray = banzouYuepuArray[i].split("\\,");
            String yinfu = fuhaoArray.length>0? fuhaoArray[0] : "";
            String dian = fuhaoArray.length>1? fuhaoArray[1] : "";
            String ying = fuhaoArray.length>2? fuhaoArray[2] : "";
            String zheng = fuhaoArray.length>3? fuhaoArray[3] : "";
            yuepuOutput_banzou.add(new String[]{yinfu,dian,ying,zheng});
        }
    }
    public void setXiaojieDisplayOnOff(boolean onOff){
        xiaojieDisplayOnOff = onOff;
    }

    //根据曲调设置音名表和fazhi
    private void setQudiao(String qudiao) {
        // The hash switch plus an exact equals maps the key name to an index 0 to 7; a key that
        // matches none leaves the index at -1, so noteStrings and fazhi keep their previous
        // values.
        this.qudiao = qudiao;
        // Clearing scaleList here keeps getYinfuNoteNum's lookup table in step with the
        // noteStrings chosen below.
        scaleList.clear();
        int qudiaoInd = -1;
        switch (qudiao.hashCode()) {
            case 3104:
                if (qudiao.equals("")) qudiaoInd = 0;
                break;
            case 67:
                if (qudiao.equals("")) qudiaoInd = 1;
                break;
            case 68:
                if (qudiao.equals("")) qudiaoInd = 2;
                break;
            case 3107:
                if (qudiao.equals("")) qudiaoInd = 3;
                break;
            case 69:
                if (qudiao.equals("")) qudiaoInd = 4;
                break;
            case 70:
                if (qudiao.equals("")) qudiaoInd = 5;
                break;
            case 71:
                if (qudiao.equals("")) qudiaoInd = 6;
                break;
            case 65:
                if (qudiao.equals("")) qudiaoInd = 7;
                break;
        }
        switch (qudiaoInd) {
            // For this key alone fazhi depends on the score text and ends as -11 or 1; moving from
            // -11 to 1 raises every degree one octave in getYinfuNoteNum, e.g. index 0 unmarked
            // gives -9 with -11 but 3 with 1.
            case 0:
                noteStrings = new String[]{"2", "#2", "3", "4", "#4", "5", "#5", "6", "#6", "7", "1", "#1"};
                if(yuequ.getYuepu().indexOf("")>0){
                    fazhi = -11;
                    String[] xiaojieLine = new String[]{"", "", "", "", "", "", "", ""};
                    boolean iBool = false;
                    List<String> xiaojieLineList = Arrays.asList(xiaojieLine);
                    String[] yuepuArray = yuequ.getYuepu().split("\\*");
                    // Scans tokens in order: once the flag token has appeared, a following "."
                    // octave mark sets fazhi to 1, and a token from the local list ends the scan
                    // first, leaving -11.
                    for (int i = 0; i < yuepuArray.length; i++) {
                        String[] fuhaoArray = yuepuArray[i].split("\\,");
                        String musicYinfu = fuhaoArray.length > 0 ? fuhaoArray[0] : "";
                        String musicDian = fuhaoArray.length > 1 ? fuhaoArray[1] : "";
                        if(musicYinfu.equals("")){
                            iBool = true;
                        }
                        if (iBool && xiaojieLineList.contains(musicYinfu) && !musicYinfu.equals("")) {
                            break;
                        } else if (iBool && musicDian.equals(".")) {
                            fazhi = 1;
                            break;
                        }
                    }
                }else if(yuequ.getYuepu().indexOf(",.")>0){ //没有小节的乐谱也能用,.进行调高
                    fazhi = 1;
                }else {
                    fazhi = -11;
                }
                break;
            case 1:
                // Here noteStrings[0] is "1", so degree "1" gets base -9, which is MIDI key 60
                // after adding 69.
                noteStrings = new String[]{"1", "#1", "2", "#2", "3", "4", "#4", "5", "#5", "6", "#6", "7"};
                fazhi = -9;
                break;
            case 2:
                noteStrings = new String[]{"#6", "7", "1", "#1", "2", "#2", "3", "4", "#4", "5", "#5", "6"};
                fazhi = -7;
                break;
            case 3:
                noteStrings = new String[]{"6", "#6", "7", "1", "#1", "2", "#2", "3", "4", "#4", "5", "#5"};
                fazhi = -6;
                break;
            case 4:
                noteStrings = new String[]{"#5", "6", "#6", "7", "1", "#1", "2", "#2", "3", "4", "#4", "5"};
                fazhi = -5;
                break;
            case 5:
                noteStrings = new String[]{"5", "#5", "6", "#6", "7", "1", "#1", "2", "#2", "3", "4", "#4"};
                fazhi = -4;
                break;
            case 6:
                noteStrings = new String[]{"4", "#4", "5", "#5", "6", "#6", "7", "1", "#1", "2", "#2", "3"};
                fazhi = -2;
                break;
            case 7:
                noteStrings = new String[]{"#2", "3", "4", "#4", "5", "#5", "6", "#6", "7", "1", "#1", "2"};
                fazhi = 0;
                break;
        }
    }

    //解析乐谱文本，生成绘制、练习和midi所需的各个列表
    private void setYuepu(String yuepu) {
        // Every derived list is cleared first, so calling this again fully replaces the previous
        // score's layout, timing and MIDI data.
        starNum = 0;
        yuepuOutput.clear();
        yinfuNoteNumList.clear();
        zhuyinShizhiList.clear();
        newyinfuList.clear();
        midiFuhaoList.clear();
        midiNoteNumList.clear();
        midiShizhiList.clear();
        leijiShizhiList.clear();
        zhuansuShizhiList.clear();
        mhzdzfs.clear();
        // Tokens are separated by '*' and fields by ','; each token is padded to seven fields so
        // later code can read [0] to [6] without bounds checks, e.g. "5,^,/" becomes
        // {"5","^","/","","","",""}.
        String[] yuepuArray = yuepu.split("\\*");
        List<String[]> musicList = new ArrayList<>(yuepuArray.length);
        yinfuListWithoutRepeate = new ArrayList<>(yuepuArray.length);
        laYinfuListWithoutRepeate = new ArrayList<>(yuepuArray.length * 3);
        laYinfuUptimeList = new ArrayList<>(yuepuArray.length * 3);
        for (int i = 0; i < yuepuArray.length; i++) {
            String[] fuhaoArray = yuepuArray[i].split("\\,");
            String fuhao0 = fuhaoArray.length > 0 ? fuhaoArray[0] : "";
            String fuhao1 = fuhaoArray.length > 1 ? fuhaoArray[1] : "";
            String fuhao2 = fuhaoArray.length > 2 ? fuhaoArray[2] : "";
            String fuhao3 = fuhaoArray.length > 3 ? fuhaoArray[3] : "";
            String fuhao4 = fuhaoArray.length > 4 ? fuhaoArray[4] : "";
            String fuhao5 = fuhaoArray.length > 5 ? fuhaoArray[5] : "";
            String fuhao6 = fuhaoArray.length > 6 ? fuhaoArray[6] : "";
            musicList.add(new String[]{fuhao0, fuhao1, fuhao2, fuhao3, fuhao4, fuhao5, fuhao6});
        }
        String[] spaceArray = {"", "", "", "", "", "", ""};
        // Spacer arrays go between tokens wherever YuepuSpace asks; the last token is added after
        // the loop because it has no successor to compare with.
        for (int i = 0; i < musicList.size() - 1; i++) {
            String[] currentArray = musicList.get(i);
            String[] nextArray = musicList.get(i + 1);
            if (currentArray[0].equals("")) {
                // Metre text is rebuilt with the first character as denominator, e.g. field 1 "42"
                // becomes "2/4"; YuepuSpace receives it for the spacing checks that follow.
                paihao = currentArray[1].substring(1) + "/" + currentArray[1].substring(0, 1);
                yuepuSpace.setPaihao(paihao);
            }
            yuepuOutput.add(currentArray);
            if (yuepuSpace.hasSpace(currentArray, nextArray)) {
                yuepuOutput.add(spaceArray);
            }
        }
        // paihao returns to the score's own metre after each pass, since metre tokens inside the
        // pass change it.
        paihao = yuequ.getPaihao();
        yuepuOutput.add(musicList.get(musicList.size() - 1));
        // Row widths are computed from the spaced layout, so spacer tokens take slots and affect
        // the row count.
        drawYuepu.mhzdzfsFn(yuepuOutput, mhzdzfs);
        canvasHeight = mhzdzfs.size() * HANGGAO + PIANYI_Y;
        if (canvasHeight.equals(HANGGAO)) {
            canvasHeight = HANGGAO + PIANYI_Y;
        }
        //去掉小节线等非音符符号
        List<String> removeList = Arrays.asList("|", "||", "||:", ":||", "", "", "", "");
        // Bar lines and the other listed non-note tokens are removed from musicList; i--
        // re-examines the element that shifted into the removed slot.
        for (int i = 0; i < musicList.size(); i++) {
            if (removeList.contains(musicList.get(i)[0])) {
                musicList.remove(i);
                i--;
            }
        }
        List<String> qudiaoList = Arrays.asList("", "", "", "", "", "", "", "");
        // Milliseconds per beat at the score speed, e.g. speed 120 gives 500; a tempo-change token
        // replaces it for later notes.
        int yipaiMills = 60000 / yuequ.getSpeed();
        for (int i = 0; i < musicList.size(); i++) {
            String[] musicArray = musicList.get(i);
            // Key-change tokens carry no duration, so they add nothing to the timing lists.
            if (qudiaoList.contains(musicArray[0])) {
                continue;
            }
            if (musicArray[0].equals("")) {
                paihao = musicArray[1].substring(1) + "/" + musicArray[1].substring(0, 1);
            } else if (musicArray[0].equals("")) {
                //转速：记录转速开始时的累计拍数和新的一拍毫秒数
                yipaiMills = 60000 / Integer.parseInt(musicArray[1]);
                // Start beat of the change is the sum of paishu so far, truncated to whole beats,
                // e.g. 7.5 beats is stored as 7.
                float totalPaishu = 0;
                for (int j = 0; j < zhuyinShizhiList.size(); j++) {
                    totalPaishu += zhuyinShizhiList.get(j).paishu;
                }
                zhuansuShizhiList.add(new int[]{(int) totalPaishu, yipaiMills});
            } else if (!musicArray[3].equals("") && !musicArray[3].equals("") && !musicArray[0].equals("")) {
                if (musicArray[3].equals("")) {
                    zhuyinShizhiList.add(new Shizhi(0.334F, yipaiMills));
                } else if (musicArray[3].equals("")) {
                    zhuyinShizhiList.add(new Shizhi(0.167F, yipaiMills));
                } else {
                    int lastInd = zhuyinShizhiList.size() - 1;
                    switch (musicArray[0]) {
                        case "-":
                            zhuyinShizhiList.get(lastInd).paishu += 1.0F;
                            break;
                        case ".":
                            zhuyinShizhiList.get(lastInd).paishu *= 1.5F;
                            break;
                        case "..":
                            zhuyinShizhiList.get(lastInd).paishu *= 1.75F;
                            break;
                        default:
                            float paishu;
                            // Beat value from the slashes depends on the metre: in x/4 each slash
                            // halves one beat (0.5, 0.25, 0.125), in x/8 an unmarked note is 2
                            // beats and slashes give 1, 0.5, 0.25, and any other metre counts
                            // every note as one beat.
                            if (paihao.contains("/4")) {
                                switch (musicArray[2]) {
                                    case "/":
                                        paishu = 0.5F;
                                        break;
                                    case "//":
                                        paishu = 0.25F;
                                        break;
                                    case "///":
                                        paishu = 0.125F;
                                        break;
                                    default:
                                        paishu = 1.0F;
                                        break;
                                }
                            } else if (!paihao.contains("/8")) {
                                paishu = 1.0F;
                            } else {
                                switch (musicArray[2]) {
                                    case "/":
                                        paishu = 1.0F;
                                        break;
                                    case "//":
                                        paishu = 0.5F;
                                        break;
                                    case "///":
                                        paishu = 0.25F;
                                        break;
                                    default:
                                        paishu = 2.0F;
                                        break;
                                }
                            }
                            zhuyinShizhiList.add(new Shizhi(paishu, yipaiMills));
                            break;
                    }
                }
            }
        }
        paihao = yuequ.getPaihao();
        // Each entry is the previous one plus paishu*yipaiMills, the note's end in ms at speed 1,
        // e.g. 500 then 500 + 0.5*500 = 750.
        leijiShizhiList.add(zhuyinShizhiList.get(0).paishu * zhuyinShizhiList.get(0).yipaiMills);
        for (int i = 1; i < zhuyinShizhiList.size(); i++) {
            leijiShizhiList.add(leijiShizhiList.get(i - 1)
                    + zhuyinShizhiList.get(i).paishu * zhuyinShizhiList.get(i).yipaiMills);
        }
        //计算每个音符在画面中的位置
        int singleWidth = specSizeWidth / mhzdzfs.get(0);
        List<String> noYinfuList = Arrays.asList("", "-", ".", "..", "|", "||", "||:", ":||", "", "", "", "", "", "");
        int column = 0;
        int hang = 0;
        // Walks yuepuOutput with the same wrapping as onDraw, so each stored column and row match
        // where the token is drawn.
        for (int i = 0; i < yuepuOutput.size(); i++) {
            if (column == mhzdzfs.get(hang)) {
                hang++;
                singleWidth = specSizeWidth / mhzdzfs.get(hang);
                column = 0;
            }
            String[] musicArray = yuepuOutput.get(i);
            if (!musicArray[0].equals("")) {
                if (qudiaoList.contains(musicArray[0])) {
                    // A key change inside the score switches noteStrings and fazhi for the notes
                    // after it, and each Yinfu records the key in force for later redisplay.
                    setQudiao(musicArray[0]);
                } else if (!musicArray[3].equals("") && !musicArray[3].equals("") && !musicArray[0].equals("")
                        && !noYinfuList.contains(musicArray[0])) {
                    // Each note gets {noteNum, column, row, slot width}; rests are kept with
                    // noteNum -8 so positions stay aligned with the timing list.
                    int yinfuNoteNum = getYinfuNoteNum(musicArray);
                    yinfuNoteNumList.add(new Integer[]{yinfuNoteNum, column, hang, singleWidth});
                    newyinfuList.add(new Yinfu(musicArray[0], musicArray[1], yinfuNoteNum, column, hang, singleWidth, qudiao));
                }
            }
            column++;
        }
        // The first note is kept as is; afterwards a note is kept only if it is not a rest and
        // differs from the last kept pitch, e.g. 1 1 0 1 2 keeps 1 and 2.
        yinfuListWithoutRepeate.add(newyinfuList.get(0));
        int lastNoteNum = newyinfuList.get(0).noteNum;
        for (int i = 1; i < newyinfuList.size(); i++) {
            if (newyinfuList.get(i).noteNum != -8 && newyinfuList.get(i).noteNum != lastNoteNum) {
                yinfuListWithoutRepeate.add(newyinfuList.get(i));
                lastNoteNum = newyinfuList.get(i).noteNum;
            }
        }
        // Restores the score's starting key before the MIDI pass, which replays key changes from
        // the start.
        setQudiao(yuequ.getQudiao());
        //生成midi所用的音高、符号和时值列表
        int paishuBeishu = 1;   //拍号为x/8时时值加倍
        for (int i = 0; i < musicList.size(); i++) {
            String[] musicArray = musicList.get(i);
            if (qudiaoList.contains(musicArray[0])) {
                setQudiao(musicArray[0]);
                continue;
            }
            if (musicArray[0].equals("")) {
                paihao = musicArray[1].substring(1) + "/" + musicArray[1].substring(0, 1);
                continue;
            }
            // paishuBeishu follows the current metre and keeps its last value for metres that are
            // neither /4 nor /8.
            if (paihao.contains("/4")) {
                paishuBeishu = 1;
            } else if (paihao.contains("/8")) {
                paishuBeishu = 2;
            }
            if (musicArray[0].equals("")) {
                continue;
            }
            int lastInd = midiShizhiList.size() - 1;
            if (musicArray[0].equals("-")) {
                // A '-' extends the last MIDI note by one beat, two in x/8.
                midiShizhiList.set(lastInd, midiShizhiList.get(lastInd) + paishuBeishu * 1);
            } else if (musicArray[0].equals(".")) {
                // The dot's extension comes from the dot token's own slash field: 0.5, 0.25 or
                // 0.125 beat times paishuBeishu, applied only when the check on the preceding
                // token's field 6 allows it.
                if (i <= 0 || !musicList.get(i - 1)[6].equals("")) {
                    switch (musicArray[2]) {
                        case "":
                            midiShizhiList.set(lastInd, midiShizhiList.get(lastInd) + paishuBeishu * 0.5F);
                            break;
                        case "/":
                            midiShizhiList.set(lastInd, midiShizhiList.get(lastInd) + paishuBeishu * 0.25F);
                            break;
                        case "//":
                            midiShizhiList.set(lastInd, midiShizhiList.get(lastInd) + paishuBeishu * 0.125F);
                            break;
                    }
                }
            } else if (musicArray[0].equals("..")) {
                // A double dot adds 0.75 beat when unmarked or 0.375 with one slash, times
                // paishuBeishu.
                if (i <= 0 || !musicList.get(i - 1)[6].equals("")) {
                    if (musicArray[2].equals("")) {
                        midiShizhiList.set(lastInd, midiShizhiList.get(lastInd) + paishuBeishu * 0.75F);
                    } else if (musicArray[2].equals("/")) {
                        midiShizhiList.set(lastInd, midiShizhiList.get(lastInd) + paishuBeishu * 0.375F);
                    }
                }
            } else if (musicArray[0].equals("")) {
                // Splits the last note into two equal halves with the second a rest, e.g. one beat
                // becomes 0.5 + 0.5.
                float halfShizhi = midiShizhiList.get(lastInd) * 0.5F;
                midiShizhiList.set(lastInd, halfShizhi);
                midiNoteNumList.add(-8);
                midiFuhaoList.add(new String[]{musicArray[3], musicArray[4], musicArray[5], musicArray[6]});
                midiShizhiList.add(halfShizhi);
            } else if (musicArray[3].equals("")) {
                // Consumes the following token as the main note: the leading notes joined by '&'
                // share a quarter beat, and the main note keeps its length minus that quarter,
                // e.g. two leading notes of 0.125 then a one-beat main note of 0.75.
                i++;
                float shizhi;
                switch (musicList.get(i)[2]) {
                    case "/":
                        shizhi = 0.5F;
                        break;
                    case "//":
                        shizhi = 0.25F;
                        break;
                    default:
                        shizhi = 1.0F;
                        break;
                }
                String[] yinfuArray = musicArray[0].split("&");
                String[] yingaoArray = musicArray[1].split("&");
                // Missing octave marks for a two-note group are filled with empty strings so
                // yingaoArray[j] exists for each note.
                if (yinfuArray.length == 2 && yingaoArray.length == 0) {
                    yingaoArray = new String[]{"", ""};
                } else if (yinfuArray.length == 2 && yingaoArray.length == 1) {
                    yingaoArray = new String[]{yingaoArray[0], ""};
                }
                for (int j = 0; j < yinfuArray.length; j++) {
                    int yinfuNoteNum = getYinfuNoteNum(new String[]{yinfuArray[j], yingaoArray[j]});
                    midiNoteNumList.add(yinfuNoteNum);
                    midiFuhaoList.add(new String[]{"", "", "", ""});
                    midiShizhiList.add(0.25F / yinfuArray.length);
                }
                String[] nextArray = musicList.get(i);
                int nextNoteNum = getYinfuNoteNum(nextArray);
                midiNoteNumList.add(nextNoteNum);
                midiFuhaoList.add(new String[]{nextArray[3], nextArray[4], nextArray[5], nextArray[6]});
                midiShizhiList.add(paishuBeishu * shizhi - 0.25F);
            } else if (musicArray[3].equals("")) {
                // Takes a quarter beat from the previous note and shares it evenly among the notes
                // after it, e.g. one note gets 0.25 and two get 0.125 each.
                midiShizhiList.set(lastInd, midiShizhiList.get(lastInd) - 0.25F);
                String[] yinfuArray = musicArray[0].split("&");
                String[] yingaoArray = musicArray[1].split("&");
                if (yinfuArray.length == 2 && yingaoArray.length == 0) {
                    yingaoArray = new String[]{"", ""};
                } else if (yinfuArray.length == 2 && yingaoArray.length == 1) {
                    yingaoArray = new String[]{yingaoArray[0], ""};
                }
                for (int j = 0; j < yinfuArray.length; j++) {
                    int yinfuNoteNum = getYinfuNoteNum(new String[]{yinfuArray[j], yingaoArray[j]});
                    midiNoteNumList.add(yinfuNoteNum);
                    midiFuhaoList.add(new String[]{"", "", "", ""});
                    midiShizhiList.add(0.25F / yinfuArray.length);
                }
            } else {
                int yinfuNoteNum = getYinfuNoteNum(musicArray);
                // Alternates the note with the note two semitones up, 0.125 beat each; repeatNum
                // pairs fill the length: 4 pairs for one beat, 2 for one slash, 1 for two, 6 or 3
                // when a dot follows, 7 with a double dot.
                if (musicArray[6].equals("")) {
                    int repeatNum;
                    if (i < musicList.size() - 1 && musicList.get(i + 1)[0].equals(".")) {
                        if (musicArray[2].equals("/")) {
                            repeatNum = 3;
                        } else if (musicArray[2].equals("//")) {
                            continue;
                        } else {
                            repeatNum = 6;
                        }
                    } else if (i < musicList.size() - 1 && musicList.get(i + 1)[0].equals("..")) {
                        if (!musicArray[2].equals("")) {
                            continue;
                        }
                        repeatNum = 7;
                    } else {
                        switch (musicArray[2]) {
                            case "/":
                                repeatNum = 2;
                                break;
                            case "//":
                                repeatNum = 1;
                                break;
                            default:
                                repeatNum = 4;
                                break;
                        }
                    }
                    for (int j = 0; j < repeatNum; j++) {
                        midiNoteNumList.add(yinfuNoteNum);
                        midiFuhaoList.add(new String[]{musicArray[3], musicArray[4], musicArray[5], musicArray[6]});
                        midiShizhiList.add(0.125F);
                        midiNoteNumList.add(yinfuNoteNum + 2);
                        midiFuhaoList.add(new String[]{"", "", "", ""});
                        midiShizhiList.add(0.125F);
                    }
                } else if (musicArray[6].equals("")) {
                    // Plays the note for its slash length and then a rest of the same length, so
                    // an unmarked note becomes 0.5 + 0.5 beat, doubled in x/8.
                    float shizhi;
                    switch (musicArray[2]) {
                        case "/":
                            shizhi = 0.25F;
                            break;
                        case "//":
                            shizhi = 0.125F;
                            break;
                        default:
                            shizhi = 0.5F;
                            break;
                    }
                    midiNoteNumList.add(yinfuNoteNum);
                    midiFuhaoList.add(new String[]{musicArray[3], musicArray[4], musicArray[5], musicArray[6]});
                    midiShizhiList.add(paishuBeishu * shizhi);
                    midiNoteNumList.add(-8);
                    midiFuhaoList.add(new String[]{"", "", "", ""});
                    midiShizhiList.add(paishuBeishu * shizhi);
                } else if (musicArray[6].equals("")) {
                    // Three-note figure: the note, the note two semitones up, then the note again
                    // for the remainder; the total comes from the following token's slash field,
                    // e.g. one beat gives 0.125 + 0.125 + 0.75.
                    float shizhi = musicList.get(i + 1)[2].equals("/") ? 0.5F : 1.0F;
                    midiNoteNumList.add(yinfuNoteNum);
                    midiFuhaoList.add(new String[]{musicArray[3], musicArray[4], musicArray[5], musicArray[6]});
                    midiShizhiList.add(0.125F);
                    midiNoteNumList.add(yinfuNoteNum + 2);
                    midiFuhaoList.add(new String[]{"", "", "", ""});
                    midiShizhiList.add(0.125F);
                    midiNoteNumList.add(yinfuNoteNum);
                    midiFuhaoList.add(new String[]{musicArray[3], musicArray[4], musicArray[5], musicArray[6]});
                    midiShizhiList.add(paishuBeishu * shizhi - 0.25F);
                } else {
                    midiNoteNumList.add(yinfuNoteNum);
                    midiFuhaoList.add(new String[]{musicArray[3], musicArray[4], musicArray[5], musicArray[6]});
                    // Field-3 marks give fixed 0.333 or 0.167 beat regardless of metre; otherwise
                    // slashes halve from one beat, doubled in x/8.
                    if (musicArray[3].equals("")) {
                        midiShizhiList.add(0.333F);
                    } else if (musicArray[3].equals("")) {
                        midiShizhiList.add(0.167F);
                    } else {
                        float shizhi;
                        switch (musicArray[2]) {
                            case "/":
                                shizhi = 0.5F;
                                break;
                            case "//":
                                shizhi = 0.25F;
                                break;
                            case "///":
                                shizhi = 0.125F;
                                break;
                            default:
                                shizhi = 1.0F;
                                break;
                        }
                        midiShizhiList.add(paishuBeishu * shizhi);
                    }
                }
            }
        }
        paihao = yuequ.getPaihao();
        //连线内相同音高的音符合并时值
        boolean inArc = false;
        // Within a slur, neighbouring entries of equal pitch merge: the lengths add, the second
        // entry is removed, and i-- re-checks the merged entry against its new neighbour, so 1 1 1
        // under one slur becomes one note of their total length; an "arce" mark ends the slur.
        for (int i = 0; i < midiFuhaoList.size() - 1; i++) {
            if (!midiFuhaoList.get(i)[0].equals("") && !midiFuhaoList.get(i)[0].equals("")
                    && !midiFuhaoList.get(i)[3].equals("")) {
                int noteNum = midiNoteNumList.get(i);
                int nextNoteNum = midiNoteNumList.get(i + 1);
                String[] currentFuhao = midiFuhaoList.get(i);
                String[] nextFuhao = midiFuhaoList.get(i + 1);
                if (currentFuhao[1].equals("arcs")) {
                    inArc = true;
                } else if (currentFuhao[1].equals("arce")) {
                    inArc = false;
                }
                if (inArc && noteNum == nextNoteNum && (currentFuhao[2].equals(nextFuhao[2]) || nextFuhao[2].equals(""))) {
                    midiShizhiList.set(i, midiShizhiList.get(i) + midiShizhiList.get(i + 1));
                    midiNoteNumList.remove(i + 1);
                    midiShizhiList.remove(i + 1);
                    midiFuhaoList.remove(i + 1);
                    if (nextFuhao[1].equals("arce")) {
                        inArc = false;
                    } else {
                        i--;
                    }
                }
            }
        }
        // Redraws with the new layout and lists.
        invalidate();
    }

    /**
     * Handles one pitch reading in Hz: values outside 100 to 1900 Hz are ignored, the rest become
     * a semitone number with 0 at 440 Hz, and lianxiMode decides the rest. Mode 1 matches against
     * the expected note and advances, mode 2 marks the current note right on an exact match while
     * waiting, mode 3 only logs changes of pitch with their uptime.
     */
    public void setFreq(double frequency){
        if (frequency > 1900 || frequency < 100) { return; }
        // Semitones from 440 Hz, rounded: 261.6 Hz gives round(12*log2(0.5946)) = -9, and 880 Hz
        // gives 12.
        currentLaYinfuNoteNum = (int) Math.round(Math.log(frequency / 440.0) * 12.0 / Math.log(2.0));
        //计算音分偏差
        int pianyiCents = (int) Math.round((frequency/(Math.pow(2,currentLaYinfuNoteNum/12f)*440.0) - 1)*100*17);
        //修正频率偏低时noteNum取值太低
        if (currentLaYinfuNoteNum < -7) {
            currentLaYinfuNoteNum+=12;
            if(currentLaYinfuNoteNum < -7){
                currentLaYinfuNoteNum+=12;
            }
        }
        if (lianxiMode == 1) {
            // Off-pitch readings and readings that arrive while matching is paused are dropped
            // before any comparison.
            if(Math.abs(pianyiCents)>yinfenPiancha){
                return;
            }else if (!isRecording){            //判断是否一个唱完但未到下个音符时
                return;
            }
            // Same pitch class as the expected note counts as a match, so a note sung an octave
            // off is accepted; e.g. -9 against 3 differs by -12 and -12 % 12 is 0.
            if ((currentLaYinfuNoteNum-yinfuNoteNumList.get(position)[0]) %12 == 0){
                //判断是否为两个八度音之间的重复唱
                if(position>0 && (yinfuNoteNumList.get(position)[0]-yinfuNoteNumList.get(position-1)[0])%12 == 0
                        && currentLaYinfuNoteNum != yinfuNoteNumList.get(position)[0]){
                    return;
                }
                //音准正确，递交音符到拉音符列表，Invalidate
                laYinfuList.add(newyinfuList.get(position));
                lacuoYinfu = null;
                invalidate();
                // Last note matched: message 1 finishes the run on the handler thread.
                if(position == yinfuNoteNumList.size()-1){
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }else{
                    position++;
                    // Scrolls when the new note starts a row at column 0, or sits at column 1
                    // after a note that was not at column 0, as when a row begins with a non-note
                    // token; the last note never triggers a scroll.
                    if ((position < yinfuNoteNumList.size()-1 && yinfuNoteNumList.get(position)[1] == 0)
                            || (position < yinfuNoteNumList.size()-1 && yinfuNoteNumList.get(position)[1] == 1
                            && this.yinfuNoteNumList.get(position-1)[1] != 0)){
                        scrollOneLine();
                    }
                    // A rest cannot be sung, so matching pauses and a delayed runnable marks the
                    // rest done after the previous entry's length, e.g. a one-beat note at 500 ms
                    // per beat and scale 1 waits 500 ms; matching resumes at the next real note.
                    if(yinfuNoteNumList.get(position)[0] == -8){
                        isRecording = false;
                        long speedMillis = (long) (zhuyinShizhiList.get(position-1).paishu*zhuyinShizhiList.get(position-1).yipaiMills/speedScale);
                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Adds a rest marker at the rest's grid slot and
                                                // redraws, so the rest shows as done.
                                                laYinfuList.add(new Yinfu("0", "",-8, yinfuNoteNumList.get(position)[1], yinfuNoteNumList.get(position)[2], yinfuNoteNumList.get(position)[3]));
                                                invalidate();
                                                if(position == yinfuNoteNumList.size()-1){
                                                    Message message = new Message();
                                                    message.what = 1;
                                                    handler.sendMessage(message);
                                                }else{
                                                    position++;
                                                    if ((position < yinfuNoteNumList.size()-1 && yinfuNoteNumList.get(position)[1] == 0)
                                                            || (position < yinfuNoteNumList.size()-1 && yinfuNoteNumList.get(position)[1] == 1
                                                            && yinfuNoteNumList.get(position-1)[1] != 0)){
                                                        scrollOneLine();
                                                    }
                                                    long speedMillis = (long) (zhuyinShizhiList.get(position-1).paishu*zhuyinShizhiList.get(position-1).yipaiMills/speedScale);
                                                    if(yinfuNoteNumList.get(position)[0] == -8){
                                                        // Another rest follows: the same runnable reposts
                                                        // itself, timed by the length of the entry just
                                                        // passed.
                                                        handler.postDelayed(this,speedMillis);
                                                    }else {
                                                        isRecording = true;
                                                    }
                                                }
                                            }
                                        },
                                speedMillis);
                    }else if(Math.abs(yinfuNoteNumList.get(position)[0]-yinfuNoteNumList.get(position-1)[0])<=1){
                        //相邻音高相近时暂停识别一段时间
                        isRecording = false;
                        class MyTimerTask extends TimerTask{
                            @Override
                            public void run() {
                                isRecording = true;
                            }
                        }
                        long speedMillis = (long) (zhuyinShizhiList.get(position-1).paishu*0.7*zhuyinShizhiList.get(position-1).yipaiMills/speedScale);
                        // The timer thread only sets isRecording back to true; no view method runs
                        // off the UI thread here.
                        timer.schedule(new MyTimerTask(), speedMillis);
                    }
                }
            }else {
                // Wrong reading: noteStrings and fazhi are first brought to the key in force at
                // this note, so the red note is spelled in that key.
                if(position<newyinfuList.size() && !qudiao.equals(newyinfuList.get(position).currentQudiao)){
                    setQudiao(newyinfuList.get(position).currentQudiao);
                }
                // No red note is shown while a rest is expected, while the previous pitch is still
                // being held, or for an octave of the previous pitch that lies more than a
                // semitone from the target.
                if(yinfuNoteNumList.get(position)[0] == -8){
                    return;
                }else if(position > 0 && currentLaYinfuNoteNum == yinfuNoteNumList.get(position-1)[0]){
                    return;
                }else if(position > 0 && (currentLaYinfuNoteNum-yinfuNoteNumList.get(position-1)[0]) %12 == 0 &&
                         Math.abs(currentLaYinfuNoteNum-yinfuNoteNumList.get(position)[0])>1){
                    return;
                }
                String yingao = "";
                // Octave mark from fazhi: floor((n - fazhi)/12) of -1 gives a low dot, 1 one high
                // dot, 2 two, any other value none; e.g. fazhi -9 and n = 5 give floor(14/12) = 1.
                int octave = (int)Math.floor((currentLaYinfuNoteNum-fazhi)/12d);
                switch(octave){
                    case -1:
                        yingao = ".";
                        break;
                    case 1:
                        yingao = "^";
                        break;
                    case 2:
                        yingao = "^^";
                        break;
                }
                // Degree text comes from the pitch class (n + 69) % 12, e.g. n = 0 gives index 9;
                // the 100 Hz floor keeps n + 69 positive. The red note takes the expected note's
                // slot.
                lacuoYinfu = new Yinfu(noteStrings[(currentLaYinfuNoteNum + 69) % 12], yingao, currentLaYinfuNoteNum, yinfuNoteNumList.get(position)[1], yinfuNoteNumList.get(position)[2], yinfuNoteNumList.get(position)[3]);
                lacuoYinfu.right = false;
                //400ms后刷新显示识别错的音符
                TimerTask wrongYin=new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                };
                timer.schedule(wrongYin, 400);
            }
        } else if(lianxiMode == 2){//跟唱

            // Follow mode needs the exact pitch, octave included, and only the first match per
            // note counts because waitingForNote is cleared.
            if(waitingForNote && currentLaYinfuNoteNum == yinfuNoteNumList.get(position)[0]){
                waitingForNote = false;
                laYinfuList.add(newyinfuList.get(position));
                invalidate();
            }
        } else if(lianxiMode == 3){//自由
            // Free mode stores each change of pitch with its uptime; repeated readings of the same
            // pitch are skipped.
            int size = laYinfuListWithoutRepeate.size();
            if(size == 0){
                laYinfuListWithoutRepeate.add(currentLaYinfuNoteNum);
                laYinfuUptimeList.add(SystemClock.uptimeMillis());
            }else if(laYinfuListWithoutRepeate.get(size-1) != currentLaYinfuNoteNum){
                laYinfuListWithoutRepeate.add(currentLaYinfuNoteNum);
                laYinfuUptimeList.add(SystemClock.uptimeMillis());
            }
        }
    }
    /**
     * Converts a token's degree and octave mark into a semitone number with 0 at 440 Hz, using the
     * current noteStrings and fazhi; the rest symbol "0" gives -8.
     */
    private int getYinfuNoteNum(String[] toneData){
        // Appends the current degrees; setQudiao clears the list whenever noteStrings changes, so
        // indexOf finds a degree within the first twelve entries and its position is the pitch
        // class.
        for(int i =0;i<noteStrings.length;i++){
            scaleList.add(noteStrings[i]);
        }
        int noteNumber;
        String replaceYinfu = toneData[0];
        // Flats are rewritten as the sharp of the degree below, e.g. "b3" becomes "#2", because
        // noteStrings only lists sharps.
        switch (replaceYinfu){
            case "b2":
                replaceYinfu = "#1";
                break;
            case "b3":
                replaceYinfu = "#2";
                break;
            case "b5":
                replaceYinfu = "#4";
                break;
            case "b6":
                replaceYinfu = "#5";
                break;
            case "b7":
                replaceYinfu = "#6";
                break;
        }
        if(replaceYinfu.equals("0")){
            //休止符
            return -8;
        }else{
            // Base octave: index - 9 puts pitch class 0 at -9, MIDI key 60, when fazhi is -9 or
            // higher, and an octave lower otherwise; a degree not in the table gives index -1.
            if(fazhi>=-9){
                noteNumber = scaleList.indexOf(replaceYinfu) - 9;
            }else {
                noteNumber = scaleList.indexOf(replaceYinfu) - 21;
            }
            // A degree whose base falls below fazhi belongs above the tonic, so each mark maps one
            // octave higher: with fazhi -7, "7" at index 1 has base -8 < -7 and unmarked becomes
            // 4, while "1" at index 2 stays -7.
            if(noteNumber < fazhi){//对比fazhi大小选择调音情况
                switch(toneData[1]){
                    case "..":
                        noteNumber -= 12;
                        break;
                    case ".":
                        //不变
                        break;
                    case "":
                        noteNumber += 12;
                        break;
                    case "^":
                        noteNumber += 24;
                        break;
                    case "^^":
                        noteNumber += 36;
                        break;
                }
            }else {
                switch (toneData[1]) {
                    case "..":
                        noteNumber -= 24;
                        break;
                    case ".":
                        noteNumber -= 12;
                        break;
                    case "":
                        //不变
                        break;
                    case "^":
                        noteNumber += 12;
                        break;
                    case "^^":
                        noteNumber += 24;
                        break;
                }
            }
            return noteNumber;
        }
    }
    /**
     * Resets session state and starts the chosen mode; it has to follow setYuepu because it reads
     * the note and duration lists. Mode 1 only arms matching, while modes 2 and 3 post a metronome
     * runnable and a note stepper to the handler.
     */
    public void initList(){
        // position starts at -1 so the stepper's first run moves it to note 0.
        position = -1;
        starNum = 0;
        laYinfuList.clear();
        laYinfuListWithoutRepeate.clear();
        laYinfuUptimeList.clear();
        lacuoYinfu = null;
        invalidate();
        hangshu = 0;

        // startTimeMillis is the zero point for every step and click scheduled in this session.
        startTimeMillis = SystemClock.uptimeMillis();
        delayTimeMillis = 0;
        if(lianxiMode == 1){
            // Matching starts at the first non-rest note; the loop expects the score to contain at
            // least one.
            position = 0;
            //跳过开头的休止符
            while(yinfuNoteNumList.get(position)[0] == -8){
                position++;
            }
            isRecording = true;
        }else if(lianxiMode == 2){
            isRecording = true;
            // Total beats, truncated, decide when the metronome stops, e.g. 15.5 beats give 15
            // clicks.
            float totalPaishu = 0;
            for(int i=0;i<zhuyinShizhiList.size();i++){
                totalPaishu += zhuyinShizhiList.get(i).paishu;
            }
            final int finalTotalPaishu = (int)totalPaishu;
            // Single-element arrays hold counters the anonymous runnable can change, since
            // captured locals must be effectively final.
            final int[] leijiPaishu = {0};
            final long[] leijiShizhi = {startTimeMillis};
            //节拍器
            runnableJiepai = new Runnable() {
                @Override
                public void run() {
                    if(leijiPaishu[0] == finalTotalPaishu){
                        return;
                    }
                    int onePaiMills = 0;
                    if(zhuansuShizhiList.size() == 0){
                        // Without tempo changes every beat lasts 60000/(speed*scale) ms, e.g.
                        // 60000/(120*1) = 500.
                        onePaiMills = (int) (60000F/(yuequ.getSpeed()*speedScale));
                    }else {
                        for (int i = 0; i < zhuansuShizhiList.size(); i++) {
                            //转速按拍序排列：取不晚于当前拍的最后一次转速，之前按原速
                            if (leijiPaishu[0] < zhuansuShizhiList.get(i)[0]) {
                                if (i == 0) {
                                    onePaiMills = (int) (60000F / (yuequ.getSpeed() * speedScale));
                                }
                                break;
                            } else {
                                onePaiMills = (int) (zhuansuShizhiList.get(i)[1] / speedScale);
                            }
                        }
                    }
                    leijiPaishu[0]++;
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    leijiShizhi[0] += onePaiMills;
                    // The next click is posted 100 ms before its beat time while the first plays
                    // at once; times accumulate from startTimeMillis, so a late click does not
                    // delay the ones after it.
                    handler.postAtTime(this,leijiShizhi[0]-100);
                }
            };
            handler.post(runnableJiepai);
            // Note stepper: each run fires as note position begins and schedules the next at this
            // note's end, startTimeMillis + leijiShizhiList.get(position)/speedScale.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isRecording){
                        return;
                    }
                    starNum++;
                    // The note that just ended was still awaited while a pitch was heard, so it is
                    // stored as wrong, showing the sung degree in that note's slot.
                    if(position > -1 && waitingForNote && currentLaYinfuNoteNum > -8){
                        if(position<newyinfuList.size() && !qudiao.equals(newyinfuList.get(position).currentQudiao)){
                            setQudiao(newyinfuList.get(position).currentQudiao);
                        }
                        String yingao = "";
                        int octave = (int)Math.floor((currentLaYinfuNoteNum-fazhi)/12d);
                        switch(octave){
                            case -1:
                                yingao = ".";
                                break;
                            case 1:
                                yingao = "^";
                                break;
                            case 2:
                                yingao = "^^";
                                break;
                        }
                        Yinfu yinfu = newyinfuList.get(position);
                        // The wrong entry keeps the expected note's pitch and slot but shows the
                        // sung degree and octave mark.
                        Yinfu lacuoNote = new Yinfu(noteStrings[(currentLaYinfuNoteNum + 69) % 12], yingao, yinfu.noteNum, yinfu.x, yinfu.y, yinfu.dis);

                        lacuoNote.right = false;
                        laYinfuList.add(lacuoNote);
                    }
                    waitingForNote = false;
                    position++;
                    // Past the last note: starNum steps back because no note is highlighted on
                    // this step, then the run is scored and saved as in message 4, and message 2
                    // clicks button.
                    if(position==yinfuNoteNumList.size()){
                        starNum--;
                        int rightNum = 0;
                        for (int i = 0; i < laYinfuList.size(); i++) {
                            if (laYinfuList.get(i).right) {
                                rightNum++;
                            }
                        }
                        int totalNum = 0;
                        for (int i = 0; i < yinfuNoteNumList.size(); i++) {
                            if(yinfuNoteNumList.get(i)[0] > -8){
                                totalNum++;
                            }
                        }
                        zhunqueduString = (rightNum*100)/(totalNum) + "%";
                        zhunquedu_TextView.setText("" + zhunqueduString);
                        if(rightNum == totalNum){
                            rightTimes++;
                        }
                        totalTimes++;
                        modifyLianxiRecordTable();
                        queryLianxiRecrodTable();
                        addToLianxiRecord("");
                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }else{
                        if (position < yinfuNoteNumList.size()-1 && position > 0){
                            int column = yinfuNoteNumList.get(position)[1];
                            if(column == 0 || (column == 1 && yinfuNoteNumList.get(position-1)[1] != 0)){
                                scrollOneLine();
                            }
                        }
                        invalidate();
                        // Rests are not awaited, so no wrong entry can be recorded for them.
                        if(yinfuNoteNumList.get(position)[0] > -8){
                            waitingForNote = true;
                        }
                        long nextNoteTime = (long) (startTimeMillis + leijiShizhiList.get(position)/speedScale);
                        handler.postAtTime(this,nextNoteTime);
                    }
                }
            });
        }else if(lianxiMode == 3){
            // Same metronome as follow mode, except clicks are posted on the beat and the first
            // click's real start delay is stored in delayTimeMillis.
            isRecording = true;
            float totalPaishu = 0;
            for(int i=0;i<zhuyinShizhiList.size();i++){
                totalPaishu += zhuyinShizhiList.get(i).paishu;
            }
            final int finalTotalPaishu = (int)totalPaishu;
            final int[] leijiPaishu = {0};
            final long[] leijiShizhi = {startTimeMillis};
            runnableJiepai = new Runnable() {
                @Override
                public void run() {
                    if(leijiPaishu[0] == finalTotalPaishu){
                        return;
                    }
                    int onePaiMills = 0;
                    if(zhuansuShizhiList.size() == 0){
                        onePaiMills = (int) (60000F/(yuequ.getSpeed()*speedScale));
                    }else {
                        for (int i = 0; i < zhuansuShizhiList.size(); i++) {
                            //转速按拍序排列：取不晚于当前拍的最后一次转速，之前按原速
                            if (leijiPaishu[0] < zhuansuShizhiList.get(i)[0]) {
                                if (i == 0) {
                                    onePaiMills = (int) (60000F / (yuequ.getSpeed() * speedScale));
                                }
                                break;
                            } else {
                                onePaiMills = (int) (zhuansuShizhiList.get(i)[1] / speedScale);
                            }
                        }
                    }
                    leijiPaishu[0]++;
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    leijiShizhi[0] += onePaiMills;
                    handler.postAtTime(this,leijiShizhi[0]);
                    // Measured once: the gap from startTimeMillis to the first click's execution,
                    // later used to line the recording up with the clicks.
                    if(delayTimeMillis == 0){
                        delayTimeMillis = SystemClock.uptimeMillis() - startTimeMillis;
                    }
                }
            };
            handler.post(runnableJiepai);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isRecording){
                        return;
                    }
                    starNum++;
                    position++;
                    if(position==yinfuNoteNumList.size()){
                        // Removes pending metronome clicks before aligning the recording;
                        // rebuildBestAlignment then sends message 4 to score it.
                        releaseHandler();
                        starNum--;

                        rebuildBestAlignment();

                        Message message = new Message();
                        message.what = 2;
                        handler.sendMessage(message);
                    }else{
                        if(position < yinfuNoteNumList.size()-1 && position > 0){
                            int column = yinfuNoteNumList.get(position)[1];
                            if(column == 0 || (column == 1 && yinfuNoteNumList.get(position-1)[1] != 0)){
                                scrollOneLine();
                            }
                        }
                        invalidate();
                        long nextNoteTime = (long) (startTimeMillis + leijiShizhiList.get(position)/speedScale);
                        handler.postAtTime(this,nextNoteTime);
                    }
                }
            });
        }
    }

    /**
     * Clears progress and drawing state for playback without starting any timers, leaving position
     * at -1 for run().
     */
    public void initJiezouLianxi(){
        position = -1;
        starNum = 0;
        laYinfuList.clear();
        lacuoYinfu = null;
        invalidate();
        hangshu = 0;
    }

    /**
     * Removes queued posts of the current metronome runnable only; note steppers and run() keep
     * their posts.
     */
    public void releaseHandler(){
        handler.removeCallbacks(runnableJiepai);
    }

    //视图随界面移除时停止计时线程并释放节拍音
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
        soundPool.release();
    }

    /**
     * Writes the melody as a MIDI file: the opening bytes and the 480-tick division, a tempo
     * track, the melody track from midiNoteNumList and midiShizhiList, and a click track of one
     * 480-tick note per whole beat. Each note is a note-on at delta 0, a two-byte delta of its
     * length, then the same key at velocity 0, which ends it.
     */
    public void createMidi(File file){
        float totalPaishu = 0;
        for(int i=0;i<midiShizhiList.size();i++){
            totalPaishu += midiShizhiList.get(i);
        }
        int jp = 480;//4分音符时值
        byte[] jpByte = new byte[]{(byte) (jp >> 8),(byte) (jp)};
        // Tempo in microseconds per beat, stored in three bytes; speed 60 at scale 1 gives
        // 1,000,000 µs.
        int sd = (int) (60000000F/(yuequ.getSpeed()*speedScale)); //60s等于60000mill,一拍多少mill等于sd微秒
        byte[] sdByte = new byte[]{(byte) (sd >> 16),(byte) (sd >> 8),(byte) (sd)};
        int zhuansulength = zhuansuShizhiList.size()*9+7+4;
        byte[] zhuansulengthByte = new byte[]{(byte) (zhuansulength >> 24),(byte) (zhuansulength >> 16),(byte) (zhuansulength >> 8),(byte) (zhuansulength)};
        // The melody track length counts 8 bytes per note, the note-on (4), delta (2) and release
        // (2) written in the loop below, plus a fixed part.
        int shenbulength = midiNoteNumList.size()*8+4+3;
        byte[] shenbulengthByte = new byte[]{(byte) (shenbulength >> 24),(byte) (shenbulength >> 16),(byte) (shenbulength >> 8),(byte) (shenbulength)};
        int duoshenbulength = (int) totalPaishu*8+4+3;
        byte[] duoshenbulengthByte = new byte[]{(byte) (duoshenbulength >> 24),(byte) (duoshenbulength >> 16),(byte) (duoshenbulength >> 8),(byte) (duoshenbulength)};

        byte[] yinse1 = new byte[]{};
        byte[] yinse2 = new byte[]{};
        byte[] duoshenbu = new byte[]{};
        byte[] wanqu = new byte[]{};
        try{
            FileOutputStream out = new FileOutputStream(file);
            String str1 = "";
            out.write(str1.getBytes());
            out.write(new byte[]{});
            out.write(new byte[]{});
            out.write(new byte[]{});
            out.write(jpByte);
            String str2 = "";
            out.write(str2.getBytes());
            out.write(zhuansulengthByte);
            out.write(new byte[]{});
            out.write(sdByte);
            for(int i=0;i<zhuansuShizhiList.size();i++){
                int delatime;
                if(i == 0){
                    delatime = zhuansuShizhiList.get(i)[0];
                }else{
                    delatime = zhuansuShizhiList.get(i)[0]-zhuansuShizhiList.get(i-1)[0];
                }
                delatime *= jp;
                byte[] bytedata1 = new byte[]{};
                byte[] huanbaozhi = new byte[]{};
                // New tempo in microseconds per beat from the stored ms per beat divided by
                // speedScale, e.g. 400 ms gives 400,000 µs.
                int huanbaozhicanshu = (int)(zhuansuShizhiList.get(i)[1]*1000/speedScale);
                byte[] huanbaozhicanshuByte = new byte[]{(byte) (huanbaozhicanshu >> 16),(byte) (huanbaozhicanshu >> 8),(byte) (huanbaozhicanshu)};
                out.write(bytedata1);
                out.write(huanbaozhi);
                out.write(huanbaozhicanshuByte);
            }
            out.write(wanqu);
            out.write(str2.getBytes());
            out.write(shenbulengthByte);
            // The stored voice preference picks which of two byte sequences precedes the melody
            // events.
            if(getContext().getSharedPreferences("user",Context.MODE_PRIVATE).getString("playVoice","gangqin").equals("gangqin")){
                out.write(yinse1);
            }else{
                out.write(yinse2);
            }
            for(int i=0;i<midiNoteNumList.size();i++) {
                int yinfuNum = midiNoteNumList.get(i);
                // noteNum 0 is 440 Hz, MIDI key 69, so adding 69 gives the key; a rest, -8,
                // becomes 61 and is written at velocity 0 so it stays silent.
                yinfuNum += 69;
                byte[] bytedata1 = new byte[]{(byte) (0x00), (byte) (0x90), (byte) (yinfuNum), (byte) (0x64)};
                if(yinfuNum == 61){
                    bytedata1 = new byte[]{(byte) (0x00), (byte) (0x90), (byte) (yinfuNum), (byte) (0x00)};
                }
                //两字节VLQ编码的时值
                char delavalue = (char) (midiShizhiList.get(i) * jp);
                byte[] bytedata2 = new byte[]{(byte) ((delavalue >> 7) + 128),(byte) (delavalue & 0x7f)};
                // The status byte is omitted, so running status reuses 0x90, and velocity 0 ends
                // the note.
                byte[] bytedata3 = new byte[]{(byte) (yinfuNum), (byte) (0x00)};

                out.write(bytedata1);
                out.write(bytedata2);
                out.write(bytedata3);
            }
            out.write(wanqu);
            out.write(str2.getBytes());
            out.write(duoshenbulengthByte);
            out.write(duoshenbu);
            // One click per whole beat, each 480 ticks long (0x83 0x60) on key 69; the fractional
            // part of the total is dropped.
            for(int i = 0; i < (int) totalPaishu; i++) {
                byte[] bytedata11 = new byte[]{};
                byte[] bytedata2 = new byte[]{(byte) (0x83),(byte) (0x60)};
                byte[] bytedata3 = new byte[]{69, (byte) (0x00)};
                out.write(bytedata11);
                out.write(bytedata2);
                out.write(bytedata3);
            }
            out.write(wanqu);
            out.close();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    //用来将伴奏乐谱转换为midi
    public void createBanzouMidi(File file){
        setQudiao(yuequ.getQudiao());         //复原曲调
        //读取各音符的音高以及时值
        List<Float> midiShizhiList1 = new ArrayList<>();
        List<int[]> midiNoteNumList1 = new ArrayList<>();   //用于存放各个音符的对应低中高音
        String[] xiaojieLine = new String[]{"|","||","||:",":||","","","","","",""};
        List<String> xiaojieLineList = Arrays.asList(xiaojieLine);
        String[] qudiaoTemp = new String[]{"", "", "", "", "", "", "", ""};
        int jzs = 0;
        List<String> qudiaoTempList = Arrays.asList(qudiaoTemp);
        for(int i=0;i<yuepuOutput_banzou.size();i++){
            String[] musicArray = yuepuOutput_banzou.get(i);
            if(xiaojieLineList.contains(musicArray[0])){
                continue;
            }else if(qudiaoTempList.contains(musicArray[0])){
                setQudiao(musicArray[0]);
                continue;
            }else if(musicArray[0].equals("-")) {
                int lastInd = midiShizhiList1.size() - 1;
                midiShizhiList1.set(lastInd, midiShizhiList1.get(lastInd) + 1);
                continue;
            }else if(musicArray[0].equals(".")){
                int lastInd = midiShizhiList1.size()-1;
                midiShizhiList1.set(lastInd,midiShizhiList1.get(lastInd) * 1.5f);
                continue;
            }
            // A token may hold a chord joined by '&'; splitting with limit -1 keeps empty trailing
            // octave marks and absent marks default to empty, e.g. "1&3&5" with ".&" gives ".",
            // "", "".
            String[] yinfuArray = musicArray[0].split("&");
            String[] yingaoArray = musicArray[1].split("&",-1);
            int[] yinfuNumArray = new int[yinfuArray.length];
            for (int j = 0; j < yinfuArray.length; j++) {
                // jzs counts every chord member, since each gets its own note-on and release in
                // the track.
                jzs++;
                yinfuNumArray[j] = getYinfuNoteNum(new String[]{yinfuArray[j],j < yingaoArray.length ? yingaoArray[j] : ""});
            }
            midiNoteNumList1.add(yinfuNumArray);
            if(musicArray[3].equals("")){
                midiShizhiList1.add(0.333f);
            }else {
                switch (musicArray[2]) {
                    case "/":
                        midiShizhiList1.add(0.5f);
                        break;
                    case "//":
                        midiShizhiList1.add(0.25f);
                        break;
                    case "///":
                        midiShizhiList1.add(0.125f);
                        break;
                    default:
                        midiShizhiList1.add(1f);
                        break;
                }
            }
        }
        float totalPaishu = 0;
        for(int i=0;i<midiShizhiList1.size();i++){
            totalPaishu += midiShizhiList1.get(i);
        }
        int jp = 480;//4分音符时值
        byte[] jpByte = new byte[]{(byte) (jp >> 8),(byte) (jp)};
        int zhuansulength = zhuansuShizhiList.size()*9+7+4;
        byte[] zhuansulengthByte = new byte[]{(byte) (zhuansulength >> 24),(byte) (zhuansulength >> 16),(byte) (zhuansulength >> 8),(byte) (zhuansulength)};
        int sd = (int) (60000000F/(yuequ.getSpeed()*speedScale)); //60s等于60000mill,一拍多少mill等于sd微秒
        byte[] sdByte = new byte[]{(byte) (sd >> 16),(byte) (sd >> 8),(byte) (sd)};
        // 8 bytes per chord member: note-on (4), delta or zero delta (2) and release (2), plus a
        // fixed part.
        int shenbulength = jzs*8+4;
        byte[] shenbulengthByte = new byte[]{(byte) (shenbulength >> 24),(byte) (shenbulength >> 16),(byte) (shenbulength >> 8),(byte) (shenbulength)};
        int totalPaishuInt = (int)totalPaishu;
        int duoshenbulength = totalPaishuInt*8+4+3;
        byte[] duoshenbulengthByte = new byte[]{(byte) (duoshenbulength >> 24),(byte) (duoshenbulength >> 16),(byte) (duoshenbulength >> 8),(byte) (duoshenbulength)};
        byte[] duoshenbu = new byte[]{};
        byte[] wanqu = new byte[]{};
        try{
            FileOutputStream out = new FileOutputStream(file);
            String str1 = "";
            out.write(str1.getBytes());
            out.write(new byte[]{});
            out.write(new byte[]{});
            out.write(new byte[]{});
            out.write(jpByte);//jiepai

            //ch1 summary
            String str2 = "";
            out.write(str2.getBytes());
            out.write(zhuansulengthByte);
            out.write(new byte[]{});
            out.write(sdByte);
            for(int i=0;i<zhuansuShizhiList.size();i++){
                int delatime;
                if(i == 0){
                    delatime = zhuansuShizhiList.get(i)[0];
                }else{
                    delatime = zhuansuShizhiList.get(i)[0]-zhuansuShizhiList.get(i-1)[0];
                }
                delatime *= jp;
                byte[] bytedata1 = new byte[]{};
                byte[] huanbaozhi = new byte[]{};
                int huanbaozhicanshu = (int)(zhuansuShizhiList.get(i)[1]*1000/speedScale);
                byte[] huanbaozhicanshuByte = new byte[]{(byte) (huanbaozhicanshu >> 16),(byte) (huanbaozhicanshu >> 8),(byte) (huanbaozhicanshu)};
                out.write(bytedata1);out.write(huanbaozhi);out.write(huanbaozhicanshuByte);
            }
            out.write(wanqu);

            //ch1 jianpu
            out.write(str2.getBytes());
            out.write(shenbulengthByte);
            for(int i=0;i<midiNoteNumList1.size();i++) {
                int yinfuNum = midiNoteNumList1.get(i)[0];
                yinfuNum += 69;
                byte[] bytedata1 = new byte[]{(byte) (0x00), (byte) (0x90), (byte) (yinfuNum), (byte) (0x64)};
                if (yinfuNum == 61) {
                    bytedata1 = new byte[]{(byte) (0x00), (byte) (0x90), (byte) (yinfuNum), (byte) (0x00)};
                }
                out.write(bytedata1);
                //复音：其余音同时开始
                for (int j = 1; j < midiNoteNumList1.get(i).length; j++) {
                    out.write(new byte[]{(byte) (0x00), (byte) (0x90), (byte) (midiNoteNumList1.get(i)[j] + 69), (byte) (0x64)});
                }

                //两字节VLQ编码的时值
                char delavalue = (char) (midiShizhiList1.get(i) * jp);
                byte[] bytedata11 = new byte[]{(byte) ((delavalue >> 7) + 128),(byte) (delavalue & 0x7f)};
                byte[] bytedata111 = new byte[]{(byte) (yinfuNum), (byte) (0x00)};
                out.write(bytedata11);
                out.write(bytedata111);

                // Extra members end together with the first: 0x80 0x00 is a two-byte zero delta,
                // followed by a running-status note-on at velocity 0.
                for (int j = 1; j < midiNoteNumList1.get(i).length; j++) {
                    int yinfuNum11 = midiNoteNumList1.get(i)[j];
                    yinfuNum11 += 69;
                    byte[] bytedata1Off = new byte[]{(byte) (0x80), (byte) (0x00)};
                    byte[] bytedata2 = new byte[]{(byte) (yinfuNum11), (byte) (0x00)};
                    out.write(bytedata1Off);
                    out.write(bytedata2);
                }
            }
            out.write(wanqu);
            //ch2
            out.write(str2.getBytes());
            out.write(duoshenbulengthByte);
            out.write(duoshenbu);
            for(int i = 0; i < totalPaishuInt; i++) {
                byte[] bytedata11 = new byte[]{};
                byte[] bytedata2 = new byte[]{(byte) (0x83),(byte) (0x60)};
                byte[] bytedata3 = new byte[]{69, (byte) (0x00)};
                out.write(bytedata11);
                out.write(bytedata2);
                out.write(bytedata3);
            }
            out.write(wanqu);

            out.close();
        }
        catch(Exception e){
            Log.i("wenbo", "createBanzouMidi: Error");
            e.printStackTrace();
        }
    }

    //将主旋律和伴奏一起转换为midi
    public void createWholeMidi(File file){
        //读取各音符的音高以及时值
        List<Float> midiShizhiList1 = new ArrayList<>();
        List<int[]> midiNoteNumList1 = new ArrayList<>();   //用于存放各个音符的对应低中高音
        String[] xiaojieLine = new String[]{"|","||","||:",":||","","","","","",""};
        List<String> xiaojieLineList = Arrays.asList(xiaojieLine);
        String[] qudiaoTemp = new String[]{"", "", "", "", "", "", "", ""};
        int jzs = 0;
        List<String> qudiaoTempList = Arrays.asList(qudiaoTemp);
        for(int i=0;i<yuepuOutput_banzou.size();i++){
            String[] musicArray = yuepuOutput_banzou.get(i);
            if(xiaojieLineList.contains(musicArray[0])){
                continue;
            }else if(qudiaoTempList.contains(musicArray[0])){
                setQudiao(musicArray[0]);
                continue;
            }else if(musicArray[0].equals("-")) {
                int lastInd = midiShizhiList1.size() - 1;
                midiShizhiList1.set(lastInd, midiShizhiList1.get(lastInd) + 1);
                continue;
            }else if(musicArray[0].equals(".")){
                int lastInd = midiShizhiList1.size()-1;
                midiShizhiList1.set(lastInd,midiShizhiList1.get(lastInd) * 1.5f);
                continue;
            }
            String[] yinfuArray = musicArray[0].split("&");
            String[] yingaoArray = musicArray[1].split("&",-1);
            int[] yinfuNumArray = new int[yinfuArray.length];
            for (int j = 0; j < yinfuArray.length; j++) {
                jzs++;
                yinfuNumArray[j] = getYinfuNoteNum(new String[]{yinfuArray[j],j < yingaoArray.length ? yingaoArray[j] : ""});
            }
            midiNoteNumList1.add(yinfuNumArray);
            if(musicArray[3].equals("")){
                midiShizhiList1.add(0.333f);
            }else {
                switch (musicArray[2]) {
                    case "/":
                        midiShizhiList1.add(0.5f);
                        break;
                    case "//":
                        midiShizhiList1.add(0.25f);
                        break;
                    case "///":
                        midiShizhiList1.add(0.125f);
                        break;
                    default:
                        midiShizhiList1.add(1f);
                        break;
                }
            }
        }
        float totalPaishu = 0;
        for(int i=0;i<midiShizhiList1.size();i++){
            totalPaishu += midiShizhiList1.get(i);
        }
        int jp = 480;//4分音符时值
        byte[] jpByte = new byte[]{(byte) (jp >> 8),(byte) (jp)};
        int zhuansulength = zhuansuShizhiList.size()*9+7+4;
        byte[] zhuansulengthByte = new byte[]{(byte) (zhuansulength >> 24),(byte) (zhuansulength >> 16),(byte) (zhuansulength >> 8),(byte) (zhuansulength)};
        int sd = (int) (60000000F/(yuequ.getSpeed()*speedScale)); //60s等于60000mill,一拍多少mill等于sd微秒
        byte[] sdByte = new byte[]{(byte) (sd >> 16),(byte) (sd >> 8),(byte) (sd)};
        // Melody track length uses the midiNoteNumList built by setYuepu, 8 bytes per note as in
        // createMidi.
        int jianpulength = midiNoteNumList.size()*8+4+3;
        byte[] jianpulengthByte = new byte[]{(byte) (jianpulength >> 24),(byte) (jianpulength >> 16),(byte) (jianpulength >> 8),(byte) (jianpulength)};
        byte[] jianpu1 = new byte[]{};
        byte[] jianpu2 = new byte[]{};
        // Accompaniment track length: 8 bytes for each chord member counted in jzs.
        int shenbulength = jzs*8+4+3;
        byte[] shenbulengthByte = new byte[]{(byte) (shenbulength >> 24),(byte) (shenbulength >> 16),(byte) (shenbulength >> 8),(byte) (shenbulength)};
        byte[] shenbu1 = new byte[]{};
        int totalPaishuInt = (int)totalPaishu;
        int duoshenbulength = totalPaishuInt*8+4+3;
        byte[] duoshenbulengthByte = new byte[]{(byte) (duoshenbulength >> 24),(byte) (duoshenbulength >> 16),(byte) (duoshenbulength >> 8),(byte) (duoshenbulength)};
        byte[] duoshenbu = new byte[]{};
        byte[] wanqu = new byte[]{};
        try{
            FileOutputStream out = new FileOutputStream(file);
            String str1 = "";
            out.write(str1.getBytes());
            out.write(new byte[]{});
            out.write(new byte[]{});
            out.write(new byte[]{});
            out.write(jpByte);

            //start summary
            String str2 = "";
            out.write(str2.getBytes());
            out.write(zhuansulengthByte);
            out.write(new byte[]{});
            out.write(sdByte);
            for(int i=0;i<zhuansuShizhiList.size();i++){
                int delatime;
                if(i == 0){
                    delatime = zhuansuShizhiList.get(i)[0];
                }else{
                    delatime = zhuansuShizhiList.get(i)[0]-zhuansuShizhiList.get(i-1)[0];
                }
                delatime *= jp;
                byte[] bytedata1 = new byte[]{};
                byte[] huanbaozhi = new byte[]{};
                int huanbaozhicanshu = (int)(zhuansuShizhiList.get(i)[1]*1000/speedScale);
                byte[] huanbaozhicanshuByte = new byte[]{(byte) (huanbaozhicanshu >> 16),(byte) (huanbaozhicanshu >> 8),(byte) (huanbaozhicanshu)};
                out.write(bytedata1);
                out.write(huanbaozhi);
                out.write(huanbaozhicanshuByte);
            }
            out.write(wanqu);
            //start the track of jianpu
            out.write(str2.getBytes());
            out.write(jianpulengthByte);
            if(getContext().getSharedPreferences("user",Context.MODE_PRIVATE).getString("playVoice","gangqin").equals("gangqin")){
                out.write(jianpu1);
            }else{
                out.write(jianpu2);
            }
            for(int i=0;i<midiNoteNumList.size();i++) {
                int yinfuNum = midiNoteNumList.get(i);
                yinfuNum += 69;
                byte[] bytedata1 = new byte[]{(byte) (0x00), (byte) (0x90), (byte) (yinfuNum), (byte) (0x64)};
                if(yinfuNum == 61){
                    bytedata1 = new byte[]{(byte) (0x00), (byte) (0x90), (byte) (yinfuNum), (byte) (0x00)};
                }
                //两字节VLQ编码的时值
                char delavalue = (char) (midiShizhiList.get(i) * jp);
                // Same two-byte 480-ticks-per-beat length encoding as in createMidi.
                byte[] bytedata2 = new byte[]{(byte) ((delavalue >> 7) + 128),(byte) (delavalue & 0x7f)};
                byte[] bytedata3 = new byte[]{(byte) (yinfuNum), (byte) (0x00)};
                out.write(bytedata1);out.write(bytedata2);out.write(bytedata3);
            }
            out.write(wanqu);
            //start the shenbu track
            out.write(str2.getBytes());out.write(shenbulengthByte);out.write(shenbu1);
            for(int i=0;i<midiNoteNumList1.size();i++) {
                int yinfuNum = midiNoteNumList1.get(i)[0];
                yinfuNum += 69;
                // The accompaniment uses status 0x91, the second MIDI channel, at velocity 0x48
                // (72), against the melody's 0x90 at 0x64 (100), so it plays on its own channel
                // and quieter.
                byte[] bytedata1 = new byte[]{(byte) (0x00), (byte) (0x91), (byte) (yinfuNum), (byte) (0x48) };
                if(yinfuNum==61){
                    bytedata1 = new byte[]{(byte) (0x00), (byte) (0x91), (byte) (yinfuNum), (byte) (0x00) };
                }
                out.write(bytedata1);
                for (int j = 1; j < midiNoteNumList1.get(i).length; j++) { //复音：其余音同时开始
                    byte[] bytedata11 = new byte[]{(byte) (0x00), (byte) (0x91), (byte) (midiNoteNumList1.get(i)[j]+69), (byte) (0x48) };
                    out.write(bytedata11);
                }

                //两字节VLQ编码的时值
                char delavalue = (char) (midiShizhiList1.get(i) * jp);
                byte[] bytedata2 = new byte[]{(byte) ((delavalue >> 7) + 128),(byte) (delavalue & 0x7f)};
                byte[] bytedata3 = new byte[]{(byte) yinfuNum, (byte) (0x00)};
                out.write(bytedata2);out.write(bytedata3);
                for (int j = 1; j < midiNoteNumList1.get(i).length; j++) { //复音：其余音同时结束
                    byte[] bytedata22 = new byte[]{(byte) (0x80), (byte) (0x00)};
                    byte[] bytedata33 = new byte[]{(byte) (midiNoteNumList1.get(i)[j]+69), (byte) (0x00)};
                    out.write(bytedata22);out.write(bytedata33);
                }
            }
            out.write(wanqu);
            //start the track of duoshenbu
            out.write(str2.getBytes());out.write(duoshenbulengthByte);
            out.write(duoshenbu);
            for(int i = 0; i < totalPaishuInt; i++) {
                byte[] bytedata11 = new byte[]{};
                byte[] bytedata2 = new byte[]{(byte) (0x83),(byte) (0x60)};
                byte[] bytedata3 = new byte[]{69, (byte) (0x00)};
                out.write(bytedata11);
                out.write(bytedata2);
                out.write(bytedata3);
            }
            out.write(wanqu);
            out.close();
        }
        catch(Exception e){
            Log.i("wenbo", "createBanzouMidi: Error");
            e.printStackTrace();
        }
    }

    /**
     * Starts playback: run() is posted before startTimeMillis is set, but when called on the
     * handler's thread the post cannot run before this method returns, so run sees the new start
     * time; position should be -1 first, as initJiezouLianxi leaves it.
     */
    public void play(){
        handler.post(this);
        startTimeMillis = SystemClock.uptimeMillis();
    }
    /**
     * When true, handler messages 1 to 3 click the same button a second time after ending a run.
     */
    private boolean loopExercise = false; //循环练习
    public void setLoopExercise(boolean loopExercise){
        this.loopExercise=loopExercise;
    }
    /**
     * Loads this score's practice counts into the fields and text views, matching by title when
     * yuepuId is 0 and by id otherwise; with no row, recordId becomes -1 and the views are
     * blanked.
     */
    public void queryLianxiRecrodTable(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor;
        if(yuepuId == 0) {
            cursor = db.rawQuery("select * from LianxiRecordTable where title = ?", new String[]{title});
        }else{
            cursor = db.rawQuery("select * from LianxiRecordTable where yuepuId = ?", new String[]{String.valueOf(yuepuId)});
        }
        if (cursor.moveToFirst()) {
            recordId = cursor.getInt(cursor.getColumnIndex(""));
            rightTimes = cursor.getInt(cursor.getColumnIndex("rightTimes"));
            totalTimes = cursor.getInt(cursor.getColumnIndex("totalTimes"));
            playTimes = cursor.getInt(cursor.getColumnIndex("playTimes"));
            rightTimes_TextView.setText("" + rightTimes + "/" + totalTimes);
            playTimes_TextView.setText("" + playTimes);
        } else {
            recordId = -1;
            rightTimes_TextView.setText("");
            playTimes_TextView.setText("");
        }
        cursor.close();
    }
    /**
     * Saves the counters: updates the row recordId points to, or inserts one when it is -1, so
     * queryLianxiRecrodTable has to run first to set recordId.
     */
    public void modifyLianxiRecordTable() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("", yuepuId);
        values.put("title", title);
        values.put("rightTimes", rightTimes);
        values.put("totalTimes", totalTimes);
        values.put("playTimes", playTimes);
        if(recordId >= 0){
            db.update("LianxiRecordTable", values, "",new String[]{String.valueOf(recordId)});
        }else {
            db.insert("LianxiRecordTable", null, values);
        }
        // Scores with a positive id also get the session start uptime written as lianxiTimeStamp
        // through a second update.
        if(yuepuId > 0){
            ContentValues values2 = new ContentValues();
            values2.put("lianxiTimeStamp", startTimeMillis);
            db.update("", values2, "",new String[]{String.valueOf(yuepuId)});
        }
    }
    /**
     * Uploads the result on a new thread as an HTTP POST of form-encoded fields; it is skipped in
     * section practice and when no nickname is stored, and failures are only logged.
     */
    private void addToLianxiRecord(String lianxiMode){
        if(qujianLianxiFlag){
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
                String imei = sp.getString("imei",null);
                String nickname = sp.getString("nickname",null);
                // Displayed speed is the score speed times speedScale, truncated, e.g. 90 × 0.8 =
                // 72.
                int displaySpeed = (int) (yuequ.getSpeed()*speedScale);
                if(nickname != null){
                    HttpURLConnection conn = null;
                    try{
                        URL url = new URL(serverUrl+"addToLianxiRecord");
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(8000);
                        conn.setReadTimeout(8000);
                        DataOutputStream os =  new DataOutputStream(conn.getOutputStream());
                        String parameter = ""+yuepuId+"&title="+ URLEncoder.encode(title,"UTF-8")
                                +"&imei="+imei+"&nickname="+URLEncoder.encode(nickname,"UTF-8")
                                +"&zhunquedu="+URLEncoder.encode(zhunqueduString,"UTF-8")+"&speed="+displaySpeed+"&lianxiMode="+URLEncoder.encode(lianxiMode,"UTF-8");
                        os.writeBytes(parameter);
                        // Opening the response stream sends the request body and waits for the
                        // server's reply within the 8-second read timeout.
                        conn.getInputStream();
                    }catch (Exception e){
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Log.i(TAG, ""+sw.toString());
                    } finally {
                        if(conn!=null){
                            conn.disconnect();
                        }
                    }
                }
            }
        });
        thread.start();
    }
    /**
     * Playback step posted by play(): each call highlights note position and schedules the next at
     * startTimeMillis + leijiShizhiList.get(position)/speedScale, e.g. an end time of 750 ms at
     * scale 0.5 fires 1500 ms after start. After the last note, a melody-only run counts one play
     * and message 3 clicks button2.
     */
    @Override
    public void run() {
        if(!isPlaying){
            return;
        }
        starNum++;
        position++;

        if(position==yinfuNoteNumList.size()){
            starNum--;
            if(yuepuOutput_banzou.size() == 0){
                playTimes++;
                modifyLianxiRecordTable();
                queryLianxiRecrodTable();
            }
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        }else{
            // Same row-start rule as the practice modes, but notes on the last row never trigger a
            // scroll.
            if(position < yinfuNoteNumList.size()-1 && position > 0){
                int column = yinfuNoteNumList.get(position)[1];
                if((column == 0 || (column == 1 && yinfuNoteNumList.get(position-1)[1] != 0))
                        && yinfuNoteNumList.get(position)[2] < mhzdzfs.size()-1){
                    scrollOneLine();
                }
            }
            invalidate();
            long nextNoteTime = (long)(startTimeMillis + leijiShizhiList.get(position)/speedScale);
            handler.postAtTime(this,nextNoteTime);
        }
    }

    //自由练习结束后，在多个时间偏移下对齐录到的音高，取正确数最多的结果
    private void rebuildBestAlignment(){
        // Nothing was recorded, so laYinfuList stays empty and no score message is sent.
        if(laYinfuUptimeList.size() == 0){
            return;
        }
        // Makes each uptime relative to the first metronome click: start 10000, delay 40 and a
        // reading at 10600 give 560 ms.
        for(int i=0;i<laYinfuUptimeList.size();i++){
            laYinfuUptimeList.set(i,laYinfuUptimeList.get(i)-startTimeMillis-delayTimeMillis);
        }

        int bestTimeOffset = 0;
        int maxRightNum = 0;
        // Tries shifting the recording earlier by 0, 50, up to 350 ms; a shift that would push the
        // first reading below zero ends the search, and ties keep the smaller shift because only a
        // strictly higher count replaces the best.
        for(int i=0;i<8;i++){
            if(laYinfuUptimeList.get(0)-i*50<0){
                break;
            }
            laYinfuList.clear();
            long leijiShizhi = 0;
            long leijiShizhi1 = 0;
            // leijiShizhi is the current note's end and leijiShizhi1 its start, both in ms divided
            // by speedScale; rests only advance these sums. zhuyinShizhiList and yinfuNoteNumList
            // are read with the same index.
            for (int j = 0; j < zhuyinShizhiList.size(); j++) {
                leijiShizhi += zhuyinShizhiList.get(j).paishu * zhuyinShizhiList.get(j).yipaiMills/speedScale;
                if(yinfuNoteNumList.get(j)[0] == -8){
                    if(j > 0){
                        leijiShizhi1 += zhuyinShizhiList.get(j-1).paishu * zhuyinShizhiList.get(j-1).yipaiMills/speedScale;
                    }
                    continue;
                }
                // The first note is added once for every matching reading that began before its
                // end.
                if(j == 0){
                    for(int k=0;k<laYinfuUptimeList.size();k++){
                        if(laYinfuUptimeList.get(k)-i*50>leijiShizhi){
                            for(int m=0;m<k;m++){
                                if(laYinfuListWithoutRepeate.get(m) == yinfuNoteNumList.get(0)[0]){
                                    laYinfuList.add(newyinfuList.get(0));
                                }
                            }

                            break;
                        }
                    }
                }else{
                    leijiShizhi1 += zhuyinShizhiList.get(j-1).paishu * zhuyinShizhiList.get(j-1).yipaiMills/speedScale;
                    // firstInd is the last reading that began at or before the note's start, which
                    // may still be sounding; if no reading began after the start it stays 0 and
                    // the search begins at the first reading.
                    int firstInd = 0;
                    for(int k=0;k<laYinfuUptimeList.size();k++){
                        if(laYinfuUptimeList.get(k)-i*50 <= leijiShizhi1){
                            continue;
                        }else{
                            firstInd = k>0?k-1:0;
                            break;
                        }
                    }
                    // lastInd is the first reading that began after the note's end, exclusive, or
                    // the list size when none did; with 500-ms notes and readings at 100, 480 and
                    // 1200 ms, note 1 (500 to 1000) searches index 1 only and finds the held
                    // 480-ms reading.
                    int lastInd = 0;
                    for(int k=0;k<laYinfuUptimeList.size();k++){
                        if(laYinfuUptimeList.get(k)-i*50>leijiShizhi){
                            lastInd = k;
                            break;
                        }
                        lastInd =k== laYinfuUptimeList.size()-1? laYinfuUptimeList.size():lastInd;
                    }
                    // A matching pitch in the window marks the score note right; otherwise the
                    // window's last reading becomes a red note with the sung degree, and an empty
                    // window adds nothing.
                    for (int n=firstInd;n<lastInd;n++){
                        if(laYinfuListWithoutRepeate.get(n) == yinfuNoteNumList.get(j)[0]){
                            laYinfuList.add(newyinfuList.get(j));
                            break;
                        }else if(n==lastInd-1){
                            String noteString = noteStrings[(laYinfuListWithoutRepeate.get(n) + 69) % 12];
                            String yingao = "";
                            int octave = (int)Math.floor((laYinfuListWithoutRepeate.get(n)-fazhi)/12d);
                            switch(octave){
                                case -1:
                                    yingao = ".";
                                    break;
                                case 1:
                                    yingao = "^";
                                    break;
                                case 2:
                                    yingao = "^^";
                                    break;
                            }
                            Yinfu yinfu = newyinfuList.get(j);
                            Yinfu lacuoNoteBest = new Yinfu(noteString, yingao, yinfu.noteNum, yinfu.x, yinfu.y, yinfu.dis);
                            lacuoNoteBest.right = false;
                            laYinfuList.add(lacuoNoteBest);
                        }
                    }
                }

            }
            int rightNum = 0;
            for (int k = 0; k < laYinfuList.size(); k++) {
                if (laYinfuList.get(k).right) {
                    rightNum++;
                }
            }
            if(rightNum > maxRightNum){
                bestTimeOffset = i;
                maxRightNum = rightNum;
            }
        }
        // Rebuilds laYinfuList once more with the best shift so the displayed result matches the
        // best count.
        laYinfuList.clear();
        long leijiShizhi = 0;
        long leijiShizhi1 = 0;
        for (int j = 0; j < zhuyinShizhiList.size(); j++) {
            leijiShizhi += zhuyinShizhiList.get(j).paishu * zhuyinShizhiList.get(j).yipaiMills/speedScale;
            if(yinfuNoteNumList.get(j)[0] == -8){
                if(j > 0){
                    leijiShizhi1 += zhuyinShizhiList.get(j-1).paishu * zhuyinShizhiList.get(j-1).yipaiMills/speedScale;
                }
                continue;
            }
            if(j == 0){
                for(int k=0;k<laYinfuUptimeList.size();k++){
                    if(laYinfuUptimeList.get(k)-bestTimeOffset*50>leijiShizhi){
                        for(int m=0;m<k;m++){
                            if(laYinfuListWithoutRepeate.get(m) == yinfuNoteNumList.get(0)[0]){
                                laYinfuList.add(newyinfuList.get(0));
                            }
                        }
                        break;
                    }
                }
            }else{
                leijiShizhi1 += zhuyinShizhiList.get(j-1).paishu * zhuyinShizhiList.get(j-1).yipaiMills/speedScale;
                int firstInd = 0;
                for(int k=0;k<laYinfuUptimeList.size();k++){
                    if(laYinfuUptimeList.get(k)-bestTimeOffset*50 <= leijiShizhi1){
                        continue;
                    }else{
                        firstInd = k>0?k-1:0;
                        break;
                    }
                }
                int lastInd = 0;
                for(int k=0;k<laYinfuUptimeList.size();k++){
                    if(laYinfuUptimeList.get(k)-bestTimeOffset*50>leijiShizhi){
                        lastInd = k;
                        break;
                    }
                    lastInd =k== laYinfuUptimeList.size()-1? laYinfuUptimeList.size():lastInd;
                }
                for (int n=firstInd;n<lastInd;n++){
                    if(laYinfuListWithoutRepeate.get(n) == yinfuNoteNumList.get(j)[0]){
                        laYinfuList.add(newyinfuList.get(j));
                        break;
                    }else if(n==lastInd-1){
                        String noteString = noteStrings[(laYinfuListWithoutRepeate.get(n) + 69) % 12];
                        String yingao = "";
                        int octave = (int)Math.floor((laYinfuListWithoutRepeate.get(n)-fazhi)/12d);
                        switch(octave){
                            case -1:
                                yingao = ".";
                                break;
                            case 1:
                                yingao = "^";
                                break;
                            case 2:
                                yingao = "^^";
                                break;
                        }
                        Yinfu yinfu = newyinfuList.get(j);
                        Yinfu lacuoNoteBest = new Yinfu(noteString, yingao, yinfu.noteNum, yinfu.x, yinfu.y, yinfu.dis);
                        lacuoNoteBest.right = false;
                        laYinfuList.add(lacuoNoteBest);
                    }
                }
            }
        }
        // Message 4 scores and stores the result on the handler thread.
        final Message message = new Message();
        message.what = 4;
        handler.sendMessage(message);
    }
    private void runAnalysisInBackground(){
        for (int i = 0; i < laYinfuListWithoutRepeate.size(); i++) {
            Log.i(TAG, ""+String.valueOf(laYinfuListWithoutRepeate.get(i)));
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                collectMatchingSegments(yinfuListWithoutRepeate,laYinfuListWithoutRepeate);
                //把匹配音符之后相同音高或休止符的谱面音符也加入
                for (int i = 0; i < laYinfuList.size(); i++) {
                    for(int j=0;j<newyinfuList.size();j++){
                        if(laYinfuList.get(i) == newyinfuList.get(j)){
                            while(true){
                                j++;
                                if(j >= newyinfuList.size() || (newyinfuList.get(j).noteNum != laYinfuList.get(i).noteNum && newyinfuList.get(j).noteNum != -8)){
                                    break;
                                }
                                if(newyinfuList.get(j).noteNum == laYinfuList.get(i).noteNum){
                                    laYinfuList.add(newyinfuList.get(j));
                                }
                            }
                            break;
                        }
                    }
                }
                Message message = new Message();
                message.what = 4;
                handler.sendMessage(message);
            }
        });
        t.start();
    }
    private void collectMatchingSegments(List<Yinfu> newyinfuList1, List<Integer> laYinfuListWithoutRepeate1){
        //从laYinfuListWithoutRepeate1找出和曲谱newyinfu连续匹配最长的片段yinfu
        int maxMatchedItemNum = 0;
        int firstMatchedIndForNewyinfu = 0; //匹配片段在newyinfuList1中的开头
        int firstMatchedItemIndInLayinfu = 0;
        int lastMatchedItemInLayinfu = 0;
        for (int i = 0; i < newyinfuList1.size(); i++) {
            int matchedNum = 0;
            int firstIndInLayinfu = -1;
            int currentIndInLayinfu = 0;
            for (int j = i; j < newyinfuList1.size(); j++) {
                while (currentIndInLayinfu < laYinfuListWithoutRepeate1.size()){
                    if (laYinfuListWithoutRepeate1.get(currentIndInLayinfu) == newyinfuList1.get(j).noteNum){
                        if(firstIndInLayinfu == -1){
                            firstIndInLayinfu = currentIndInLayinfu;
                        }
                        if(currentIndInLayinfu > lastMatchedItemInLayinfu){
                            lastMatchedItemInLayinfu = currentIndInLayinfu;
                        }
                        currentIndInLayinfu++;
                        matchedNum++;
                        break;
                    }
                    currentIndInLayinfu++;
                    if(firstIndInLayinfu > -1){ //控制搜索范围在前次匹配位置lastMatchedItemInLayinfu的后面不超过4个
                        if(currentIndInLayinfu-4 == lastMatchedItemInLayinfu){
                            break;
                        }
                    }
                }
                if(currentIndInLayinfu == laYinfuListWithoutRepeate1.size() || currentIndInLayinfu-4 == lastMatchedItemInLayinfu){
                    break;
                }
            }
            if(matchedNum > maxMatchedItemNum){
                maxMatchedItemNum = matchedNum;
                firstMatchedIndForNewyinfu = i;
                firstMatchedItemIndInLayinfu = firstIndInLayinfu;
            }
        }
        if(maxMatchedItemNum == 0){
            return;
        }else{
            for(int i=0;i<maxMatchedItemNum;i++){
                laYinfuList.add(newyinfuList1.get(firstMatchedIndForNewyinfu+i));
            }
            //剩余的未匹配音符分成两边递交递归函数
            List<Yinfu> newyinfuList1_forward = new ArrayList<>(firstMatchedIndForNewyinfu);
            for(int i=0;i<firstMatchedIndForNewyinfu;i++){
                newyinfuList1_forward.add(newyinfuList1.get(i));
            }
            List<Integer> laYinfuListWithoutRepeate1_forward = new ArrayList<>(firstMatchedItemIndInLayinfu);
            for(int i=0;i<firstMatchedItemIndInLayinfu;i++){
                laYinfuListWithoutRepeate1_forward.add(laYinfuListWithoutRepeate1.get(i));
            }
            List<Yinfu> newyinfuList1_backward = new ArrayList<>(newyinfuList1.size()-firstMatchedIndForNewyinfu-maxMatchedItemNum);
            for(int i=0;i<newyinfuList1.size()-firstMatchedIndForNewyinfu-maxMatchedItemNum;i++){
                newyinfuList1_backward.add(newyinfuList1.get(firstMatchedIndForNewyinfu+maxMatchedItemNum+i));
            }
            List<Integer> laYinfuListWithoutRepeate1_backward = new ArrayList<>(laYinfuListWithoutRepeate1.size()-firstMatchedItemIndInLayinfu-maxMatchedItemNum);
            for(int i=0;i<laYinfuListWithoutRepeate1.size()-firstMatchedItemIndInLayinfu-maxMatchedItemNum;i++){
                laYinfuListWithoutRepeate1_backward.add(laYinfuListWithoutRepeate1.get(firstMatchedItemIndInLayinfu+maxMatchedItemNum+i));
            }
            collectMatchingSegments(newyinfuList1_forward,laYinfuListWithoutRepeate1_forward);
            collectMatchingSegments(newyinfuList1_backward,laYinfuListWithoutRepeate1_backward);
        }
    }

    /**
     * Animates the ScrollView back to the top over 500 ms, slowing toward the end.
     */
    public void scrollToTop(){
        ValueAnimator valueAnimator = ValueAnimator.ofInt(scrollView.getScrollY(), 0);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollView.scrollTo(0, (int)animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }
    private void scrollOneLine(){
        // Arguments evaluate left to right: hangshu++ uses the old row for the start and the
        // incremented one for the end, e.g. 2 gives 600 → 900 px over 1.5 s.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(hangshu++ *HANGGAO, hangshu *HANGGAO);
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollView.scrollTo(0, (int)animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }
    /**
     * Red note for the latest wrong reading in note-by-note mode; cleared when a note is matched
     * or a session resets.
     */
    private Yinfu lacuoYinfu;
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws in layers: title at y 100, key/metre and author at y 250, the score tokens, the
        // sung or wrong notes 130 px below their rows, then translucent highlights over the first
        // starNum notes.
        super.onDraw(canvas);
        //绘制主标题
        canvas.drawText(title, specSizeWidth/2, 100, paintTitle);
        //绘制曲调、拍号信息
        canvas.drawText(dpsInfo, 0, 250, paintQudiao);
        if(creater!=null) {
            //绘制作者
            canvas.drawText("" + creater, specSizeWidth, 250, paintCreater);
        }

        // Row wrapping mirrors setYuepu's position pass so stored columns and rows line up with
        // what is drawn here.
        int singleWidth = specSizeWidth/mhzdzfs.get(0);
        xiaojieshu = 1;
        String previousArcType = "";
        int column = 0;
        int hang = 0;
        float arcPaintBeginX = 0, arcPaintBeginY = 0;
        int arcHigh = 0;
        for(int i=0;i<yuepuOutput.size();i++){
            if(column == mhzdzfs.get(hang)){
                hang++;
                singleWidth = specSizeWidth/mhzdzfs.get(hang);
                column=0;
            }
            // Token x is column × slot width and y its row baseline, e.g. column 3 of row 1 with
            // 45-px slots is drawn at (135, 750).
            int paintX = column*singleWidth;
            int paintY = PIANYI_Y + HANGGAO*hang;
            String[] musicArray = yuepuOutput.get(i);
            column++;
            drawYuepu.drawYinfu(canvas,musicArray,paintX,paintY,singleWidth);
            int underlineNum;
            // Each slash draws one more underline 10 px lower; underlineNum pushes a low octave
            // dot below them.
            switch (musicArray[2]){
                case "/":
                    //绘制减时线
                    canvas.drawLine(paintX, paintY + 10, paintX + singleWidth, paintY + 10, paint1);
                    underlineNum = 1;
                    break;
                case "//":
                    canvas.drawLine(paintX, paintY + 10, paintX + singleWidth, paintY + 10, paint1);
                    canvas.drawLine(paintX, paintY + 20, paintX + singleWidth, paintY + 20, paint1);
                    underlineNum = 2;
                    break;
                case "///":
                    canvas.drawLine(paintX, paintY + 10, paintX + singleWidth, paintY + 10, paint1);
                    canvas.drawLine(paintX, paintY + 20, paintX + singleWidth, paintY + 20, paint1);
                    canvas.drawLine(paintX, paintY + 30, paintX + singleWidth, paintY + 30, paint1);
                    underlineNum = 3;
                    break;
                default:
                    underlineNum = 0;
            }
            int xiaojieSpaceFlag = 0;
            // Octave dots: a low dot below the underlines, one or two dots 60 and 75 px above;
            // xiaojieSpaceFlag keeps the high-dot count so ornaments are raised 13 px per dot.
            if(!musicArray[3].contains("yy")){
                //绘制高低音点
                switch (musicArray[1]){
                        case ".":
                            canvas.drawCircle(singleWidth / 2 + paintX + 1, paintY + 15 + underlineNum * 10, 6, paint1);
                            break;
                        case "^":
                            xiaojieSpaceFlag = 1;
                            canvas.drawCircle(singleWidth / 2 + paintX + 1, paintY - 60, 6, paint1);
                            break;
                        case "^^":
                            xiaojieSpaceFlag = 2;
                            canvas.drawCircle(singleWidth / 2 + paintX + 1, paintY - 60, 6, paint1);
                            canvas.drawCircle(singleWidth / 2 + paintX + 1, paintY - 60 - 15, 6, paint1);
                            break;
                    }
                }
            // With bar numbers on, numbers go above the first token, the first slot of a row after
            // a bar line, and after mid-row bar lines; slurs and ornaments are drawn only when bar
            // numbers are off.
            if(xiaojieDisplayOnOff){
                if(i==0){
                    canvas.drawText(String.valueOf(xiaojieshu++),paintX+10,paintY-75,paintXiaojieshu);
                }else if(column==1 && xiaojieLineList.contains(yuepuOutput.get(i-1)[0])){
                    canvas.drawText(String.valueOf(xiaojieshu++),paintX+10,paintY-75,paintXiaojieshu);
                }else if(column!=mhzdzfs.get(hang) && i<yuepuOutput.size()-1 && xiaojieLineList.contains(musicArray[0])){
                    canvas.drawText(String.valueOf(xiaojieshu++),paintX+singleWidth/2+10,paintY-75,paintXiaojieshu);
                }
            }else{
                if(musicArray[4].equals("arcs")){
                    // Slur height: scans to the slur's end, raising it to 15 for a note with one
                    // high dot and to 25 for two high dots or a certain field-3 value, stopping
                    // early at 25.
                    for(int j=i;j<yuepuOutput.size() && arcHigh!=25;j++){
                        switch (yuepuOutput.get(j)[1]){
                            case "^":
                                arcHigh = 15;
                                break;
                            case "^^":
                                arcHigh = 25;
                                break;
                        }
                        if(yuepuOutput.get(j)[3].equals("")){
                            arcHigh = 25;
                        }
                        if(yuepuOutput.get(j)[4].equals("arce")){
                            break;
                        }
                    }
                    previousArcType = "arcs";
                }
                if(musicArray[4].equals("arcs")){
                    arcPaintBeginX = paintX+singleWidth/2;
                    arcPaintBeginY = paintY - 75 - arcHigh;
                }
                if(musicArray[4].equals("arce")){
                    int arcEndX = paintX+singleWidth/2;
                    float arcEndY = paintY-55-arcHigh;
                    // On one row the end sits exactly 20 px below the start (55 against 75 above
                    // the baseline), so only a later row exceeds 20; then a quarter arc runs from
                    // the start to the right edge and a second, mirrored about x = 0, rises from
                    // the left edge to the end.
                    if(arcEndY-arcPaintBeginY>20){
                        //连线跨行时分两段绘制
                        canvas.drawArc(new RectF(arcPaintBeginX,arcPaintBeginY,specSizeWidth+(specSizeWidth-arcPaintBeginX),arcPaintBeginY+20),-180,90,false,strokePaint);
                        arcPaintBeginX = -arcEndX;
                        canvas.drawArc(new RectF(arcPaintBeginX,arcEndY-20,arcEndX,arcEndY),-90,90,false,strokePaint);
                    }else{
                        canvas.drawArc(new RectF(arcPaintBeginX,arcPaintBeginY,arcEndX,arcEndY),-180,180,false,strokePaint);
                    }
                }
                int paihaoPaintY;
                if(previousArcType.equals("arcs")){
                    paihaoPaintY = paintY - 20 - arcHigh;
                }else{
                    paihaoPaintY = paintY - xiaojieSpaceFlag * 13;
                }
                // Field 5 and field 6 marks are drawn above the note at paihaoPaintY - 60,
                // stacking 30 px higher when both appear; some field-6 values are drawn as a small
                // arc with a dot or a zigzag path instead of text.
                if(musicArray[6].equals("")){
                    canvas.drawText(musicArray[5], paintX + singleWidth / 2, paihaoPaintY-60,paint3);
                    canvas.drawText(musicArray[6],paintX+singleWidth,paihaoPaintY, changongPaint);
                }else if(musicArray[6].equals("")){
                    canvas.drawText(musicArray[6],paintX + singleWidth /2,paihaoPaintY-60,paint3);
                    canvas.drawText(musicArray[5],paintX + singleWidth /2,paihaoPaintY-30-60,paint3);
                }else{
                    if(!musicArray[5].equals("")){
                        canvas.drawText(musicArray[5],paintX + singleWidth /2,paihaoPaintY-60,paint3);
                        paihaoPaintY = paihaoPaintY-30;
                    }
                    if(musicArray[6].equals("")){
                        int arcMiddleX = paintX+singleWidth/2;
                        int arcMiddleY = paihaoPaintY-60;
                        canvas.drawArc(new RectF(arcMiddleX-15,arcMiddleY-15,arcMiddleX+15,arcMiddleY+15),-180,180,false,strokePaint);
                        canvas.drawCircle(arcMiddleX,arcMiddleY-3,3,paint1);
                    }else if(musicArray[6].equals("")){
                        int arcMiddleX = paintX+singleWidth/2;
                        int arcMiddleY = paihaoPaintY-60;
                        Path path = new Path();
                        path.moveTo(arcMiddleX-15,arcMiddleY-5);
                        path.lineTo(arcMiddleX-9,arcMiddleY-20);
                        path.lineTo(arcMiddleX-3,arcMiddleY-5);
                        path.lineTo(arcMiddleX+3,arcMiddleY-20);
                        path.lineTo(arcMiddleX+9,arcMiddleY-5);
                        path.lineTo(arcMiddleX+15,arcMiddleY-15);
                        canvas.drawPath(path,strokePaint);
                    }else if (musicArray[6].equals("")){
                        // Text size goes to 45 only for this mark and back to 35 so later tokens
                        // keep the normal size.
                        paint3.setTextSize(45);
                        canvas.drawText(musicArray[6],paintX + singleWidth /2,paihaoPaintY-60,paint3);
                        paint3.setTextSize(35);
                    }else {
                        canvas.drawText(musicArray[6],paintX + singleWidth /2,paihaoPaintY-60,paint3);
                    }
                }
                // At a slur end, later tokens return to the normal ornament height and the next
                // slur's scan starts again from zero.
                if(yuepuOutput.get(i)[4].equals("arce")){
                    previousArcType = "arce";
                    arcHigh = 0;
                }
            }
        }

        //绘制唱准的音符或者错误的音符
        for(int i=0;i<laYinfuList.size();i++){
            Yinfu yinfu = laYinfuList.get(i);
            int paintX = yinfu.x;
            // Results sit 130 px below their row baseline, under the printed score.
            int paintY = yinfu.y*HANGGAO + PIANYI_Y+130;
            int singleWidth1 = yinfu.dis;
            //唱错音符:红色音符
            String resultString;
            if(!yinfu.right){
                paint2.setColor(0xaaff0000);
                paint3.setColor(0xaaff0000);
            }
            if(yinfu.yinming.length()==2){
                if(yinfu.yinming.charAt(0)=='#'){
                    resultString = "";
                }else{
                    resultString = "";
                }
                canvas.drawText(resultString,paintX*singleWidth1+singleWidth1/2-15,paintY-40,paint3);
                canvas.drawText(String.valueOf(yinfu.yinming.charAt(1)),paintX*singleWidth1+singleWidth1/2,paintY,paint2);
            }else{
                canvas.drawText(yinfu.yinming,paintX*singleWidth1+singleWidth1/2,paintY,paint2);
            }
            //绘制音阶.点
            switch(yinfu.yingao){
                case ".":
                    canvas.drawCircle(paintX*singleWidth1+singleWidth1/2+1,paintY+15,6,paint2);
                    break;
                case "^^":
                    canvas.drawCircle(paintX*singleWidth1+singleWidth1/2+1,paintY-65-15,6,paint2);
                    canvas.drawCircle(paintX*singleWidth1+singleWidth1/2+1,paintY-65,6,paint2);
                    break;
                case "^":
                    canvas.drawCircle(paintX*singleWidth1+singleWidth1/2+1,paintY-65,6,paint2);
                    break;
            }
            //恢复音名颜色，否则后续音符将默认为错音符颜色
            if(!yinfu.right){
                paint2.setColor(0xaa000000);
                paint3.setColor(0xaa000000);
            }
        }

        // The pending wrong note is drawn the same way, on top of the stored results.
        if(lacuoYinfu != null){
            int paintX = lacuoYinfu.x;
            int paintY = lacuoYinfu.y*HANGGAO + PIANYI_Y+130;
            int singleWidth1 = lacuoYinfu.dis;
            //唱错音符:红色音符
            String resultString;
            if(!lacuoYinfu.right){
                paint2.setColor(0xaaff0000);
                paint3.setColor(0xaaff0000);
            }
            if(lacuoYinfu.yinming.length()==2){
                if(lacuoYinfu.yinming.charAt(0)=='#'){
                    resultString = "";
                }else{
                    resultString = "";
                }
                canvas.drawText(resultString,paintX*singleWidth1+singleWidth1/2-15,paintY-40,paint3);
                canvas.drawText(String.valueOf(lacuoYinfu.yinming.charAt(1)),paintX*singleWidth1+singleWidth1/2,paintY,paint2);
            }else{
                canvas.drawText(lacuoYinfu.yinming,paintX*singleWidth1+singleWidth1/2,paintY,paint2);
            }
            //绘制音阶.点
            switch(lacuoYinfu.yingao){
                case ".":
                    canvas.drawCircle(paintX*singleWidth1+singleWidth1/2+1,paintY+15,6,paint2);
                    break;
                case "^^":
                    canvas.drawCircle(paintX*singleWidth1+singleWidth1/2+1,paintY-65-15,6,paint2);
                    canvas.drawCircle(paintX*singleWidth1+singleWidth1/2+1,paintY-65,6,paint2);
                    break;
                case "^":
                    canvas.drawCircle(paintX*singleWidth1+singleWidth1/2+1,paintY-65,6,paint2);
                    break;
            }
            //恢复音名颜色，否则后续音符将默认为错音符颜色
            if(!lacuoYinfu.right){
                paint2.setColor(0xaa000000);
                paint3.setColor(0xaa000000);
            }

        }

        //为已走过的音符绘制背景，1、2、3分别为每个音符的行内位置、行号和宽度
        for (int i=0;i<starNum;i++) {
            int paintX = yinfuNoteNumList.get(i)[1];
            int paintY = yinfuNoteNumList.get(i)[2]*HANGGAO + PIANYI_Y;
            int singleWidth1= yinfuNoteNumList.get(i)[3];
            // The highlight spans from 65 px above to 20 px below the baseline across the note's
            // slot.
            canvas.drawRect(paintX*singleWidth1, paintY-65, (paintX+1)*singleWidth1, paintY+20,highlightPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's measure spec and replaces the screen width, while the height
        // is always canvasHeight, so the ScrollView gets the whole score height whatever the
        // height spec says.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        specSizeWidth = widthSize;
        setMeasuredDimension(widthSize, canvasHeight);
    }
}
