/*
 * Lets a user build an accompaniment score in a CreateBanzouView, play it back as a MIDI file and
 * post it to a server. Note keys go through clickYinming into addHexuanAiInput, which collects the
 * notes of one group in aiInput. setAiYuepu turns that group into up to six rhythm candidates on
 * the AiButton row, and addHexuanAiInput also keeps the current group and earlier ones in nine
 * chord slots on the AiBanzouButton row. Tapping a candidate in clickYinfu hands its rows to the
 * view and clears aiInput, so the next key starts a new group. Key, time signature, title and
 * speed come from a reusable dialog view. The save item posts the score on a background thread,
 * whose reply comes back to the main thread through the handler as a toast.
 */
package wwb.xuanqu.singleversion.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.AiBanzouButton;
import wwb.xuanqu.singleversion.AiButton;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.Yuequ;
import wwb.xuanqu.singleversion.tools.MyDatabaseHelper;
import wwb.xuanqu.singleversion.views.CreateBanzouView;

/**
 * clickYinfu takes a View and switches on its id, so note, time-value, candidate, editing and
 * playback keys all share that one dispatcher; menu items go through onOptionsItemSelected
 * instead.
 */
public class CreateBanzouActivity extends AppCompatActivity {
    private static final String TAG = "wenbo";
    private CreateBanzouView createBanzouView;
    private AiBanzouButton aiHexuanButton1, aiHexuanButton2, aiHexuanButton3, aiHexuanButton4, aiHexuanButton5, aiHexuanButton6, aiHexuanButton7, aiHexuanButton8, aiHexuanButton9;
    private AiButton aiButton1, aiButton2, aiButton3, aiButton4, aiButton5, aiButton6;
    /**
     * Notes of the chord group now shown in slot 1. When it is empty, addHexuanAiInput treats the
     * next note as the start of a new group and shifts the slots. Only a tap on slot 1's button
     * clears it.
     */
    private List<String[]> aiHexuanInput = new ArrayList<>();
    /**
     * Nine chord slots, newest in 1 and oldest in 9. A shift copies row references, not arrays, so
     * slots share String[] rows with each other and with aiInput, and an in-place edit of a row
     * shows in every list that holds it.
     */
    private List<String[]> aiHexuanYuepu1 = new ArrayList<>();
    private List<String[]> aiHexuanYuepu2 = new ArrayList<>();
    private List<String[]> aiHexuanYuepu3 = new ArrayList<>();
    private List<String[]> aiHexuanYuepu4 = new ArrayList<>();
    private List<String[]> aiHexuanYuepu5 = new ArrayList<>();
    private List<String[]> aiHexuanYuepu6 = new ArrayList<>();
    private List<String[]> aiHexuanYuepu7 = new ArrayList<>();
    private List<String[]> aiHexuanYuepu8 = new ArrayList<>();
    private List<String[]> aiHexuanYuepu9 = new ArrayList<>();
    /**
     * Notes entered since the last candidate or slot tap, one row {note, octave mark, time mark}
     * per key press; any candidate or slot tap in clickYinfu clears it.
     */
    private List<String[]> aiInput = new ArrayList<>();
    /**
     * Rhythm candidates rebuilt from aiInput by setAiYuepu. Each row has seven strings: note,
     * octave mark, time-value marks, then tag fields such as "8t", "arcs"/"arce" and "3" that only
     * some candidates fill.
     */
    private List<String[]> aiYuepu1 = new ArrayList<>();
    private List<String[]> aiYuepu2 = new ArrayList<>();
    private List<String[]> aiYuepu3 = new ArrayList<>();
    private List<String[]> aiYuepu4 = new ArrayList<>();
    private List<String[]> aiYuepu5 = new ArrayList<>();
    private List<String[]> aiYuepu6 = new ArrayList<>();
    private Yuequ yuequ;
    private Handler handler;
    private View inputview;
    private EditText editText_title;
    private EditText editText_speed;
    /*********************************调用系统媒体播放器相关*******************************/
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Uri myUri;
    private File midiFile;
    /******************************调用系统媒体播放器相关******************************/
    private String title, yuepu, diaohao, qudiao;
    /**
     * Starts empty, and the request carries that empty value until the time-signature spinner
     * reports a selection.
     */
    private String paihao = "";
    /**
     * Tempo in beats per minute; the edit dialog keeps any value the user enters within 30 to 200.
     */
    private Integer speed = 60;
    private int DBversion;
    private long id, saveResult;
    private String serverUrl;
    private MyDatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme stored under "themeColor" in the "user" preferences is applied before
        // setContentView so the inflated layout uses it; with no stored value AppTheme is used.
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        int currentTheme = sp.getInt("themeColor", R.style.AppTheme);
        setTheme(currentTheme);//读取保存的主题颜色
        setContentView(R.layout.activity_create_banzou);
        // The database version comes from a resource integer, so the helper is built with the same
        // version as the other screens that read that resource.
        DBversion = getResources().getInteger(R.integer.DBversion);
        serverUrl = getResources().getString(R.string.ServerUrl);
        dbHelper = new MyDatabaseHelper(CreateBanzouActivity.this, "YuepuStore.db", null, DBversion);
        dbHelper.getWritableDatabase();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        createBanzouView = findViewById(R.id.createBanzouView);
        aiHexuanButton1 = findViewById(R.id.aiHexuanBtn1);
        aiHexuanButton2 = findViewById(R.id.aiHexuanBtn2);
        aiHexuanButton3 = findViewById(R.id.aiHexuanBtn3);
        aiHexuanButton4 = findViewById(R.id.aiHexuanBtn4);
        aiHexuanButton5 = findViewById(R.id.aiHexuanBtn5);
        aiHexuanButton6 = findViewById(R.id.aiHexuanBtn6);
        aiHexuanButton7 = findViewById(R.id.aiHexuanBtn7);
        aiHexuanButton8 = findViewById(R.id.aiHexuanBtn8);
        aiHexuanButton9 = findViewById(R.id.aiHexuanBtn9);
        aiButton1 = findViewById(R.id.aiBtn1);
        aiButton2 = findViewById(R.id.aiBtn2);
        aiButton3 = findViewById(R.id.aiBtn3);
        aiButton4 = findViewById(R.id.aiBtn4);
        aiButton5 = findViewById(R.id.aiBtn5);
        aiButton6 = findViewById(R.id.aiBtn6);
        ScrollView scrollView = findViewById(R.id.scrollView);
        createBanzouView.setScrollView(scrollView);
        // Inflated once with no parent and kept for the life of the screen, so title, speed and
        // both spinners keep their values between dialog openings; the edit menu item must detach
        // it before each reuse.
        inputview = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
        editText_title = inputview.findViewById(R.id.title);
        editText_speed = inputview.findViewById(R.id.speed);
        Spinner spinner_qudiao = inputview.findViewById(R.id.spinner1);//曲调
        spinner_qudiao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the spinner label into the key code the view and server use, e.g. "降B调"
                // becomes "bB" and "C调" becomes "C". A label outside these eight cases stays as
                // its raw text. The code goes straight to the view so the score redraws in that
                // key.
                diaohao = parent.getItemAtPosition(position).toString();
                switch (diaohao) {
                    case "C调":
                        diaohao = "C";
                        break;
                    case "D调":
                        diaohao = "D";
                        break;
                    case "E调":
                        diaohao = "E";
                        break;
                    case "降E调":
                        diaohao = "bE";
                        break;
                    case "A调":
                        diaohao = "A";
                        break;
                    case "降B调":
                        diaohao = "bB";
                        break;
                    case "G调":
                        diaohao = "G";
                        break;
                    case "F调":
                        diaohao = "F";
                        break;
                }
                createBanzouView.setQudiao(diaohao);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Spinner spinner_paihao = inputview.findViewById(R.id.spinner2);//拍号
        spinner_paihao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The time-signature label is passed to the view and later to the request exactly
                // as the spinner shows it.
                paihao = parent.getItemAtPosition(position).toString();

                createBanzouView.setPaihao(paihao);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //用于修改乐谱
        yuequ = (Yuequ) getIntent().getSerializableExtra("yuequ");
        // Opening an existing Yuequ fills the dialog title, loads its score into the view and
        // selects the key spinner by index in the order C, D, bE, E, F, G, A, bB. The title field
        // that save checks is only assigned when the edit dialog is confirmed, so the prefilled
        // name reaches it once the user presses OK.
        if (yuequ != null) {
            editText_title.setText(yuequ.getName());
            yuepu = yuequ.getYuepu();
            createBanzouView.setYuepuInput(yuepu);
            switch (yuequ.getQudiao()) {
                case "C":
                    spinner_qudiao.setSelection(0, true);
                    break;
                case "D":
                    spinner_qudiao.setSelection(1, true);
                    break;
                case "bE":
                    spinner_qudiao.setSelection(2, true);
                    break;
                case "E":
                    spinner_qudiao.setSelection(3, true);
                    break;
                case "F":
                    spinner_qudiao.setSelection(4, true);
                    break;
                case "G":
                    spinner_qudiao.setSelection(5, true);
                    break;
                case "A":
                    spinner_qudiao.setSelection(6, true);
                    break;
                case "bB":
                    spinner_qudiao.setSelection(7, true);
                    break;
            }
        }
        // The MIDI file is banzou.mid in the app's files folder. Each play rewrites that file.
        String path = getExternalFilesDir(null).getPath();
        midiFile = new File(path + "/banzou.mid");
        //取得该文件的URI。
        myUri = Uri.fromFile(midiFile);
        // Created on the main thread, so it runs on the main looper. submitYuepu sends what == 1
        // messages carrying text from its worker thread, and the text is shown here, where a Toast
        // can be made.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {

                    showMsg(msg.obj.toString());
                }
            }
        };

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies the save, edit and zhuandiao items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main4, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.save:
                // Save needs a non-blank title from the edit dialog; "  " trims to "" and only a
                // toast is shown, nothing is sent.
                if (title == null || title.trim().equals("")) {
                    showMsg("乐谱标题不能为空");
                    break;
                }
                // A null diaohao means the key spinner has not reported a choice, so the value
                // falls back to qudiao.
                if (diaohao == null) {
                    diaohao = qudiao;
                }
                // The score text is pulled from the view at save time. A null score only shows a
                // toast. Otherwise submitYuepu reads title, diaohao, paihao and yuepu from these
                // fields on its own thread.
                yuepu = createBanzouView.getYuepu();
                if(yuepu==null){
                    showMsg("乐谱不能为空");
                }else {
                    submitYuepu();
                }
                break;
            case R.id.edit:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A view can have only one parent, and the dialog shown last may still hold
                // inputview, so it is removed first; setView on an attached view throws
                // IllegalStateException.
                if (inputview.getParent() != null) {
                    ((ViewGroup) (inputview.getParent())).removeView(inputview);
                }
                builder.setTitle("请输入：").setView(inputview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Title is taken even when empty; the blank check happens only on
                                // save.
                                title = editText_title.getText().toString();
                                // Empty speed text leaves both speed and the view's tempo
                                // unchanged. Otherwise the value is clamped: "250" becomes 200
                                // with a toast, "12" becomes 30 with a toast, and "90" passes
                                // through to setBpm.
                                if (!editText_speed.getText().toString().equals("")) {
                                    try {
                                        speed = Integer.parseInt(editText_speed.getText().toString());
                                    } catch (NumberFormatException e) {
                                        // The field takes digits only, so this is a number past an
                                        // int's range, clamped below like any speed over 200.
                                        speed = Integer.MAX_VALUE;
                                    }
                                    if (speed > 200) {
                                        speed = 200;
                                        showMsg("速度最大值为200");
                                    } else if (speed < 30) {
                                        speed = 30;
                                        showMsg("速度最小值为30");
                                    }
                                    createBanzouView.setBpm(speed);
                                }
                            }
                        }).setNegativeButton("取消", null).create();
                builder.show();
                break;
            // Home closes the screen and returns true at once; every other item breaks out and
            // returns super's result.
            case android.R.id.home:
                finish();
                return true;
            // Each zhuandiao item passes a key code to the view only; the spinner and diaohao,
            // which is what gets submitted, stay as they were.
            case R.id.zhuandiao_C:
                createBanzouView.setZhuandiao("C");
                break;
            case R.id.zhuandiao_D:
                createBanzouView.setZhuandiao("D");
                break;
            case R.id.zhuandiao_bB:
                createBanzouView.setZhuandiao("bB");
                break;
            case R.id.zhuandiao_G:
                createBanzouView.setZhuandiao("G");
                break;
            case R.id.zhuandiao_F:
                createBanzouView.setZhuandiao("F");
                break;
            case R.id.zhuandiao_A:
                createBanzouView.setZhuandiao("A");
                break;
            case R.id.zhuandiao_E:
                createBanzouView.setZhuandiao("E");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Note keys end here, and the string is forwarded unchanged to addHexuanAiInput.
     */
    public void clickYinming(String content) {

        addHexuanAiInput(content);
    }


    /**
     * Splits the key string into note and octave mark: the first char is the note, and the rest is
     * the mark only when the string is two or three chars long. "1^^" gives "1" and "^^", "3.."
     * gives "3" and "..", and "5" gives "5" and "". A string of four or more chars gets an empty
     * mark, and an empty string throws at charAt(0).
     */
    public void addHexuanAiInput(String content) {
        String yinming, octaveMark;
        yinming = String.valueOf(content.charAt(0));
        if (content.length() == 2) {
            octaveMark = String.valueOf(content.charAt(1));
        } else if (content.length() == 3) {
            octaveMark = content.substring(1);
        } else {
            octaveMark = "";
        }
        // A new group starts when aiHexuanInput is empty. Slots shift 8→9, 7→8 … 1→2, working from
        // the bottom so each slot is copied before it is overwritten, and slot 9's old content is
        // dropped. Slot 1 is rebuilt just below.
        if (aiHexuanInput.size() == 0) {
            aiHexuanYuepu9.clear();
            for (int i = 0; i < aiHexuanYuepu8.size(); i++) {
                aiHexuanYuepu9.add(aiHexuanYuepu8.get(i));
            }
            aiHexuanYuepu8.clear();
            for (int i = 0; i < aiHexuanYuepu7.size(); i++) {
                aiHexuanYuepu8.add(aiHexuanYuepu7.get(i));
            }
            aiHexuanYuepu7.clear();
            for (int i = 0; i < aiHexuanYuepu6.size(); i++) {
                aiHexuanYuepu7.add(aiHexuanYuepu6.get(i));
            }
            aiHexuanYuepu6.clear();
            for (int i = 0; i < aiHexuanYuepu5.size(); i++) {
                aiHexuanYuepu6.add(aiHexuanYuepu5.get(i));
            }
            aiHexuanYuepu5.clear();
            for (int i = 0; i < aiHexuanYuepu4.size(); i++) {
                aiHexuanYuepu5.add(aiHexuanYuepu4.get(i));
            }
            aiHexuanYuepu4.clear();
            for (int i = 0; i < aiHexuanYuepu3.size(); i++) {
                aiHexuanYuepu4.add(aiHexuanYuepu3.get(i));
            }
            aiHexuanYuepu3.clear();
            for (int i = 0; i < aiHexuanYuepu2.size(); i++) {
                aiHexuanYuepu3.add(aiHexuanYuepu2.get(i));
            }
            aiHexuanYuepu2.clear();
            for (int i = 0; i < aiHexuanYuepu1.size(); i++) {
                aiHexuanYuepu2.add(aiHexuanYuepu1.get(i));
            }


        }
        // New rows start with an empty time mark that clickShizhi may fill later. aiHexuanInput
        // and slot 1 are then rebuilt from the whole of aiInput, so both mirror it and hold the
        // same row arrays.
        aiInput.add(new String[]{yinming, octaveMark, ""});
        aiHexuanInput.clear();
        aiHexuanYuepu1.clear();//和aiHexuanInput大小一样，但为了第一行显示
        for (int i = 0; i < aiInput.size(); i++) {
            aiHexuanInput.add(aiInput.get(i));
            aiHexuanYuepu1.add(aiInput.get(i));
        }
        // All nine buttons are refreshed because a shift may have changed every slot, not just
        // slot 1.
        aiHexuanButton1.setAiInput(aiHexuanYuepu1);
        aiHexuanButton2.setAiInput(aiHexuanYuepu2);
        aiHexuanButton3.setAiInput(aiHexuanYuepu3);
        aiHexuanButton4.setAiInput(aiHexuanYuepu4);
        aiHexuanButton5.setAiInput(aiHexuanYuepu5);
        aiHexuanButton6.setAiInput(aiHexuanYuepu6);
        aiHexuanButton7.setAiInput(aiHexuanYuepu7);
        aiHexuanButton8.setAiInput(aiHexuanYuepu8);
        aiHexuanButton9.setAiInput(aiHexuanYuepu9);
        setAiYuepu();

    }

    /**
     * Writes the time mark into the last row of slot 1. That row is the same array as the last
     * aiInput row, but setAiYuepu copies only the first two fields, so candidates never carry this
     * mark; only chord button 1 is redrawn.
     */
    private void clickShizhi(String shizhi) {
        //还没有输入音符时无可设置时值
        if (aiHexuanYuepu1.isEmpty()) {
            return;
        }
        aiHexuanYuepu1.get(aiHexuanYuepu1.size() - 1)[2] = shizhi;
        aiHexuanButton1.setAiInput(aiHexuanYuepu1);
    }

    /**
     * Rebuilds all six candidates from the pending notes. It clears every list and shows every
     * button first, then fills by note count. With 0 notes or more than 5, all lists stay empty.
     * With two notes a and b, candidate 2 is a with "/", a separate "." row with "/", then b with
     * "//".
     */
    public void setAiYuepu() {
        aiYuepu1.clear();
        aiYuepu2.clear();
        aiYuepu3.clear();
        aiYuepu4.clear();
        aiYuepu5.clear();
        aiYuepu6.clear();
        aiButton1.setVisibility(View.VISIBLE);
        aiButton2.setVisibility(View.VISIBLE);
        aiButton3.setVisibility(View.VISIBLE);
        aiButton4.setVisibility(View.VISIBLE);
        aiButton5.setVisibility(View.VISIBLE);
        aiButton6.setVisibility(View.VISIBLE);
        // One note gives four candidates that differ only in the time mark: "", "/", "//", "///".
        // Candidates 5 and 6 stay empty.
        if (aiInput.size() == 1) {
            aiYuepu1.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
            aiYuepu4.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "///", "", "", "", ""});
        } else if (aiInput.size() == 2) {
            aiYuepu1.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
            aiYuepu1.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
            aiYuepu2.add(new String[]{".", "", "/", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
            aiYuepu3.add(new String[]{".", "", "", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
            aiYuepu4.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
            aiYuepu4.add(new String[]{"..", "", "", "", "", "", ""});
            aiYuepu4.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
            aiYuepu5.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
            aiYuepu5.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "", "", "", "", ""});
            aiYuepu5.add(new String[]{".", "", "", "", "", "", ""});

        } else if (aiInput.size() == 3) {
            aiYuepu1.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
            aiYuepu1.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
            aiYuepu1.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
            aiYuepu2.add(new String[]{".", "", "", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "/", "", "", "", ""});
            aiYuepu4.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "8t", "arcs", "", ""});
            aiYuepu4.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "8t", "", "", "3"});
            aiYuepu4.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "/", "8t", "arce", "", ""});
            aiYuepu5.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
            aiYuepu5.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
            aiYuepu5.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "16t", "arcs", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "16t", "", "", "3"});
            aiYuepu6.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "16t", "arce", "", ""});

        } else if (aiInput.size() == 4) {
            aiButton4.setVisibility(View.GONE);
            aiButton5.setVisibility(View.GONE);
            aiYuepu1.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
            aiYuepu1.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
            aiYuepu1.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "", "", "", ""});
            aiYuepu1.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "//", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "", "", "", ""});
            aiYuepu2.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "//", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "", "", "", "", ""});
            aiYuepu3.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "/", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
            aiYuepu6.add(new String[]{".", "", "//", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "///", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "//", "", "", "", ""});

        } else if (aiInput.size() == 5) {
            aiYuepu6.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "///", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "///", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "//", "", "", "", ""});
            aiYuepu6.add(new String[]{aiInput.get(4)[0], aiInput.get(4)[1], "//", "", "", "", ""});
        }
        // Every list is pushed even when empty, so a button drops whatever candidate it showed
        // before.
        aiButton1.setAiInput(aiYuepu1);
        aiButton2.setAiInput(aiYuepu2);
        aiButton3.setAiInput(aiYuepu3);
        aiButton4.setAiInput(aiYuepu4);
        aiButton5.setAiInput(aiYuepu5);
        aiButton6.setAiInput(aiYuepu6);
    }

    public void clickYinfu(View v) {
        switch (v.getId()) {
            // A candidate tap inserts its rows into the view and clears aiInput, so the next note
            // starts a new group. The aiYuepu lists are not cleared here; the next setAiYuepu call
            // rebuilds them.
            case R.id.aiBtn1:
                createBanzouView.setAiInput(aiYuepu1);
                aiInput.clear();
                break;
            case R.id.aiBtn2:
                createBanzouView.setAiInput(aiYuepu2);
                aiInput.clear();
                break;
            case R.id.aiBtn3:
                createBanzouView.setAiInput(aiYuepu3);
                aiInput.clear();
                break;
            case R.id.aiBtn4:
                createBanzouView.setAiInput(aiYuepu4);
                aiInput.clear();
                break;
            case R.id.aiBtn5:
                createBanzouView.setAiInput(aiYuepu5);
                aiInput.clear();
                break;
            case R.id.aiBtn6:
                createBanzouView.setAiInput(aiYuepu6);
                aiInput.clear();
                break;
            // Only slot 1 also clears aiHexuanInput, so the next note shifts the history. After a
            // tap on slots 2 to 9, aiHexuanInput stays filled, so the next note replaces slot 1
            // with just that note and no shift happens.
            case R.id.aiHexuanBtn1:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu1);
                aiInput.clear();
                aiHexuanInput.clear();
                break;
            case R.id.aiHexuanBtn2:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu2);
                aiInput.clear();
                break;
            case R.id.aiHexuanBtn3:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu3);
                aiInput.clear();
                break;
            case R.id.aiHexuanBtn4:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu4);
                aiInput.clear();
                break;
            case R.id.aiHexuanBtn5:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu5);
                aiInput.clear();
                break;
            case R.id.aiHexuanBtn6:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu6);
                aiInput.clear();
                break;
            case R.id.aiHexuanBtn7:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu7);
                aiInput.clear();
                break;
            case R.id.aiHexuanBtn8:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu8);
                aiInput.clear();
                break;
            case R.id.aiHexuanBtn9:
                createBanzouView.setHexuanAiInput(aiHexuanYuepu9);
                aiInput.clear();
                break;

            //以下为创建和弦辅助键的方法
            case R.id.del:
                // Delete first removes pending notes; see delAiInput for when it reaches the view.
                delAiInput();
                break;
            case R.id.shengyin:
                clickBianyin();
                break;
            // Dot keys go straight to the view and never touch the pending notes.
            case R.id.fd:
                createBanzouView.setFudian(".");
                break;
            case R.id.fdd:
                createBanzouView.setFudian("..");
                break;
            case R.id.间歇:
                createBanzouView.setJianxie();
                break;
            case R.id.y0:
                // Note key strings use the format addHexuanAiInput splits: one digit followed by
                // an octave mark of zero, one or two characters, such as "1^^" or "3..".
                clickYinming("0");
                break;
            case R.id.y1:
                clickYinming("1");
                break;
            case R.id.y1_:
                clickYinming("1^");
                break;
            case R.id.y1__:
                clickYinming("1^^");
                break;
            case R.id.y__3:
                clickYinming("3..");
                break;
            case R.id.y__4:
                clickYinming("4..");
                break;
            case R.id.y__5:
                clickYinming("5..");
                break;
            case R.id.y__6:
                clickYinming("6..");
                break;
            case R.id.y__7:
                clickYinming("7..");
                break;
            case R.id.y_1:
                clickYinming("1.");
                break;
            case R.id.y_2:
                clickYinming("2.");
                break;
            case R.id.y_3:
                clickYinming("3.");
                break;
            case R.id.y_4:
                clickYinming("4.");
                break;
            case R.id.y_5:
                clickYinming("5.");
                break;
            case R.id.y_6:
                clickYinming("6.");
                break;
            case R.id.y_7:
                clickYinming("7.");
                break;
            case R.id.y2:
                clickYinming("2");
                break;
            case R.id.y2_:
                clickYinming("2^");
                break;
            case R.id.y2__:
                clickYinming("2^^");
                break;
            case R.id.y3:
                clickYinming("3");
                break;
            case R.id.y3_:
                clickYinming("3^");
                break;
            case R.id.y3__:
                clickYinming("3^^");
                break;
            case R.id.y4:
                clickYinming("4");
                break;
            case R.id.y4_:
                clickYinming("4^");
                break;
            case R.id.y4__:
                clickYinming("4^^");
                break;
            case R.id.y5:
                clickYinming("5");
                break;
            case R.id.y5_:
                clickYinming("5^");
                break;
            case R.id.y6:
                clickYinming("6");
                break;
            case R.id.y6_:
                clickYinming("6^");
                break;
            case R.id.y7:
                clickYinming("7");
                break;
            case R.id.y7_:
                clickYinming("7^");
                break;
            case R.id.s8:
                // s8 and s16 set "/" or "//" on the last note of chord slot 1.
                clickShizhi("/");
                break;
            case R.id.s16:
                clickShizhi("//");
                break;
            case R.id.xjx:
                createBanzouView.setXjx();
                break;
            case R.id.repeatS:
                createBanzouView.setRepeatS();
                break;
            case R.id.repeatE:
                createBanzouView.setRepeatE();
                break;
            case R.id.yyx:
                createBanzouView.setYyx();
                break;
            case R.id.qyy:
                createBanzouView.setQyy();
                break;
            case R.id.hyy:
                createBanzouView.setHyy();
                break;
            case R.id.endLine:
                createBanzouView.setEndLine();
                break;
            case R.id.播放:
                // The view writes the current score to midiFile before the player opens it, so
                // every play reflects the latest edits.
                createBanzouView.createBanzouMidi(midiFile);
                mediaPlayer.release();
                // A new player is made on every play. The old one is released first, whether it is
                // still playing or not.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                //把数据源设置为这个程序的URI指向的midi文件
                try {
                    // Uses the file URI built once in onCreate. On failure the method logs and
                    // breaks, leaving the new player unprepared until the next play or onDestroy
                    // releases it.
                    mediaPlayer.setDataSource(getApplicationContext(), myUri);
                } catch (IOException e) {
                    Log.i(TAG, "mediaPlayer.setDataSource:error ");
                    e.printStackTrace();
                    break;
                }
                try {
                    // prepare runs synchronously on the main thread, and start follows only when
                    // it returns without an exception.
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    Log.i(TAG, "mediaPlayer.prepare:error ");
                    e.printStackTrace();
                    break;
                }
                mediaPlayer.start();

        }

    }

    /**
     * Removes the last pending note, then rebuilds the candidates and slot 1 from what is left;
     * slots 2 to 9 are not touched. With no pending notes the delete goes to the view's setDel
     * instead.
     */
    private void delAiInput() {
        int i = aiInput.size();
        if (i > 0) {
            i--;
            aiInput.remove(i);
            setAiYuepu();
            aiHexuanYuepu1.clear();//和aiHexuanInput大小一样，但为了第一行显示
            for (int j = 0; j < aiInput.size(); j++) {
                aiHexuanYuepu1.add(aiInput.get(j));
            }
            aiHexuanButton1.setAiInput(aiHexuanYuepu1);
        } else {
            createBanzouView.setDel();
        }
    }

    /**
     * Prefixes "#" to the last pending note in place, e.g. "4" becomes "#4", and repeated taps
     * stack as "##4". Slot 1 holds the same array, so redrawing button 1 shows the change without
     * rebuilding it. Does nothing when no note is pending.
     */
    private void clickBianyin() {
        int i = aiInput.size();
        if (i > 0) {
            i--;
            aiInput.get(i)[0] = "#" + aiInput.get(i)[0];

            setAiYuepu();
            aiHexuanButton1.setAiInput(aiHexuanYuepu1);
        }
    }

    /**
     * 将乐谱数据提交至服务器，连同用户名标识（以及其它参数，如调号、title、拍号……）
     */
    private void submitYuepu() {
        //开启线程来发起网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                //主要是取得要post到服务器的相关参数信息
                SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
                // The "imei" preference is sent as uuid. A missing nickname ends the thread
                // silently, with no toast and no request.
                String uuid = sp.getString("imei", null);
                String nickname = sp.getString("nickname", null);

                if (nickname == null) {
                    return;
                }
                BufferedReader reader = null;
                HttpURLConnection connection = null;
                try {
                    // The path is appended straight to the resource string, so serverUrl itself
                    // supplies any separating slash.
                    URL url_yuepu = new URL(serverUrl + "submitBanzouyuepu");
                    connection = (HttpURLConnection) url_yuepu.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    // Connect and read each time out after 8000 ms; a timeout throws into the
                    // catch below and shows "提交失败".
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    //将要post的乐谱数据拼成字符串
                    String yuepuInfo = "uuid=" + uuid + "&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&yuepuname=" + URLEncoder.encode(title, "UTF-8") + "&qudiao=" + diaohao + "&paihao=" + paihao + "&yuepu=" + URLEncoder.encode(yuepu, "UTF-8");
                    //将乐谱数据post到服务器
                    os.writeBytes(yuepuInfo);
                    connection.getInputStream();
                    //以下代码用于读取服务器返回的信息
                    //getInputStream:获得从服务器端返回的输入流
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Response lines are joined without separators, so a reply "ok\nsaved" arrives
                    // as "oksaved".
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    //初始化一个Message实例
                    Message msg = new Message();
                    // what = 1 is the only code the handler acts on, and it shows obj as a toast.
                    msg.what = 1;
                    //把Msg的obj存放一个str字符串
                    msg.obj = response.toString();
                    //重点：handler发送消息给它自己，然后它会自动在handlemessage中接收
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Network or server errors are logged and shown as a toast.
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    Log.i(TAG, "异常：" + sw.toString());
                    // The failure path uses the same what code, so the user sees a fixed failure
                    // text while the stack trace goes only to the log.
                    handler.sendMessage(handler.obtainMessage(1, "提交失败"));
                } finally {
                    // Runs on both paths: the reader is closed if it was opened, and the
                    // connection is disconnected if it was created.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whichever player the last play created, or the initial one if nothing was
        // played.
        mediaPlayer.release();
    }

    /**
     * 调用该方法，在手机屏幕上显示传进来的text
     *
     * @param text 要显示的文字
     */
    private void showMsg(String text) {
        // Toasts are centered on screen; callers off the main thread route through handler instead
        // of calling this directly.
        Toast toast = Toast.makeText(CreateBanzouActivity.this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
