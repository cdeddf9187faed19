/*
 * Runs an editor for a single score. A CreateView draws and edits the score, and this activity
 * collects title, diaohao, paihao and speed through a reused dialog. It saves everything to one
 * YuepuTable row in the local SQLite database and, when a save succeeds, posts the same data to
 * the server on a background thread. Note keys go through clickYinfu to clickYinming, which either
 * writes straight into createView or, in inputMode 1, buffers notes in aiInput. setAiYuepu turns
 * that buffer into up to six candidate groupings, one per AiButton, and tapping a button copies
 * its grouping into createView and empties the buffer. When started with a Yuequ extra, the
 * activity edits that record instead of creating a new one.
 */
package wwb.xuanqu.singleversion.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.AiButton;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.Yuequ;
import wwb.xuanqu.singleversion.tools.MyDatabaseHelper;
import wwb.xuanqu.singleversion.views.CreateView;

/**
 * The activity owns all editor state itself: the dialog views, the last values entered or loaded,
 * the database row id and the note buffer. CreateView only receives calls from here.
 */
public class Main4Activity extends AppCompatActivity {
    /**
     * Receives every edit: notes, markings, key and paihao changes, AI groupings and deletes. It
     * also supplies the finished score text on save.
     */
    CreateView createView;
    /**
     * Built in onCreate with the version number from resources. The save branch reopens and closes
     * its database on each save.
     */
    private MyDatabaseHelper dbHelper;
    /**
     * Comes from the DBversion integer resource. MyDatabaseHelper uses it to decide whether the
     * stored database needs creating or upgrading.
     */
    private int DBversion;
    /**
     * Holds the rows affected by an update, or the new row id or -1 from an insert. Any value
     * above zero counts as success, and onBackPressed checks it.
     */
    private long saveResult;//保存成功标识，用来返回添加或编辑操作成功与否的标识

    /**
     * Both views are inflated once and reused each time a dialog opens. That is why the menu
     * handlers detach them from their old parent first.
     */
    private View inputview, zhuansuView;
    private EditText editText_title, editText_speed, zhuansu_speed;
    /**
     * Starts empty, and an empty value takes the non-"/8" branch in addAiInput and setAiYuepu. It
     * is replaced by the spinner listener or by a loaded Yuequ.
     */
    private String paihao = "";
    /**
     * diaohao is set by the key spinner. yuepu is only filled from the loaded record or from
     * createView at save time. title changes only when the edit dialog is confirmed.
     */
    private String diaohao, yuepu, title;
    /**
     * The edit dialog keeps this between 30 and 200. The default of 60 matches the text written
     * into the speed field for a new score.
     */
    private int speed=60;//乐谱速度
    /**
     * Only set from a loaded Yuequ. The save branch falls back to it when the spinner listener
     * never set diaohao.
     */
    private String qudiao;//调高
    /**
     * Zero means no row exists yet, so the first save inserts. After a successful insert it holds
     * the new row id, so later saves update that same row.
     */
    private long id;//乐谱行储存到SQL的id

    /**
     * A base address read from resources. submitYuepu appends "submityuepu" directly, so the value
     * must end with any separator the server path needs.
     */
    private String serverUrl;


    /**
     * A rolling buffer of typed notes, each a seven-element row: the note character, its octave
     * mark, then five empty slots. It holds at most six rows when paihao contains "/8", otherwise
     * at most five.
     */
    private List<String[]> aiInput = new ArrayList<>();
    /**
     * aiYuepu1 to aiYuepu6 hold the candidate groupings built by setAiYuepu. They are cleared and
     * rebuilt on every buffer change, and one is handed to each AiButton with the matching number.
     */
    private List<String[]> aiYuepu1 = new ArrayList<>();
    private List<String[]> aiYuepu2 = new ArrayList<>();
    private List<String[]> aiYuepu3 = new ArrayList<>();
    private List<String[]> aiYuepu4 = new ArrayList<>();
    private List<String[]> aiYuepu5 = new ArrayList<>();
    private List<String[]> aiYuepu6 = new ArrayList<>();
    /**
     * These AiButtons show the candidates. setAiYuepu switches their visibility, and clickYinfu
     * maps a click on each one to the list with the same number.
     */
    private AiButton aiButton1, aiButton2, aiButton3, aiButton4, aiButton5,aiButton6;

    private Yuequ yuequ;
    private static final String TAG = "lihua";

    /**
     * Sets up theme, database, dialogs and spinners. It then either loads a passed-in Yuequ for
     * editing or applies defaults for a new score.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is read from the "user" preferences and applied before setContentView. A theme
        // set after the layout is inflated would not style the views already created.
        SharedPreferences sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
        int currentTheme = sharedPreferences.getInt("themeColor",R.style.AppTheme);
        setTheme(currentTheme);
        setContentView(R.layout.activity_main4);

        DBversion = getResources().getInteger(R.integer.DBversion);//当前数据库版本号
        serverUrl = getResources().getString(R.string.ServerUrl);//服务器地址
        // Called once here so the database file exists, and any create or upgrade step has run,
        // before the first save.
        dbHelper = new MyDatabaseHelper(this, "YuepuStore.db", null, DBversion);
        //创建数据库
        dbHelper.getWritableDatabase();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true); // 启用Home按钮
            actionBar.setDisplayHomeAsUpEnabled(true); // 设置返回键可用
        }

        // The ScrollView is given to createView so the editor can work with the scrolling
        // container around it. The initial paihao "2/4" is sent before any spinner or saved value
        // overrides it.
        createView = findViewById(R.id.createView);
        ScrollView scrollView = findViewById(R.id.scrollView);
        createView.setScrollView(scrollView);
        createView.setPaihao("2/4");

        // The dialog views are inflated with no parent. Their fields are looked up once here and
        // read again each time a dialog is confirmed.
        inputview = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
        zhuansuView = LayoutInflater.from(this).inflate(R.layout.zhuansu_dialog, null);
        editText_title = inputview.findViewById(R.id.title);
        editText_speed = inputview.findViewById(R.id.speed);
        zhuansu_speed = zhuansuView.findViewById(R.id.speed);
        Spinner spinner_qudiao = inputview.findViewById(R.id.spinner1);
        // Turns the spinner label into the short key code stored in the database. For example
        // "降B调" becomes "bB". A label not listed stays unchanged as diaohao.
        spinner_qudiao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                diaohao = parent.getItemAtPosition(position).toString();
                switch (diaohao) {
                    case "C调":
                        diaohao = "C";
                        break;
                    case "G调":
                        diaohao = "G";
                        break;
                    case "D调":
                        diaohao = "D";
                        break;
                    case "A调":
                        diaohao = "A";
                        break;
                    case "E调":
                        diaohao = "E";
                        break;
                    case "F调":
                        diaohao = "F";
                        break;
                    case "降B调":
                        diaohao = "bB";
                        break;
                    case "降E调":
                        diaohao = "bE";
                        break;
                }
            }

            // Nothing to do when the selection clears; diaohao keeps its last value.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The chosen label, such as "3/4", is stored and forwarded to createView at once. This
        // also changes which branch addAiInput and setAiYuepu take.
        Spinner spinner_paihao = inputview.findViewById(R.id.spinner2);
        spinner_paihao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                paihao = parent.getItemAtPosition(position).toString();
                createView.setPaihao(paihao);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A non-null extra means an existing record is being edited. Its id makes the next save an
        // update rather than an insert.
        yuequ = (Yuequ) getIntent().getSerializableExtra("yuequ");
        if (yuequ != null) {
            // The Long id passes through intValue before being stored in the long field.
            id = yuequ.getId().intValue();
            title = yuequ.getName();
            qudiao = yuequ.getQudiao();
            paihao = yuequ.getPaihao();
            speed = yuequ.getSpeed();
            yuepu = yuequ.getYuepu();
            editText_title.setText(title);
            // Maps the stored key code back to a spinner position. The order used is C 0, D 1, bE
            // 2, E 3, F 4, G 5, A 6, bB 7, which must match the spinner's entries. An unknown code
            // leaves the selection untouched.
            if (qudiao != null) {
                switch (qudiao) {
                    case "C":
                        spinner_qudiao.setSelection(0, true);
                        break;
                    case "G":
                        spinner_qudiao.setSelection(5, true);
                        break;
                    case "D":
                        spinner_qudiao.setSelection(1, true);
                        break;
                    case "A":
                        spinner_qudiao.setSelection(6, true);
                        break;
                    case "E":
                        spinner_qudiao.setSelection(3, true);
                        break;
                    case "F":
                        spinner_qudiao.setSelection(4, true);
                        break;
                    case "bB":
                        spinner_qudiao.setSelection(7, true);
                        break;
                    case "bE":
                        spinner_qudiao.setSelection(2, true);
                        break;
                }
            }
            // The paihao positions run 2/4, 3/4, 4/4, 3/8, 5/8, 6/8 from 0 to 5. A null paihao
            // skips the mapping.
            if (paihao != null) {
                switch (paihao) {
                    case "2/4":
                        spinner_paihao.setSelection(0, true);
                        break;
                    case "3/4":
                        spinner_paihao.setSelection(1, true);
                        break;
                    case "4/4":
                        spinner_paihao.setSelection(2, true);
                        break;
                    case "3/8":
                        spinner_paihao.setSelection(3, true);
                        break;
                    case "5/8":
                        spinner_paihao.setSelection(4, true);
                        break;
                    case "6/8":
                        spinner_paihao.setSelection(5, true);
                        break;
                }
            }
            editText_speed.setText(String.valueOf(speed));
            setTitle("修改乐谱");
            // paihao is forwarded again here so createView has it before the stored score text is
            // loaded with setYuepuInput.
            createView.setPaihao(paihao);
            createView.setYuepuInput(yuepu);
        } else {
            // A new score starts at position 1, which the table above maps to "D". The speed field
            // starts at "60", matching the field's default.
            spinner_qudiao.setSelection(1, true);
            editText_speed.setText("60");
        }
        aiButton1 = findViewById(R.id.aiBtn1);
        aiButton2 = findViewById(R.id.aiBtn2);
        aiButton3 = findViewById(R.id.aiBtn3);
        aiButton4 = findViewById(R.id.aiBtn4);
        aiButton5 = findViewById(R.id.aiBtn5);
        aiButton6 = findViewById(R.id.aiBtn6);
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        // Chooses how clickYinming handles a note: radioButton1 gives mode 1, buffered for AI
        // candidates, and radioButton2 gives mode 2, passed to set32fYinfu. The default of 1 is
        // set where inputMode is declared.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.radioButton1:
                        inputMode=1;
                        break;
                    case R.id.radioButton2:
                        inputMode=2;
                        break;
                }
            }
        });
    }

    /**
     * Builds the action bar menu from R.menu.main4. Its item ids are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main4, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch ends with a break, and the superclass result is always returned, whatever item
     * was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                AlertDialog.Builder builder = new AlertDialog.Builder(Main4Activity.this);
                // A view can belong to only one parent. Detaching inputview from the dialog it was
                // last shown in lets setView attach it again without Android raising an error.
                if (inputview.getParent() != null) {
                    ((ViewGroup) inputview.getParent()).removeView(inputview);
                }
                builder.setTitle("请输入：")
                        .setView(inputview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The title is copied even when empty. The save branch rejects an
                                // empty or all-blank title.
                                title = editText_title.getText().toString();
                                // An empty speed field leaves the previous speed unchanged.
                                // Otherwise the value is clamped: "250" becomes 200 and "10"
                                // becomes 30, each with a toast, while "120" is kept as is.
                                if (!editText_speed.getText().toString().equals("")){
                                    try {
                                        speed = Integer.parseInt(editText_speed.getText().toString());
                                    } catch (NumberFormatException e) {
                                        // The field takes digits only, so this is a number past an
                                        // int's range, clamped below like any speed over 200.
                                        speed = Integer.MAX_VALUE;
                                    }
                                    if (speed>200){
                                        speed=200;
                                        showMsg("速度最大值为200");
                                    }else if (speed<30){
                                        speed=30;
                                        showMsg("速度最小值为30");
                                    }
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                builder.show();
                break;

            case R.id.save:
                // The title check runs first, so nothing is read from createView or written when
                // the title is missing. A title of "   " fails too, because of trim.
                if (title==null || title.trim().equals("")){
                    showMsg("乐谱标题不能为空");
                }else {
                    // For a record whose key spinner never reported a selection, the key loaded
                    // from the Yuequ is used instead.
                    if (diaohao == null) {
                        diaohao = qudiao;
                    }
                    // A null result from createView means there is nothing to save, and no
                    // database work happens.
                    yuepu = createView.getYuepu();
                    if (yuepu == null) {
                        showMsg("乐谱不能为空");
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("title", title);
                        values.put("diaohao", diaohao);
                        values.put("paihao", paihao);
                        values.put("speed", speed);
                        values.put("yuepu", yuepu);
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // A positive id updates the existing row, and saveResult becomes the
                        // number of rows changed: 1 on success, 0 if no row has that id.
                        if (id > 0) {
                            saveResult = db.update("YuepuTable", values, "id = ?", new String[]{String.valueOf(id)});//更新
                        } else {
                            // On insert, saveResult is the new row id, or -1 on failure. It is
                            // copied into id, so a later save updates this row. After a failure,
                            // id stays at -1 and the next save inserts again.
                            saveResult = db.insert("YuepuTable", null, values);//存储乐谱,返回此行id
                            id = saveResult;
                        }
                        // The database opened above is closed after every save.
                        db.close();

                        // Only a successful save triggers the upload, so the server never receives
                        // a score that failed to save locally.
                        if (saveResult > 0) {//保存成功
                            showMsg("保存成功");
                            submitYuepu();
                        } else {//保存失败
                            showMsg("保存失败");
                        }
                    }
                }
                break;

            // Opens the zhuansu dialog, which reuses zhuansuView the same way the edit dialog
            // reuses inputview.
            case R.id.zhuansu:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                if (zhuansuView.getParent() != null) {
                    ((ViewGroup) zhuansuView.getParent()).removeView(zhuansuView);
                }
                builder1.setTitle("转速").setView(zhuansuView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!zhuansu_speed.getText().toString().equals("")) {
                            // This local speed shadows the field. The zhuansu value is only
                            // checked against 30 to 200 and never changes the speed that gets
                            // saved.
                            int speed;
                            try {
                                speed = Integer.parseInt(zhuansu_speed.getText().toString());
                            } catch (NumberFormatException e) {
                                // Digits only, so this is a number past an int's range: over 200.
                                speed = Integer.MAX_VALUE;
                            }
                            // Unlike the edit dialog, an out-of-range value is not clamped. Only a
                            // toast appears and createView is left unchanged. A valid value is
                            // passed on as the raw field text, not the parsed number.
                            if (speed > 200) {
                                showMsg("速度最大值为200");
                            } else if (speed < 30) {
                                showMsg("速度最小值为30");
                            } else {
                                createView.setZhuansu(zhuansu_speed.getText().toString());
                            }
                        }
                    }
                }).setNegativeButton("取消", null).create();
                builder1.show();
                break;

            // Each of these items passes a fixed key code to createView.setZhuandiao. The
            // activity's own diaohao and the key spinner are not updated.
            case R.id.zhuandiao_C:
                createView.setZhuandiao("C");
                break;
            case R.id.zhuandiao_G:
                createView.setZhuandiao("G");
                break;
            case R.id.zhuandiao_D:
                createView.setZhuandiao("D");
                break;
            case R.id.zhuandiao_A:
                createView.setZhuandiao("A");
                break;
            case R.id.zhuandiao_E:
                createView.setZhuandiao("E");
                break;
            case R.id.zhuandiao_F:
                createView.setZhuandiao("F");
                break;
            case R.id.zhuandiao_bB:
                createView.setZhuandiao("bB");
                break;
            // Each of these items passes a fixed code string to createView.setZhuanpai. The paihao
            // field and its spinner are left as they are.
            case R.id.zhuanpai_42:
                createView.setZhuanpai("42");
                break;
            case R.id.zhuanpai_43:
                createView.setZhuanpai("43");
                break;
            case R.id.zhuanpai_44:
                createView.setZhuanpai("44");
                break;
            case R.id.zhuanpai_83:
                createView.setZhuanpai("83");
                break;
            case R.id.zhuanpai_86:
                createView.setZhuanpai("86");
                break;
            case R.id.zhuanpai_812:
                createView.setZhuanpai("812");
                break;
            case R.id.zhuanpai_41:
                createView.setZhuanpai("41");
                break;

            // The action bar's up button goes through onBackPressed, so the refresh result is set
            // there too.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any successful save during this session adds needRefresh "yes" to a RESULT_OK reply.
     * Otherwise no result is set before finish, so the caller gets the default result.
     */
    @Override
    public void onBackPressed() {
        if (saveResult > 0){
            Intent intent = new Intent();
            intent.putExtra("needRefresh", "yes");
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    /**
     * yinfu is one of the strings built in clickYinfu, such as "5", "5^", "5^^" or "5.".
     */
    public void clickYinming(String yinfu) {
        // When either createView mode is on, the note goes straight to createView and all six
        // candidate lists are emptied. aiInput itself keeps its contents.
        if (createView.getQyyOnoff() || createView.getHyyOnoff()) {//qyy或hyy开启时直接写入音符，并清空AI候选
            createView.setYinfu(yinfu);
            aiYuepu1.clear();
            aiYuepu2.clear();
            aiYuepu3.clear();
            aiYuepu4.clear();
            aiYuepu5.clear();
            aiYuepu6.clear();
        } else {
            // inputMode is 1 or 2 as set by the radio group. Any value other than 2 buffers the
            // note for the AI candidates.
            if(inputMode==2){
                createView.set32fYinfu(yinfu);
            }else {
                addAiInput(yinfu);
            }
        }
    }

    /**
     * Splits a note key into note and octave mark, appends it to aiInput and rebuilds the
     * candidates. A one-character string must be passed at least, since charAt(0) is read
     * unconditionally.
     */
    public void addAiInput(String yinfu) {
        String yinming;
        String octaveMark;
        yinming = String.valueOf(yinfu.charAt(0));
        // The mark depends only on length. "6^" gives "^", "4." gives ".", "2^^" gives "^^" and
        // "0" gives "".
        if (yinfu.length() == 2) {
            octaveMark = String.valueOf(yinfu.charAt(1));
        } else if (yinfu.length() == 3) {
            octaveMark = "^^";
        } else {
            octaveMark = "";
        }
        // The buffer acts as a sliding window. With a "/8" paihao a seventh note drops the oldest,
        // leaving six. Otherwise a sixth note drops the oldest, leaving five. For example,
        // buffered 1 2 3 4 5 under "2/4" plus a new 6 becomes 2 3 4 5 6.
        if (paihao.contains("/8")) {
            if (aiInput.size() == 6) {
                aiInput.remove(0);
            }
        } else {
            if (aiInput.size() == 5) {
                aiInput.remove(0);
            }
        }
        // The row has seven slots to match the layout setAiYuepu uses. Slot 2 is left empty
        // because each candidate fills in its own value there.
        aiInput.add(new String[]{yinming, octaveMark, "", "", "", "", ""});
        setAiYuepu();
    }

    /**
     * Undoes the last buffered note and rebuilds the candidates. When the buffer is already empty,
     * the delete goes to createView instead.
     */
    public void delAiInput() {
        int inputSize = aiInput.size();
        if (inputSize > 0) {
            aiInput.remove(inputSize - 1);
            setAiYuepu();
        } else {
            createView.setDel();
        }
    }

    /**
     * Rebuilds all six candidate lists from aiInput. Each list holds seven-element rows: slot 0 is
     * a note character or a standalone "." or "..", slot 1 the octave mark, and slot 2 the same
     * "/", "//" or "///" strings that clickYinfu passes to setShizhi.
     */
    public void setAiYuepu() {
        // All lists are cleared first, so a buffer size with no case here leaves every candidate
        // empty. This includes an empty buffer after a delete.
        aiYuepu1.clear();
        aiYuepu2.clear();
        aiYuepu3.clear();
        aiYuepu4.clear();
        aiYuepu5.clear();
        aiYuepu6.clear();
        // In this branch buttons are only switched on for sizes 1 to 4 and off for sizes 5 and 6.
        // A button keeps its previous visibility when a case does not touch it; for example, going
        // from 5 notes back to 4 shows button 1 again but leaves buttons 2 to 5 hidden.
        if (paihao.contains("/8")) {//8分拍AI
            // A single note gives four variants: the plain note, the note followed by a "." row,
            // and the note with "/" or "//" in slot 2.
            if (aiInput.size() == 1) {
                aiButton1.setVisibility(View.VISIBLE);
                aiButton2.setVisibility(View.VISIBLE);
                aiButton3.setVisibility(View.VISIBLE);
                aiButton4.setVisibility(View.VISIBLE);
                aiYuepu1.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
                aiYuepu2.add(new String[]{".", "", "", "", "", "", ""});
                aiYuepu3.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
                aiYuepu4.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
            } else if (aiInput.size() == 2) {
                aiButton1.setVisibility(View.VISIBLE);
                aiButton2.setVisibility(View.VISIBLE);
                aiButton3.setVisibility(View.VISIBLE);
                aiYuepu1.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
                aiYuepu1.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
                aiYuepu2.add(new String[]{".", "", "", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "", "", "", "", ""});
                aiYuepu2.add(new String[]{".", "", "", "", "", "", ""});
                aiYuepu3.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
                aiYuepu3.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
            } else if (aiInput.size() == 3) {
                aiButton1.setVisibility(View.VISIBLE);
                aiButton2.setVisibility(View.VISIBLE);
                aiYuepu1.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
                aiYuepu1.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
                aiYuepu1.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "/", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
                aiYuepu2.add(new String[]{".", "", "", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "/", "", "", "", ""});
            } else if (aiInput.size() == 4) {
                aiButton1.setVisibility(View.VISIBLE);
                aiYuepu1.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "", "", "", "", ""});
                aiYuepu1.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
                aiYuepu1.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "", "", "", "", ""});
                aiYuepu1.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "/", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "/", "", "", "", ""});
                aiYuepu2.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "/", "", "", "", ""});
            } else if (aiInput.size() == 5) {
                aiButton1.setVisibility(View.GONE);
                aiButton2.setVisibility(View.GONE);
                aiButton3.setVisibility(View.GONE);
                aiButton4.setVisibility(View.GONE);
                aiButton5.setVisibility(View.GONE);
                aiYuepu6.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "/", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "/", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(4)[0], aiInput.get(4)[1], "/", "", "", "", ""});
            } else if (aiInput.size() == 6) {
                aiButton1.setVisibility(View.GONE);
                aiButton2.setVisibility(View.GONE);
                aiButton3.setVisibility(View.GONE);
                aiButton4.setVisibility(View.GONE);
                aiButton5.setVisibility(View.GONE);
                aiYuepu6.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(4)[0], aiInput.get(4)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(5)[0], aiInput.get(5)[1], "//", "", "", "", ""});
            }
        } else {//4分拍AI
            aiButton1.setVisibility(View.VISIBLE);
            aiButton2.setVisibility(View.VISIBLE);
            aiButton3.setVisibility(View.VISIBLE);
            aiButton4.setVisibility(View.VISIBLE);
            aiButton5.setVisibility(View.VISIBLE);
            aiButton6.setVisibility(View.VISIBLE);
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
                aiYuepu6.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
                aiYuepu6.add(new String[]{".", "", "/", "", "", "", ""});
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
                // Candidates 4 and 6 for three notes carry extra marker slots. The first row has
                // "arcs" in slot 4, the last row "arce", and the middle row "3" in slot 6. Slot 3
                // holds "8t" or "16t" on all three rows.
                aiYuepu4.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1],"/","8t","arcs","",""});
                aiYuepu4.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1],"/","8t","","","3"});
                aiYuepu4.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "/","8t","arce","",""});
                aiYuepu5.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
                aiYuepu5.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "/", "", "", "", ""});
                aiYuepu5.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1],"//","16t","arcs","",""});
                aiYuepu6.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1],"//","16t","","","3"});
                aiYuepu6.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1],"//","16t","arce","",""});
            } else if (aiInput.size() == 4) {
                // With four notes, lists 4 and 5 are empty, so their buttons are hidden. Buttons
                // 1, 2, 3 and 6 stay shown.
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
                aiButton1.setVisibility(View.GONE);
                aiButton2.setVisibility(View.GONE);
                aiButton3.setVisibility(View.GONE);
                aiButton4.setVisibility(View.GONE);
                aiButton5.setVisibility(View.GONE);
                aiYuepu6.add(new String[]{aiInput.get(0)[0], aiInput.get(0)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(1)[0], aiInput.get(1)[1], "///", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(2)[0], aiInput.get(2)[1], "///", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(3)[0], aiInput.get(3)[1], "//", "", "", "", ""});
                aiYuepu6.add(new String[]{aiInput.get(4)[0], aiInput.get(4)[1], "//", "", "", "", ""});
            }
        }
        // Every button receives its list, including empty ones. The same list objects are cleared
        // and refilled on the next rebuild.
        aiButton1.setAiInput(aiYuepu1);
        aiButton2.setAiInput(aiYuepu2);
        aiButton3.setAiInput(aiYuepu3);
        aiButton4.setAiInput(aiYuepu4);
        aiButton5.setAiInput(aiYuepu5);
        aiButton6.setAiInput(aiYuepu6);
    }

    /**
     * Read by clickYinming. It starts at 1, matching radioButton1, and is changed only by the
     * radio group listener in onCreate.
     */
    int inputMode= 1;
    /**
     * Handles every editor key by its view id. Marking keys go straight to createView, note keys
     * go through clickYinming, and the AI and delete keys go through the candidate buffer.
     */
    public void clickYinfu(View view) {
        switch (view.getId()) {
            case R.id.fd:
                createView.setFudian(".");
                break;
            case R.id.fdd:
                createView.setFudian("..");
                break;
            case R.id.shengyin:
                createView.setBianyin("#");
                break;
            case R.id.jiangyin:
                createView.setBianyin("b");
                break;
            case R.id.hyy:
                createView.setHyy();
                break;
            case R.id.qyy:
                createView.setQyy();
                break;
            case R.id.s8:
                createView.setShizhi("/");
                break;
            case R.id.s16:
                createView.setShizhi("//");
                break;
            case R.id.shanghuayin:
                createView.setGongfa("↗");
                break;
            case R.id.wai:
                createView.setGongfa("外");
                break;
            case R.id.changong:
                createView.setGongfa("彡");
                break;
            case R.id.dungong:
                createView.setGongfa("▼");
                break;
            case R.id.zhongyin:
                createView.setGongfa("＞");
                break;
            case R.id.lagong:
                createView.setGongfa("ㄇ");
                break;
            case R.id.xiahuayin:
                createView.setGongfa("↘");
                break;
            case R.id.tuigong:
                createView.setGongfa("∨");
                break;
            case R.id.nei:
                createView.setGongfa("内");
                break;
            case R.id.chanyin:
                createView.setGongfa("tr");
                break;
            case R.id.gouxuan:
                createView.setGongfa("ㄅ");
                break;
            case R.id.souyin:
                createView.setGongfa("⌇");
                break;
            case R.id.zyyc:
                createView.setGongfa("⌒");
                break;
            case R.id.yizhi:
                createView.setZhifa("一");
                break;
            case R.id.erzhi:
                createView.setZhifa("二");
                break;
            case R.id.sanzhi:
                createView.setZhifa("三");
                break;
            case R.id.sizhi:
                createView.setZhifa("四");
                break;
            case R.id.kongxuan:
                createView.setZhifa("0");
                break;
            case R.id.repeatS:
                createView.setRepeatS();
                break;
            // Each note key sends a note string: the digit alone, the digit followed by "^" or
            // "^^", or the digit followed by ".". addAiInput splits these strings by length.
            case R.id.y1:
                clickYinming("1");
                break;
            case R.id.y1_:
                clickYinming("1^");
                break;
            case R.id.y1__:
                clickYinming("1^^");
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
            case R.id.y5__:
                clickYinming("5^^");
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
            case R.id.y0:
                clickYinming("0");
                break;
            case R.id.endLine:
                createView.setEndLine();
                break;
            case R.id.yyx:
                createView.setYyx();
                break;
            case R.id.xjx:
                createView.setXjx();
                break;
            case R.id.repeatE:
                createView.setRepeatE();
                break;
            case R.id.间歇:
                createView.setJianxie();
                break;
            case R.id.连弓:
                createView.setLiangong();
                break;
            // Choosing a candidate writes its rows into createView and empties aiInput, so the
            // next note starts a new group. The candidate lists themselves stay filled until the
            // next rebuild.
            case R.id.aiBtn1:
                createView.setAiInput(aiYuepu1);
                aiInput.clear();
                break;
            case R.id.aiBtn2:
                createView.setAiInput(aiYuepu2);
                aiInput.clear();
                break;
            case R.id.aiBtn3:
                createView.setAiInput(aiYuepu3);
                aiInput.clear();
                break;
            case R.id.aiBtn4:
                createView.setAiInput(aiYuepu4);
                aiInput.clear();
                break;
            case R.id.aiBtn5:
                createView.setAiInput(aiYuepu5);
                aiInput.clear();
                break;
            case R.id.aiBtn6:
                createView.setAiInput(aiYuepu6);
                aiInput.clear();
                break;
            // The delete key first removes buffered notes one at a time. Only when the buffer is
            // empty does it delete from createView.
            case R.id.del:
                delAiInput();
                break;
        }
    }
    /* 提交乐谱给服务器 */
    private void submitYuepu() {
        // The upload runs on a new thread because Android does not allow network calls on the main
        // thread. It reads title, diaohao, paihao, speed and yuepu from the activity's fields when
        // the thread runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                // Without a saved nickname in the "user" preferences the thread returns at once,
                // and nothing is sent.
                SharedPreferences sharedPreferences = getSharedPreferences("user",MODE_PRIVATE);
                String nickname = sharedPreferences.getString("nickname",null);
                if(nickname==null) return;
                try {
                    // The endpoint is serverUrl with "submityuepu" appended. Connect and read each
                    // time out after 8000 milliseconds.
                    URL url = new URL(serverUrl + "submityuepu");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    // The body is form-encoded. nickname, title and yuepu go through URLEncoder,
                    // while diaohao, paihao and speed are written as they are, so a paihao such as
                    // "2/4" is sent with its slash unencoded.
                    out.writeBytes("nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&yuepuname=" + URLEncoder.encode(title, "UTF-8") + "&qudiao=" + diaohao + "&paihao=" + paihao + "&speed=" + speed + "&yuepu=" + URLEncoder.encode(yuepu, "UTF-8"));
                    connection.getInputStream();  //获取输入流，此时才真正发出请求
                } catch (Exception e) {
                    // The stack trace goes into a StringWriter that is then dropped, so a failed
                    // upload leaves no trace and the user is not told. The response body is never
                    // read.
                    e.printStackTrace(new PrintWriter(new StringWriter()));
                } finally {
                    // The connection is released whether the request succeeded or threw.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * Shows a short toast centred on the screen. Every validation and save message in this
     * activity goes through it.
     */
    private void showMsg(String msg){
        Toast toast = Toast.makeText(this,msg,Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
