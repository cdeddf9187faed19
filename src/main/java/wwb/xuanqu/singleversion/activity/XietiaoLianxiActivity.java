/*
 * Runs a left-hand finger-order drill on four buttons and keeps a server-side ranking of finish
 * times. onCreate builds every ordering of the four fingers into a flat sequence of expected
 * buttons and a matching list of labels, then starts loading the ranking in the background.
 * onTouch checks each press against the expected button, moves on when the finger is released, and
 * scrolls and recolors the label list after each group. On the last release it times the run and
 * uploads the result. The field index is the shared state: it picks the red button, the red label
 * in MyAdapter, and the sentinel 1000 that marks a wrong finger. Network work runs on plain
 * threads, and results come back to the UI thread through runOnUiThread or the handler.
 */
package wwb.xuanqu.singleversion.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wwb.xuanqu.singleversion.Adapter.XietiaoRecrodAdapter;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.XietiaoRecord;
import wwb.xuanqu.singleversion.tools.ShowMsg;

public class XietiaoLianxiActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener {
    private static final String TAG = "wenbo";
    private List<Button> buttonList;
    private Button yizhi,erzhi,sanzhi,sizhi,up,down;//yizhi 是特指 手指名，不代表手势
    /**
     * Position in lianxiList of the finger expected next. While loopTimes is 1, index/4 is the row
     * of data being practised, and the value 1000 marks a failed run until a retry action sets it
     * back to 0.
     */
    private int index=0;
    /**
     * Holds one int[4] of finger numbers 0 to 3 per ordering, in the order the nested loops in
     * onCreate produce them.
     */
    private List<int[]>fingerArrList;
    private int[]fingerIntArray;
    private Button[]fingerBtnArray,rightHandBtnArray;
    /**
     * Flat sequence of expected buttons: each ordering's four buttons, repeated loopTimes times,
     * so 24 × 4 = 96 entries when loopTimes is 1.
     */
    private List<Button>lianxiList;
    private String[] fingerStrArray = {"一","二","三","四"};
    /**
     * Number of repeats of each ordering. The group test in onTouch uses loopTimes*4, but the
     * label lookups use index/4, so the two agree only while this is 1.
     */
    private int loopTimes = 1;
    MyAdapter adapter;
    ListView listView;
    /**
     * One label per ordering; four distinct fingers give 4! = 24 orderings.
     */
    private String[] data = new String[24];
    /**
     * SystemClock.uptimeMillis readings; their difference, divided by 1000, gives the run time in
     * seconds.
     */
    private long startTime,endTime;
    /**
     * Created in onCreate on the main thread, so its messages are handled there; worker threads
     * post ranking results and errors to it.
     */
    private Handler handler;
    private static final int NET_GET_XIETIAO_RECORD = 1;//获取网站数据的应答
    private static final int NET_GET_XIETIAOTIME_ERROR = 2;
    private TextView leftRegion,firstTips,secondTips;

    private RecyclerView recyclerView;
    /**
     * Refilled by parseJSONWithJSONObject on the UI thread and handed to each new
     * XietiaoRecrodAdapter.
     */
    private List<XietiaoRecord> xietiaoRecordList = new ArrayList<>(100);
    private XietiaoRecrodAdapter xietiaoRecrodAdapter;
    private ShowMsg showMsg;
    private long pressBtnTime,pressLeftBtnTime,pressRightBtnTime;
    /**
     * Base address read from resources; endpoint names are appended to it with no separator.
     */
    private String serverUrl;

    /**
     * Sets the saved theme before setContentView so it applies to the inflated layout. The handler
     * is created before initXietiaoRecordList is called, so a failed download always has a handler
     * to post to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences userPreferences = getSharedPreferences("user",MODE_PRIVATE);
        // Falls back to R.style.AppTheme when no themeColor has been saved.
        int theme = userPreferences.getInt("themeColor",R.style.AppTheme);
        setTheme(theme);

        setContentView(R.layout.activity_xietiao_lianxi);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.hide();
        }
        serverUrl = getResources().getString(R.string.ServerUrl);

        yizhi =findViewById(R.id.yizhi);
        erzhi =findViewById(R.id.erzhi);
        sanzhi =findViewById(R.id.sanzhi);
        sizhi =findViewById(R.id.sizhi);
        yizhi.setOnTouchListener(this);
        erzhi.setOnTouchListener(this);
        sanzhi.setOnTouchListener(this);
        sizhi.setOnTouchListener(this);

        // The first ordering is {0,1,2,3}, so 一 is the first expected finger and starts out
        // highlighted.
        yizhi.setBackgroundResource(R.drawable.shape_circle_red);
        buttonList = new ArrayList<>(500);
        buttonList.add(yizhi);
        buttonList.add(erzhi);
        buttonList.add(sanzhi);
        buttonList.add(sizhi);

        fingerArrList = new ArrayList<>(500);
        fingerBtnArray = new Button[]{yizhi,erzhi,sanzhi,sizhi};
        rightHandBtnArray = new Button[]{up,down};

        lianxiList = new ArrayList<>(500);

        // 生成不同组合的指形练习
        for (int finge1=0;finge1<4;finge1++){
            // Each inner loop skips fingers already chosen, so the four loops yield the 24
            // permutations in lexical order: {0,1,2,3}, {0,1,3,2}, {0,2,1,3}, and so on.
            for (int finge2=0;finge2<4;finge2++){
                if (finge2==finge1) continue;
                for (int finge3=0;finge3<4;finge3++){
                    if (finge3==finge1||finge3==finge2) continue;
                    for (int finge4 = 0;finge4<4;finge4++){
                        if (finge4==finge1||finge4==finge2||finge4==finge3) continue;
                        // A new array is made for each permutation because fingerArrList keeps the
                        // reference.
                        fingerIntArray = new int[]{finge1,finge2,finge3,finge4};
                        fingerArrList.add(fingerIntArray);
                        for (int i =0;i<loopTimes;i++){
                            lianxiList.add(fingerBtnArray[finge1]);
                            lianxiList.add(fingerBtnArray[finge2]);
                            lianxiList.add(fingerBtnArray[finge3]);
                            lianxiList.add(fingerBtnArray[finge4]);
                        }
                    }
                }

            }
        }
        //字符串 数组 data[] ， 用于 listView
        for (int i = 0;i<24;i++){
            // Joins the finger names with 、; for example, i = 1 holds {0,1,3,2} and gives 一、二、四、三.
            data[i] = fingerStrArray[fingerArrList.get(i)[0]]+"、"
                    +fingerStrArray[fingerArrList.get(i)[1]]+"、"
                    +fingerStrArray[fingerArrList.get(i)[2]]+"、"
                    +fingerStrArray[fingerArrList.get(i)[3]];
        }
         pressBtnTime=0;
        pressLeftBtnTime=0;
        pressRightBtnTime=0;

        showMsg = new ShowMsg(XietiaoLianxiActivity.this);



        //获取listView，并设置 adapter
        adapter = new MyAdapter(this,android.R.layout.simple_list_item_1,data);
        // MyAdapter reads index each time a row is drawn, so rows built later by scrolling pick up
        // the current highlight.
        listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        // 连接 xietiaoRecrodAdapter 与 recyclerView
        recyclerView =findViewById(R.id.recycler_view);
        //添加recyclerView 的分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(XietiaoLianxiActivity.this,DividerItemDecoration.VERTICAL));
        // 创建布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(XietiaoLianxiActivity.this);
        // 设置 recyclerView 的布局管理器
        recyclerView.setLayoutManager(layoutManager);
        /*
         *      从网络获取排名数据，应答
         * */
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Only a fixed message is shown; the trace carried in msg.obj is not used.
                    case NET_GET_XIETIAOTIME_ERROR:{
                        showMsg.show("获取动态信息异常！");
                    }break;
                    case NET_GET_XIETIAO_RECORD:{
                        // A new adapter wraps the same shared list each time. The recycler view is
                        // made visible whenever records arrive, including the refresh that follows
                        // an upload.
                        xietiaoRecrodAdapter = new XietiaoRecrodAdapter(xietiaoRecordList);
                        recyclerView.setAdapter(xietiaoRecrodAdapter);
                        findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
                    }break;
                    default:break;
                }
            }
        };
        // Runs on a worker thread; the result reaches the view through the handler.
        initXietiaoRecordList();
        TextView  leftRegion = findViewById(R.id.leftRegion);
        leftRegion.setText("记录排名");
        // Indefinite bar with no text. Its action hides the ranking, relabels the left area and
        // scrolls the labels back 3000 px over 2000 ms, toward the first ordering.
        Snackbar.make(recyclerView,"",Snackbar.LENGTH_INDEFINITE)
                .setAction("开始练习", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.recycler_view).setVisibility(View.GONE);
                        TextView  leftRegion = findViewById(R.id.leftRegion);
                        leftRegion.setText("左手区域");
                        listView.smoothScrollBy(-3000,2000);
                    }
                }).show();
    }

    // 四个指头Button的点击处理

    public void onClick(View v){
        // Moves the red highlight one step along lianxiList before any check, so it happens
        // whichever fingers are held. index + 1 must be below lianxiList.size(), or get throws
        // IndexOutOfBoundsException.
        Button currentBtn = lianxiList.get(index);
        currentBtn.setBackgroundResource(R.drawable.shape_circle);
        index++;
        Button nextBtn = lianxiList.get(index);
        nextBtn.setBackgroundResource(R.drawable.shape_circle_red);
        // Each case checks isPressed on the other finger buttons and returns when one of them is
        // held.
        switch (v.getId()){
            case R.id.yizhi:{
                if (erzhi.isPressed() || sanzhi.isPressed() || sizhi.isPressed()){
                    return;
                }
            }break;
            case R.id.erzhi:{
                if(yizhi.isPressed()||sanzhi.isPressed()){
                    return;
                }
                if(sizhi.isPressed()){

                }

            }break;
            case R.id.sanzhi:{
                if(yizhi.isPressed()||erzhi.isPressed()||sizhi.isPressed()){
                    return;
                }
            }break;
            case R.id.sizhi:{
                if(yizhi.isPressed()||erzhi.isPressed()||sanzhi.isPressed()){
                    return;
                }
            }break;

            default:break;
        }
    }

    // 四个指头Button的触摸事件
    public boolean onTouch(View v,final MotionEvent event){
        // Runs for every event while index is 0, so startTime ends up as the time of the first
        // finger's ACTION_UP, the last event before index becomes 1. A press at 1000 ms released
        // at 1200 ms starts the clock at 1200.
        if (index==0)
            startTime = SystemClock.uptimeMillis();
        //  当练习失败时，1000为哨兵
        if (index==1000){
            Snackbar snackbar = Snackbar.make(v,"指序错误，练习结束",Snackbar.LENGTH_INDEFINITE);
            if (snackbar.isShown()){
                Log.i(TAG, "onTouch: ");
            }
            Snackbar.make(v,"指序错误，练习结束",Snackbar.LENGTH_INDEFINITE)
                    .setAction("再次练习", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 重置 索引、颜色、listView
                            index = 0;
                            // Retry restores index 0 and the first highlight. Label colors are set
                            // by matching text among the visible rows, because getChildAt counts
                            // from the first visible row, not from adapter position 0.
                            yizhi.setBackgroundResource(R.drawable.shape_circle_red);
                            // 设置第一个数据的颜色
                            TextView textView0 = (TextView)listView.getChildAt(0);
                            textView0.setTextColor(Color.BLACK);
                            if (textView0.getText().equals(data[0])){
                                textView0.setTextColor(Color.RED);
                            }
                            // 遍历，设置 正在练习的动作颜色 ； 重置其他颜色
                            int lastIndex= listView.getLastVisiblePosition();
                            // lenth is the number of visible rows after the first. With rows 0 to
                            // 5 on screen it is 5, and children 1 to 5 are recolored until the row
                            // equal to data[0] is found.
                            int firstIndex = listView.getFirstVisiblePosition();
                            int lenth = lastIndex-firstIndex;
                            for (int i=1;i<=lenth;i++){
                                TextView textViewi = (TextView)listView.getChildAt(i);
                                textViewi.setTextColor(Color.BLACK);
                                if (textViewi.getText().equals(data[index/4])){
                                    textViewi.setTextColor(Color.RED);
                                    break;
                                }
                            }
                            listView.smoothScrollBy(-3000,2000);
                        }
                    }).show();
            return false;
        }
        // 按下手指的事件
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            // Only a press is checked here. A correct finger going down changes nothing; progress
            // happens on release.
            if (v!=lianxiList.get(index)){
                lianxiList.get(index).setBackgroundResource(R.drawable.shape_circle);
                // 1000 为 哨兵
                index = 1000;
                // Having set index to 1000, every later touch takes the sentinel branch until the
                // retry action resets it. This bar lasts LENGTH_LONG, while the sentinel branch's
                // bar stays until it is dismissed.
                Snackbar.make(v,"指序错误，练习结束",Snackbar.LENGTH_LONG)
                        .setAction("再次练习", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 重置 索引、颜色、listView
                                index = 0;
                                yizhi.setBackgroundResource(R.drawable.shape_circle_red);
                                // 设置第一个数据的颜色
                                TextView textView0 = (TextView)listView.getChildAt(0);
                                // Unlike the other retry action, row 0 is not set to black first;
                                // it only turns red if it holds data[0].
                                if (textView0.getText().equals(data[0])){
                                    textView0.setTextColor(Color.RED);
                                }
                                // 遍历，设置 正在练习的动作颜色 ； 重置其他颜色
                                int lastIndex= listView.getLastVisiblePosition();
                                int firstIndex = listView.getFirstVisiblePosition();
                                int lenth = lastIndex-firstIndex;
                                for (int i=1;i<=lenth;i++){
                                    TextView textViewi = (TextView)listView.getChildAt(i);
                                    textViewi.setTextColor(Color.BLACK);
                                    if (textViewi.getText().equals(data[index/4])){
                                        textViewi.setTextColor(Color.RED);
                                        break;
                                    }
                                }
                                listView.smoothScrollBy(-3000,2000);
                            }
                        }).show();
                return false;
            }
        }else if (event.getAction()==MotionEvent.ACTION_UP){
            // 释放 手指
            lianxiList.get(index).setBackgroundResource(R.drawable.shape_circle);
            index++;
            // When index reaches lianxiList.size() (96 with loopTimes 1), the run is complete and
            // no button is highlighted.
            if (index< lianxiList.size())
                lianxiList.get(index).setBackgroundResource(R.drawable.shape_circle_red);
            else if (index==lianxiList.size()){
                endTime=SystemClock.uptimeMillis();
                // Elapsed seconds: for example, 45300 ms between the first release and the last
                // release gives 45.3.
                double yongshi = (endTime-startTime)/1000.0;
                // Uploads on a worker thread, so the UI continues at once.
                addToXietiaoRecord(yongshi);

                // Hides the finger buttons, so no further touches count until the retry action
                // shows them again.
                findViewById(R.id.fingerBtn).setVisibility(View.GONE);
                TextView  leftRegion = findViewById(R.id.leftRegion);
                leftRegion.setText("记录排名");
                Snackbar.make(v,"练习结束，用时："+yongshi+"秒",Snackbar.LENGTH_INDEFINITE)
                        .setAction("再次练习", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                findViewById(R.id.fingerBtn).setVisibility(View.VISIBLE);
                                findViewById(R.id.recycler_view).setVisibility(View.GONE);
                                TextView  leftRegion = findViewById(R.id.leftRegion);
                                leftRegion.setText("左手区域");
                                // Resetting index to 0 means the next touch sets startTime again.
                                index = 0;
                                yizhi.setBackgroundResource(R.drawable.shape_circle_red);
                                listView.smoothScrollBy(-3000,2000);
                            }
                        }).show();
                return false;
            }
            // 完成一组指序后，滚动 listView 并标出下一组
            if (index%(loopTimes*4)==0){
                // Reached after each full ordering. The list scrolls by one row's height, and the
                // visible rows turn black except the one equal to data[index/4]. At index 8 that
                // row is data[2] = 一、三、二、四.
                int height = listView.getChildAt(0).getHeight();
                listView.smoothScrollBy(height,2000);
                int lastVisibleIndex = listView.getLastVisiblePosition();
                int firstVisibleIndex=listView.getFirstVisiblePosition();
                int listViewCount = lastVisibleIndex-firstVisibleIndex;
                // The red row is found by its text, not by its position, and the loop stops at the
                // first match.
                for (int i =0;i<=listViewCount;i++){
                    TextView textView = (TextView)listView.getChildAt(i);
                    textView.setTextColor(Color.BLACK);
                    if (textView.getText().equals(data[index/4])){
                        textView.setTextColor(Color.RED);
                        break;
                    }

                }

            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
    // 创建自定义 listView 适配器，显示数据
    class MyAdapter extends ArrayAdapter<String> {
        /**
         * Layout id for each row. android.R.layout.simple_list_item_1 has a TextView as its root,
         * which the cast in getView depends on.
         */
        private int resourceId;

        // 一开始 应该第一个元素 为红色
        public MyAdapter(Context context, int textViewResourceId, String[] objects){
            super(context,textViewResourceId,objects);
            resourceId=textViewResourceId;
        }

        /**
         * Inflates a new row for each call and colors it red when position equals index/4, the
         * ordering being practised. During the sentinel 1000 that value is 250, beyond the 24
         * rows, so no redrawn row turns red.
         */
        public View getView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view=inflater.inflate(resourceId,parent ,false);
            TextView textView = (TextView)view;
            textView.setText(getItem(position));
            textView.setTextColor(Color.BLACK);
            if (position== index/4)
                textView.setTextColor(Color.RED);
            return view;
        }

    }



    /**
     * Sends a finished time from a worker thread. Without a saved nickname, it only shows a hint
     * on the UI thread and neither uploads nor refreshes the ranking.
     */
    private void addToXietiaoRecord(final double yongshi){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                SharedPreferences userPreferences = getSharedPreferences("user", MODE_PRIVATE);
                String imei = userPreferences.getString("imei", null);
                String nickname=userPreferences.getString("nickname",null);
                if(nickname == null||nickname.trim().equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsg.show("输入昵称后可查看自己的排名");
                        }
                    });
                    return;
                }

                try {
                    URL url = new URL(serverUrl+"addToXietiaoRecord");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());

                    // writeBytes keeps only the low byte of each char, so the nickname is
                    // URL-encoded to ASCII first. imei and yongshi go in as plain text; a time of
                    // 45.3 is sent as 45.3.
                    out.writeBytes("&imei=" + imei + "&nickname=" + URLEncoder.encode(nickname,"UTF-8") + "&yongshi=" + yongshi);
                    // getInputStream waits for the server's reply and throws on an error status,
                    // which sends control to the catch block; the reply body is not read.
                    connection.getInputStream();

                    // The ranking is refetched only after a successful upload. Any exception logs
                    // the trace, tells the user and skips the refresh.
                    initXietiaoRecordList();       //记录完成排名后，刷新记录列表

                } catch (Exception e) {
                    StringWriter w = new StringWriter();
                    e.printStackTrace(new PrintWriter(w));
                    Log.i(TAG, "异常："+w.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsg.show("练习成绩上传失败");
                        }
                    });
                    return;
                } finally {
                    // Runs on success, on failure and after the early return in the catch block.
                    if (connection != null){
                        connection.disconnect();
                    }

                }
            }
        }).start();

    }


    /*************************************************************************************
     *   private void initXietiaoRecordList():
     *       获取熟练排名信息，更新于recyclerView
     *************************************************************************************/

    private void initXietiaoRecordList(){
        // Reads the whole GET reply into one string on a worker thread. Failures of any kind reach
        // the handler as NET_GET_XIETIAOTIME_ERROR.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(serverUrl+"getXietiaoRecord");
                    httpURLConnection =(HttpURLConnection)url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(8000);  // 服务器 接收数据等待时间
                    httpURLConnection.setReadTimeout(8000);     // 获取数据等待时间
                    InputStream in = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line ;
                    // readLine drops line breaks, which JSON parsing does not need.
                    while ((line=reader.readLine())!=null){
                        stringBuilder.append(line);
                    }
                    // The list the recycler view shows is refilled on the UI thread.
                    final String json = stringBuilder.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseJSONWithJSONObject(json);
                        }
                    });
                }catch (Exception e){
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String trace = sw.toString();
                    Message msg = new Message();
                    msg.what = NET_GET_XIETIAOTIME_ERROR;
                    // The stack trace text travels with the message.
                    msg.obj = trace;
                    handler.sendMessage(msg);
                }finally {
                    if (httpURLConnection != null){
                        httpURLConnection.disconnect();
                    }

                }

            }
        }).start();
    }

    // 保存到内存中
    private void parseJSONWithJSONObject(String jsonData){
        // Clearing first means a reply with only blank nicknames leaves an empty list. A
        // JSONException partway through keeps the entries parsed so far and sends no message, so
        // the views are not updated.
        xietiaoRecordList.clear();
        try{
            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i<jsonArray.length();i++){
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String nickname = jsonObj.getString("nickname");
                // Blank nicknames are skipped, but rank uses the array position i+1, so skipping
                // the second entry makes the next record rank 3.
                if (nickname.trim().equals("")) continue;
                double yongshi = jsonObj.getDouble("yongshi");
                String lianxiTime = jsonObj.getString("lianxiTime");
                // Only the text before the first space is kept, so 'a b' gives 'a'; lianxiTime
                // must contain a space.
                int spaceIndex = lianxiTime.indexOf(" ");
                XietiaoRecord xietiaoRecord =new XietiaoRecord(i+1,nickname,yongshi,lianxiTime.substring(0,spaceIndex));
                xietiaoRecordList.add(xietiaoRecord);
            }
            // The handler processes this message on the main thread and installs the adapter.
            Message msg = new Message();
            msg.what = NET_GET_XIETIAO_RECORD;
            handler.sendMessage(msg);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
