/*
 * Keeps an editable score as a list of seven-field string records in yuepuInput, changed at a
 * cursor index by the public set methods, and draws it as a grid of cells. Each edit updates
 * yuepuInput and then calls chongbianYuepu, which rebuilds yuepuOutput with blank spacer cells
 * chosen by YuepuSpace, may append an automatic bar line, splits the cells into rows of at most 25
 * and repositions the cursor. onDraw and onTouchEvent work only from yuepuOutput and the row sizes
 * in mhzdzfs. getYuepu turns the records into text, joining fields with commas and records with
 * asterisks, and setYuepuInput reads that text back. A Handler posts the view itself as a Runnable
 * to blink the cursor until the view is detached.
 */
package wwb.xuanqu.singleversion.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wwb.xuanqu.singleversion.tools.DrawYuepu;
import wwb.xuanqu.singleversion.tools.YuepuSpace;

public class CreateView extends View implements Runnable{

    private static final String TAG="wenbo";
    /**
     * Row pitch in pixels: row n has its baseline at 150 + 240*n, and onTouchEvent divides the
     * touch y by it to find the row.
     */
    final Integer HANGGAO=240;                             //每行的高度
    //输入的乐谱
    private List<String[]> yuepuInput=new ArrayList<>();
    /**
     * Holds the yuepuInput records in order (fields: symbol, octave mark or ZP/ZS value, duration
     * lines, grace or triplet tag, slur tag, fingering, technique mark) with blank spacer records
     * between some of them. Each entry takes one drawing cell. It stores the same array objects as
     * yuepuInput, not copies.
     */
    private List<String[]> yuepuOutput=new ArrayList<>();
    /**
     * Number of cells in each row, filled by computeRowSizes. After that method runs, the last
     * entry is always 25.
     */
    private List<Integer> mhzdzfs=new ArrayList<>();       //每行字符数
    /**
     * The cursor is drawn only while this is true. run toggles it, and a touch that moves the
     * cursor sets it back to true.
     */
    private boolean blinkVal=true;
    /**
     * Cursor position in pixels. onDraw draws it from 60 above to 20 below cursorY, and 150 is the
     * first row's baseline.
     */
    private float cursorX=1f;
    private float cursorY=150;
    /**
     * Cursor, counted as the number of yuepuInput records before it. Most editors read the record
     * at yuepuyoubiao-1 and insert new records at yuepuyoubiao.
     */
    private int yuepuyoubiao;
    /**
     * Row count from the previous layout. computeRowSizes compares the new count against it to
     * detect a newly added row.
     */
    private int hangshu=1;
    /**
     * True right after setQyy inserts a front grace record, and true right after setHyy inserts a
     * back grace record. setYinfu uses these flags to pick its target record, and a cursor move by
     * touch clears both.
     */
    private boolean qyyOnOff=false;
    private boolean hyyOnOff=false;
    /**
     * Measured view width, set in onMeasure; 1080 applies until then. A row's cell width is this
     * value divided by that row's cell count.
     */
    private int specSizeWidth=1080;
    private ScrollView scrollView;
    /**
     * Starting meter for each rebuild. Its first character is read as the number of beats per bar,
     * and "12/8" is handled as a special case.
     */
    private String paihao;
    
    /**
     * Symbols treated as notes. The editors for accidentals, durations, dots, ties, grace notes
     * and technique marks act only on records whose field 0 is in this list.
     */
    String yinfuArray[]={"0","1","#1","b2","2","#2","b3","3","4","#4","b5","5","#5","b6","6","#6","b7","7"};
    private DrawYuepu drawYuepu=new DrawYuepu();
    private YuepuSpace yuepuSpace=new YuepuSpace();
    private Paint paint1,paint2,paint3,changongPaint,paint4,boldPaint;
    private Handler handler;
    
    List<String> yinfuList= Arrays.asList(yinfuArray);
    /**
     * Symbols that setZhifa steps over when it moves the cursor forward to the next note.
     */
    String feiYinfuArr[]={"", "-", ".", "..", "|", "||", "||:", ":||", "jx", "Z", "转", "１", "＝"};
    List <String > feiYinfuList= Arrays.asList(feiYinfuArr);
    
    //空构造方法
    public CreateView(Context context) {
        super(context);
    }

    public CreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint1=new Paint();
        paint1.setColor(Color.BLACK);
        paint1.setAntiAlias(true);
        paint1.setTextAlign(Paint.Align.CENTER);
        paint1.setTextSize(65);
        paint1.setStrokeWidth(4);
        
        paint2=new Paint();
        paint2.setColor(0xFF21BA45);
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(6);

        paint3=new Paint();
        paint3.setColor(0xCC000000);
        paint3.setAntiAlias(true);
        paint3.setFakeBoldText(true);
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3.setTextSize(35);
        changongPaint=new Paint();
        changongPaint.setColor(0xCC000000);
        changongPaint.setAntiAlias(true);
        changongPaint.setFakeBoldText(true);
        changongPaint.setTextAlign(Paint.Align.LEFT);
        changongPaint.setTextSize(30);
        paint4=new Paint();
        paint4.setColor(0xAA000000);
        paint4.setAntiAlias(true);
        paint4.setStrokeWidth(4);
        paint4.setStyle(Paint.Style.STROKE);
    
        boldPaint=new Paint();
        boldPaint.setColor(Color.BLACK);
        boldPaint.setAntiAlias(true);
        boldPaint.setStrokeWidth(8);
        // Starts the blink loop straight away by posting this view's run; onDetachedFromWindow
        // removes it.
        handler=new Handler();
        handler.post(this);
    }
    //获取前倚音状态
    public boolean getQyyOnoff(){
        return qyyOnOff;
    }
    //获取后倚音状态
    public boolean getHyyOnoff(){
        return hyyOnOff;
    }
    //获取乐谱的输入结果
    public String getYuepu() {
        // Returns null for an empty score. Otherwise it first makes sure the score ends in an end
        // line, and it does this by changing yuepuInput itself: a trailing "|" is replaced by
        // "||", and any last symbol other than "||" or ":||" gets a "||" record appended.
        if(yuepuInput.size()==0)return null;
        if(yuepuInput.get(yuepuInput.size()-1)[0].equals("|"))
        {
            yuepuInput.remove(yuepuInput.size()-1);
            yuepuInput.add(new String[]{"||", "", "", "", "", "", ""});
        }else if(!yuepuInput.get(yuepuInput.size()-1)[0].equals("||")&&!yuepuInput.get(yuepuInput.size()-1)[0].equals(":||")){
            yuepuInput.add(new String[]{"||", "", "", "", "", "", ""});
        }
        String yuepu = "";
        for(int i=0;i<yuepuInput.size();i++){
            String data[]=yuepuInput.get(i);
            String line="";
            // Drops trailing empty fields: the scan from the end finds the last non-empty field j
            // and writes fields 0 through j joined by commas, so {"5",".","/","","","",""} becomes
            // "5,.,/". A record with every field empty gives an empty string.
            for(int j=data.length-1;j>-1;j--){
                if(!data[j].equals("")) {
                    for (int k = 0; k < j; k++) {
                        line += data[k] + ",";
                    }
                    line += data[j];
                    break;
                }
            }
            yuepu+=line+"*";
        }
        // Removes the final "*" separator. The text is never empty here because a "||" record was
        // ensured above.
        return yuepu.substring(0,yuepu.length()-1);
    }
    //设置scrollView的
    public void setScrollView(ScrollView scrollView) {
        // computeRowSizes animates this ScrollView when a row is added while the cursor is at the
        // end of a score that already had three rows.
        this.scrollView = scrollView;
    }

    public void setYinfu(String yinfuStr) {
        // The first character is the symbol. A two-character input puts its second character in
        // the octave field, so "5." gives {"5","."}. Any three-character input gets the octave
        // mark "^^".
        String data[]={String.valueOf(yinfuStr.charAt(0)),""};
        if(yinfuStr.length()==2){
            data[1]=String.valueOf(yinfuStr.charAt(1));
        }else if(yinfuStr.length()==3){
            data[1]="^^";
        }
        // With qyyOnOff the target is the grace record just before the cursor, and with hyyOnOff
        // it is the record at the cursor. When neither flag is set, the target is record 0.
        int yuepuCursor=0;
        if(qyyOnOff)
        {
            yuepuCursor=yuepuyoubiao-1;
        }
        else if (hyyOnOff) {
            yuepuCursor=yuepuyoubiao;
        }
        String input[] = yuepuInput.get(yuepuCursor);
        if(input[0]=="")
        {
            input[0]=data[0];
            input[1]=data[1];
        }else {
            // A record holds at most two pitches joined by "&", and a third is ignored. Fields 0
            // and 1 grow together, so "5" and "" become "5&3" and "&^" when "3^" is added.
            if(input[0].contains("&"))return;
            input[0]+="&"+data[0];
            input[1]+="&"+data[1];
        }
        yuepuInput.set(yuepuCursor,input);
        chongbianYuepu(yuepuInput);
    }
    
    public void set32fYinfu(String yinfuStr){
        int yuepuCursor;
        // Parses the symbol and octave mark as setYinfu does, then inserts a new record with
        // duration "///" at the cursor and moves the cursor past it.
        String data[]={String.valueOf(yinfuStr.charAt(0)),""};
        if(yinfuStr.length()==2){
            data[1]=String.valueOf(yinfuStr.charAt(1));
        }else if(yinfuStr.length()==3){
            data[1]="^^";
        }
        yuepuCursor=yuepuyoubiao;
        yuepuyoubiao++;
        yuepuInput.add(yuepuCursor,new String[]{data[0],data[1],"///","","","",""});
        chongbianYuepu(yuepuInput);
    }


    public void setAiInput(List<String[]> inputs){
        // Copies each incoming array into a new seven-slot record and inserts the records in order
        // at the cursor, moving the cursor past each one. Slots beyond a source array's length
        // stay null, and a source array may have at most seven fields.
        for(int i=0;i<inputs.size();i++){
            String input[]=new String[7];
            for(int j=0;j<inputs.get(i).length;j++){
                input[j]=inputs.get(i)[j];
            }
            yuepuInput.add(yuepuyoubiao,input);
            yuepuyoubiao++;
        }
        chongbianYuepu(yuepuInput);
    }
    
    //变音
    public void setBianyin(String bianFuhao) {
        // Acts on the record before the cursor. When hyyOnOff is set, it acts instead on the back
        // grace record at the cursor.
        int yuepuCursor=yuepuyoubiao-1;//游标
        if(hyyOnOff)yuepuCursor++;
        if(yuepuCursor<0)return;
        String temp[]=yuepuInput.get(yuepuCursor);
        // In a two-pitch record, only the second pitch is changed, and the first is kept when the
        // record is rebuilt below.
        String temps[]=temp[0].split("&");    //如果是2个音就&分割
        String yinfu=temp[0];
        if(temps.length==2){
            yinfu=temps[1];
        }
        // Accepts only notes other than "0". A sharp is refused on 3, 7, b3 and b7, and a flat on
        // 1, 4, #1 and #4.
        if(yinfuList.contains(yinfu)&&!yinfu.equals("0")) {
            if(bianFuhao.equals("#")){
                //都有#的不能只能改
                if(yinfu.equals("3")||yinfu.equals("7")||yinfu.equals("b3")||yinfu.equals("b7")
                        )return;
            }else{
                if(yinfu.equals("4")||yinfu.equals("1")||yinfu.equals("#4")||yinfu.equals("#1")
                        )return;
            }
            // A plain pitch gains the sign ("5" becomes "#5"), the same sign removes it ("#5"
            // becomes "5"), and the opposite sign replaces it ("b6" with "#" becomes "#6").
            if(yinfu.length()==1){
                yinfu=bianFuhao+yinfu;
            }else if(String.valueOf(yinfu.charAt(0)).equals(bianFuhao)){
                yinfu=String.valueOf(yinfu.charAt(1));
            }else{
                yinfu=bianFuhao+yinfu.charAt(1);
            }
            temp[0]=yinfu;
            if(temps.length==2){
                yinfu=temps[0]+"&"+yinfu;
                temp[0]=yinfu;
            }
            yuepuInput.set(yuepuCursor,temp);
            chongbianYuepu(yuepuInput);
        }
    }
    
    //时值
    public void setShizhi(String yinfuStr) {
        // Sets the duration field of the note before the cursor. Choosing the value it already has
        // clears the field instead.
        int yuepuCursor=yuepuyoubiao-1;      //游标
        if(yuepuCursor<0)return;
        String input[] = yuepuInput.get(yuepuCursor);
        if(!yinfuList.contains(input[0])) return;
        //点击相同时值退回原来单位
        if(input[2].equals(yinfuStr)){
            input[2]="";
            // A "." record right after the note has its own duration field. Clearing the note's
            // duration resets that field to a bare ".", and setting "/" copies "/" into it. Any
            // other value shows a toast and leaves the dot unchanged, though the note still gets
            // the new value.
            if(yuepuyoubiao<yuepuInput.size()) {
                if (yuepuInput.get(yuepuyoubiao)[0].equals(".")) {
                    yuepuInput.remove(yuepuyoubiao);
                    yuepuInput.add(yuepuyoubiao, new String[]{".", "", "", "", "","",""});
                }
            }
        }
        else{
            input[2]=yinfuStr;
            if(yuepuyoubiao<yuepuInput.size()) {
                if (yuepuInput.get(yuepuyoubiao)[0].equals(".")) {
                    if (yinfuStr.equals("/")) {
                        yuepuInput.remove(yuepuyoubiao);
                        yuepuInput.add(yuepuyoubiao, new String[]{".", "", "/", "", "", "", ""});
                    } else {
                        Toast toast = Toast.makeText(getContext(), "不支持附点16分音符", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        }
        yuepuInput.set(yuepuCursor,input);
        chongbianYuepu(yuepuInput);
    }
    
    //附点
    public void setFudian(String fudianNum){
        // Inserts a dot record after the note, carrying the note's duration in field 2, and moves
        // the cursor past it. The only refused case is ".." on a "//" note. Because the record
        // before the cursor must be a note, a dot cannot follow another dot.
        int yuepuCursor=yuepuyoubiao-1;       //游标
        if(yuepuCursor<0)return;
        String input[]=yuepuInput.get(yuepuCursor);
        if(!yinfuList.contains(input[0])) return;
        //16分音符不能加双附点
        if(!input[2].equals("//")||!fudianNum.equals("..")){
            String info[]={fudianNum,"",input[2],"","","",""};
            yuepuInput.add(yuepuyoubiao,info);
            yuepuyoubiao++;
            chongbianYuepu(yuepuInput);
        }
    }
    
    //延音线
    public void setYyx() {
        // Adds a "-" record only after a note or another "-", so several dashes can follow one
        // note.
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0)return;
        String info[]=yuepuInput.get(yuepuCursor);
        //不缀在音符后面
        if(!info[0].equals("-")&&!yinfuList.contains(info[0])) return;
        yuepuInput.add(yuepuyoubiao,new String[]{"-","","","","","",""});
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }

    //小节线
    public void setXjx() {
        // Refuses a second "|" in a row with a toast. A preceding "||" is removed (the cursor
        // steps back first) so that the "|" takes its place.
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0)return;
        String info[]=yuepuInput.get(yuepuCursor);
        //不能连续输入小节线
        if(info[0].equals("|")){
            Toast.makeText(getContext(), "不允许连续输入小节线", Toast.LENGTH_SHORT).show();
            return;
        }
        if(info[0].equals("||")){
            yuepuInput.remove(--yuepuyoubiao);
        }
        yuepuInput.add(yuepuyoubiao, new String[]{"|", "", "", "", "", "", ""});
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }

    //结束线
    public void setEndLine() {
        // Does nothing after an existing "||". A preceding "|" is removed so that the "||"
        // replaces it.
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0)return;
        String info[]=yuepuInput.get(yuepuCursor);
        if(info[0].equals("||")){
            return;
        }
        if (info[0].equals("|")){
            yuepuInput.remove(--yuepuyoubiao);
        }
        yuepuInput.add(yuepuyoubiao,new String[]{"||","","","","","",""});
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }

    //反复记号号，起始线
    public void setRepeatS() {
        // Unlike the other line editors, this one also works at the very start of the score
        // (cursor 0), where it simply inserts "||:".
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor>-1){
            String info[]=yuepuInput.get(yuepuCursor);
            if(info[0].equals("||:")){
                return;
            }
            if (info[0].equals("|")){
                yuepuInput.remove(--yuepuyoubiao);
            }
        }
        yuepuInput.add(yuepuyoubiao, new String[]{"||:", "", "", "", "","",""});
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }

    //终止线
    public void setRepeatE(){
        // Does nothing after an existing ":||". A preceding "|" is replaced by the ":||".
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0)return;
        String info[]=yuepuInput.get(yuepuCursor);
        if(info[0].equals(":||")){
            return;
        }
        if (info[0].equals("|")){
            yuepuInput.remove(--yuepuyoubiao);
        }
        yuepuInput.add(yuepuyoubiao,new String[]{":||","","","","","",""});
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }

    //前倚音
    public void setQyy(){
        // Inserts an empty record tagged "qyy" before the note at the cursor. Because yuepuyoubiao
        // is not changed, the note shifts to the cursor index and the cursor now sits between the
        // grace record and the note. setYinfu then fills the grace record while qyyOnOff is true.
        // The method is refused while a back grace record is being filled.
        if(hyyOnOff)return;
        int yuepucursor=yuepuyoubiao-1;
        if(yuepucursor<0)return;
        String info[]=yuepuInput.get(yuepucursor);
        if(!yinfuList.contains(info[0]))return;
        if(info[3].equals("qyy"))return;
        //16分、32分音符不能添加
        if(info[2].equals("//")||info[2].equals("///"))return;
        //不能和颤音冲突
        if(info[6].equals("tr")){
            Toast toast = Toast.makeText(getContext(), "不支持同时添加前倚音和颤指音", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        //取消前倚音
        if(yuepucursor>0 && yuepuInput.get(yuepucursor-1)[3].equals("qyy")){
            yuepuInput.remove(yuepucursor-1);
            yuepuyoubiao--;
            chongbianYuepu(yuepuInput);
            qyyOnOff=false;
            return;
        }
        //前一个符号没有时值线时不复制时值
        if(yuepucursor>0 && yuepuInput.get(yuepucursor-1)[2].equals("")){
            yuepuInput.add(yuepucursor,new String[]{"","","","qyy","","",""});
        }else{
            yuepuInput.add(yuepucursor,new String[]{"","",info[2],"qyy","","",""});
        }
        chongbianYuepu(yuepuInput);
        qyyOnOff=true;
    }

    //后倚音
    public void setHyy(){
        // Toggles a back grace record. An empty "hyy" record is inserted right after the note, the
        // cursor stays before it, and setYinfu and setBianyin write into it while hyyOnOff is
        // true. If the next record is already "hyy", it is removed instead.
        if(qyyOnOff)return;
        int yuepucursor=yuepuyoubiao-1;
        if(yuepucursor<0)return;
        String info[]=yuepuInput.get(yuepucursor);
        if(!yinfuList.contains(info[0]))return;
        if(info[3].equals("qyy"))return;
        //16分、32分音符不能添加
        if(info[2].equals("//")||info[2].equals("///"))return;
        //取消后倚音
        if(yuepucursor+1<yuepuInput.size() && yuepuInput.get(yuepucursor+1)[3].equals("hyy")){
            yuepuInput.remove(yuepucursor+1);
            chongbianYuepu(yuepuInput);
            hyyOnOff=false;
            return;
        }
        yuepuInput.add(yuepucursor+1,new String[]{"","","","hyy","","",""});
        chongbianYuepu(yuepuInput);
        hyyOnOff=true;
    }

    public void setJianxie() {
        // Inserts a "jx" record after the record before the cursor and moves the cursor past it.
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0)return;
        String info[]=yuepuInput.get(yuepuCursor);
        if(info[0].equals(","))return;
        yuepuInput.add(yuepuyoubiao, new String[]{"jx", "", "", "","","",""});
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }
    
    //连弓
    public void setLiangong(){
        int yuepuCursor=yuepuyoubiao-1, lastArcePos=-1, arceNum;
        // Finds the last slur end before the cursor entry, searching from index 1; with none,
        // lastArcePos stays -1.
        for(int i=1;i<yuepuCursor;i++){
            if(yuepuInput.get(i)[4].equals("arce")){
                lastArcePos=i;
            }
        }
        // arceNum counts records since the last slur end, and a new slur needs at least two. For
        // example, with the last "arce" at index 3 and the cursor record at 4, arceNum is 1 and
        // the call returns. With no earlier "arce", the cursor record must be at index 1 or later.
        arceNum=yuepuCursor-lastArcePos;
        if(arceNum<2)return;
        String temp[]=yuepuInput.get(yuepuCursor);
        if(temp[0].equals("|")||temp[0].equals(".")||temp[0].equals("..")||temp[0].equals("-")||temp[0].equals("0")||temp[3].equals("qyy")){
            return;
        }
        // Marks the record before the cursor as the slur end, then walks backwards, skipping dots,
        // dashes, bar lines and front grace records.
        temp[4]="arce";
        yuepuInput.set(yuepuCursor,temp);
        yuepuCursor--;
        int i;
        for(i=yuepuCursor;i>=0;i--){
            temp=yuepuInput.get(i);
            if(temp[0].equals(".")||temp[0].equals("..")||temp[0].equals("|")||temp[0].equals("-")||temp[3].equals("qyy"))continue;
            // The first untagged record reached becomes the start "arcs". An "arcs" met on the way
            // becomes a middle "arcm" and the walk continues, unless it lies within one record of
            // the last slur end, in which case the walk stops. "arcm" records are passed over, and
            // any other tag stops the walk.
            if(temp[4].equals("")){
                temp[4]="arcs";
                break;
            }else if(temp[4].equals("arcs")){
                if(i-lastArcePos<2)break;
                temp[4]="arcm";
                yuepuInput.set(i,temp);
            }else if(temp[4].equals("arcm")){
                //弧线中间的音符，继续向前找
            }else{
                break;
            }
        }
        yuepuInput.set(i,temp);
        chongbianYuepu(yuepuInput);
    }
    
    //转调
    public void setZhuandiao(String info){
        // A preceding "|" is removed. Then six records are inserted in order: the "Z" marker,
        // three fixed display records, the given key text and a closing "|". The cursor ends after
        // the bar line.
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0) return;
        String temp[]=yuepuInput.get(yuepuCursor);
        if(temp[0].equals("|")){
            yuepuInput.remove(--yuepuyoubiao);
        }
        yuepuInput.add(yuepuyoubiao, new String[]{"Z", "", "", "","","",""}); //Z代表转调
        yuepuyoubiao++;
        yuepuInput.add(yuepuyoubiao, new String[]{"转", "", "", "","","",""});
        yuepuyoubiao++;
        yuepuInput.add(yuepuyoubiao, new String[]{"１", "", "", "","","",""});
        yuepuyoubiao++;
        yuepuInput.add(yuepuyoubiao, new String[]{"＝", "", "", "","","",""});
        yuepuyoubiao++;
        yuepuInput.add(yuepuyoubiao, new String[]{info, "", "", "","","",""});
        yuepuyoubiao++;
        yuepuInput.add(yuepuyoubiao, new String[]{"|", "", "", "","","","",}); //小节线
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }

    //转拍
    public void setZhuanpai(String paihaoCode){
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0) return;
        String temp[]=yuepuInput.get(yuepuCursor);
        // Only after a bar line or "||:". paihaoCode goes into field 1 and is read back as the meter
        // in chongbianYuepu.
        if(!temp[0].equals("|")&&!temp[0].equals("||:")) return;
        yuepuInput.add(yuepuyoubiao, new String[]{"ZP", paihaoCode, "", "", "","","",}); //ZP代表转拍
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }
    
    //转速
    public void setZhuansu(String bpm){
        // Works only right after a "|". That bar line is removed and a "ZS" record with the bpm in
        // field 1 takes its place. chongbianYuepu adds no automatic bar line when the score ends
        // in "ZS".
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0) return;
        String temp[]=yuepuInput.get(yuepuCursor);
        if(!temp[0].equals("|")) return;
        if(temp[0].equals("|")){
            yuepuInput.remove(--yuepuyoubiao);
        }
        yuepuInput.add(yuepuyoubiao, new String[]{"ZS", bpm, "", "", "","","",}); //ZS代表转速
        yuepuyoubiao++;
        chongbianYuepu(yuepuInput);
    }
    
    //指法
    public void setZhifa(String fingering){
        // Toggles the fingering in field 5 of the record before the cursor, then moves the cursor
        // just past the next note. For example, with records [5, -, 3] and the cursor at 1, the
        // "-" is skipped to index 2, and the cursor ends at 3, after "3".
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0)return;
        String temp[]=yuepuInput.get(yuepuCursor);
        if(temp[0].equals("|")||temp[0].equals(".")||temp[0].equals("..")||temp[0].equals("-")||temp[0].equals("0"))return;
        if(temp[5].equals(fingering))temp[5]="";
        else temp[5]=fingering;
        yuepuInput.set(yuepuCursor,temp);
        chongbianYuepu(yuepuInput);
        if(yuepuyoubiao<yuepuInput.size()) {
            while(feiYinfuList.contains(yuepuInput.get(yuepuyoubiao)[0])){
                if(yuepuyoubiao+1<yuepuInput.size()){
                    yuepuyoubiao++;
                }else {
                    break;
                }
            }
            setCursorPos(++yuepuyoubiao);
        }
    }

    //功法
    public void setGongfa(String fuhao){
        // Toggles the technique mark in field 6 of the note before the cursor. It refuses grace
        // records, "0" and non-notes. For "tr" and "⌇" it also refuses, with a toast, "8t"/"16t"
        // records, "//"/"///" durations and notes preceded by a grace record.
        int yuepuCursor=yuepuyoubiao-1;
        if(yuepuCursor<0)return;
        String temp[]=yuepuInput.get(yuepuCursor);
        if(temp[3].contains("yy"))return;                       //倚音上不能加功法符号
        if(!yinfuList.contains(temp[0])||temp[0].equals("0")) return;
        if( (temp[3].equals("8t")||temp[3].equals("16t"))&& (fuhao.equals("tr")||fuhao.equals("⌇")) ){
            Toast toast = Toast.makeText(getContext(), "不支持在三连音上添加颤音或撞音符号", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if((temp[2].equals("//")||temp[2].equals("///"))&&(fuhao.equals("tr")||fuhao.equals("⌇"))){
            Toast toast = Toast.makeText(getContext(), "不支持在16分音符或32分音符上添加前颤指音或撞音符号", Toast.LENGTH_SHORT);        //16分、32分音符不能标颤音或撞音
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if(yuepuCursor>0 && yuepuInput.get(yuepuCursor-1)[3].contains("yy")&&(fuhao.equals("tr")||fuhao.equals("⌇"))) {
            Toast toast = Toast.makeText(getContext(), "不支持同时添加前倚音和颤指音/撞音", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if(temp[6].equals(fuhao))temp[6]="";
        else temp[6]=fuhao;
        yuepuInput.set(yuepuCursor,temp);
        chongbianYuepu(yuepuInput);
    }
    
    public void setDel(){
        // Deletes the record before the cursor. If that record ends or starts a slur, the slur
        // tags are first cleared along the slur, back to its "arcs" or forward to its "arce",
        // including any "arcm" between them.
        if(yuepuyoubiao<=0)return;
        String data[];
        int yuepuCursor=yuepuyoubiao-1;
        data=yuepuInput.get(yuepuCursor);
        if(data[4].equals("arce")){
            do{
                data[4]="";
                yuepuInput.set(yuepuCursor,data);
                --yuepuCursor;
                data=yuepuInput.get(yuepuCursor);
            }while(!data[4].equals("arcs"));
            data[4]="";
            yuepuInput.set(yuepuCursor,data);
        }else if(data[4].equals("arcs")){
            do{
                data[4]="";
                yuepuInput.set(yuepuCursor,data);
                ++yuepuCursor;
                data=yuepuInput.get(yuepuCursor);
            }while(!data[4].equals("arce"));
            data[4]="";
            yuepuInput.set(yuepuCursor,data);
        }
        yuepuInput.remove(--yuepuyoubiao);
        // A front grace record now just before the cursor is deleted as well. A "." record now at
        // the cursor is also removed.
        if(yuepuyoubiao>0 && yuepuInput.get(yuepuyoubiao-1)[3].equals("qyy")){
            yuepuInput.remove(--yuepuyoubiao);
        }
        if(yuepuyoubiao<yuepuInput.size()){
            if(yuepuInput.get(yuepuyoubiao)[0].equals(".")){
                yuepuInput.remove(yuepuyoubiao);
            }
        }
        chongbianYuepu(yuepuInput);
    }


    //从乐谱字符串还原数据源yuepuInput
    public void setYuepuInput(String yuepu){
        // Reverses getYuepu: records are split on "*" and fields on ",", and missing trailing
        // fields become empty, so "5,.,/" restores {"5",".","/","","","",""}. The records are
        // appended after any existing ones, and the cursor count is not changed.
        String records[]=yuepu.split("\\*");
        for(int i=0;i<records.length;i++){
            String fields[]=records[i].split("\\,");
            String entry[]={"","","","","","",""};
            for(int j=0;j<fields.length;j++){
                entry[j]=fields[j];
            }
            yuepuInput.add(entry);
        }
        chongbianYuepu(yuepuInput);
    }

    //设置拍号
    public void setPaihao(String paihao) {
        // Sets the starting meter that every later chongbianYuepu call begins from. This method
        // does not rebuild the layout itself.
        yuepuSpace.setPaihao(paihao);
        this.paihao=paihao;
    }

    //生成唯一格式化谱子，算好了每个字符所占的位置和谱子的格式，所以 onTouch 和onDraw 只需要用到这个格式化谱子就可以了。
    private void chongbianYuepu(List<String[]> input){//生成唯一格式化谱子，供onDraw函数画图
        yuepuOutput.clear();
        String tempPaihao=paihao; //拍号临时变量
        //设置拍号
        yuepuSpace.setPaihao(tempPaihao);
        //拍数清零
        yuepuSpace.setPaishu(0);
        //设置初始八分音符空格
        yuepuSpace.setEighth();
        //设置初始16分音符空格
        yuepuSpace.setSixteenth();
        //空格和小节线
        String kong[]={"","","","","","",""};
        String xjx[]={"|","","","","","",""};
        // Every record except the last is copied to yuepuOutput, followed by a blank spacer when
        // YuepuSpace.hasSpace accepts the pair of that record and its successor. YuepuSpace's beat
        // count, reset to zero above, is read after the loop.
        for(int i=0;i<input.size()-1;i++) {
            String cur[]=input.get(i);                                       //当前音符
            String next[]=input.get(i+1);                                    //下一个音符
            if(cur[0].equals("ZP")){
                // A meter-change code puts its second character over its first, so "43" becomes
                // "3/4". This meter then applies to the following records and to the bar check
                // below.
                tempPaihao=cur[1].substring(1)+"/"+cur[1].substring(0,1);
                yuepuSpace.setPaihao(tempPaihao);
            }
            yuepuOutput.add(cur);
            if(yuepuSpace.hasSpace(cur, next))yuepuOutput.add(kong);
        }
        if(input.size()>0) {
            yuepuOutput.add(input.get(input.size() - 1));    //把最后一个音符加入进去，因为循环时把最后一个音符给跳过了。
            List <String> barLines = Arrays.asList("|", "||", "||:", ":||");
            // If the score does not already end in a bar line, and the beat count truncated to
            // whole beats equals the bar length, the same "|" array is appended to both lists and
            // the cursor count goes up by one. The bar length is the meter's first character plus
            // ".0", so "3/4" needs String.valueOf(3.0f), which is "3.0"; "12/8" needs "12.0".
            if(tempPaihao!=null&&!barLines.contains(input.get(input.size() - 1)[0])) {//拍数满一小节时自动输入小节线。拍号不为空
                float paishu = (int)yuepuSpace.getPaishu();                        //取整
                String barBeats=tempPaihao.charAt(0)+".0";                      //临时字符串
                if(tempPaihao.equals("12/8"))barBeats="12.0";                   //12/8需要单独判断
                if (String.valueOf(paishu).equals(barBeats)&&!input.get(input.size() - 1)[0].equals("ZS")) {   //拍数和最后一个字符串都要符合条件
                    yuepuOutput.add(xjx);
                    input.add(xjx);
                    yuepuyoubiao++;
                }
            }
            computeRowSizes(yuepuOutput);    //计算每行容纳的符号个数
            setCursorPos(yuepuyoubiao);
        }else{
            // For an empty score, the cursor goes back to the start of the first row.
            cursorX=1;
            cursorY=150;
        }
        // Front grace records take the duration field of the cell just before them. Because cells
        // share arrays with yuepuInput, this also changes the source records. The first and last
        // cells are not checked.
        for(int i=1;i<yuepuOutput.size()-1;i++){
            String curTemp[]=yuepuOutput.get(i);
            if(curTemp[3].equals("qyy")){
                String preTemp[]=yuepuOutput.get(i-1);
                curTemp[2]=preTemp[2];
            }
        }
        invalidate();
    }

    //设置光标的位置
    private void setCursorPos(int posOfCursor){
        // Position 0 puts the cursor at the left edge of the first row.
        if(posOfCursor==0){
            cursorX=1;
            cursorY=150;
        }
        //获取第一行数据
        int cellWidth=specSizeWidth/25;                              //默认每行25格
        if(mhzdzfs.size()>0){
            cellWidth=specSizeWidth/mhzdzfs.get(0);
        }
        int x=0,y=0;
        int j=0;
        // Walks the cells row by row and counts only records with a symbol or a field-3 tag, so
        // spacers are not counted. At the cell holding the posOfCursor-th counted record, the
        // cursor goes to that cell's right edge. For example, with 25 cells per row and a width of
        // 1080, a match in cell index 4 of row 0 gives cursorX = 43*5 = 215 and cursorY = 150.
        for(int i=0;i<yuepuOutput.size();i++) {
            // A row ends when x reaches that row's count in mhzdzfs, and the cell width then
            // follows the next row's count.
            if(x==mhzdzfs.get(y)){
                y++;
                cellWidth=specSizeWidth/mhzdzfs.get(y);
                x=0;
            }
            String data[]=yuepuOutput.get(i);
            if(!data[0].equals("")||!data[3].equals("")) {
                j++;
            }
            if(j==posOfCursor){
                x++;
                cursorX=cellWidth*x;
                cursorY=HANGGAO*y+150;
                break;
            }
            x++;
        }
    }
    
    private void computeRowSizes(List<String[]> input){// 参数传入的是格式化乐谱，计算每一行的符号个数（最多25个）
        this.setMeasuredDimension(specSizeWidth,HANGGAO*2);
        mhzdzfs.clear();
        // Fills rows of up to 25 cells. Scanning from a row start, it remembers the position of
        // the last "|", "||" or ":||" and of the last blank spacer within the first 25 cells. At
        // the 26th cell, the row is cut just after the last bar line if there is one, otherwise
        // just after the last spacer. For example, a bar line at cell 20 gives a row of 20 cells,
        // and scanning restarts at the sum of the row sizes so far.
        int count=1,barLineEnd=0;
        boolean hasBarLine=false;
        int biaoshi=0;
        List <String> barLines= Arrays.asList("|","||",":||");
        for(int i=0;i<input.size();i++){
            String data[]=input.get(i);
            if(count<=25){
                if(barLines.contains(data[0])){                            //如果自己是小节线
                    barLineEnd=count;
                    hasBarLine=true;
                }
            }
            if(count<=25) {
                if (input.get(i)[0].equals("")) {             //记录最后一个空格的位置
                    biaoshi = count;
                }
            }
            if(++count>25){
                if(hasBarLine){
                   mhzdzfs.add(barLineEnd);
                   hasBarLine=false;
                }else{
                    mhzdzfs.add(biaoshi);                      //这一行没有小节线，就在最后一个空格处换行
                }
                int sum=0;
                for(int j=0;j<mhzdzfs.size();j++){           //mhzdzfs用来记录每一行的个数，求和得到下一行的起点
                    sum+=mhzdzfs.get(j);
                }
                i=-1+sum;                                         //音符指针重新位移，初始位置从上一行末开始计算
                count=1;
            }
        }
        mhzdzfs.add(25);
        // A row beyond the previous count scrolls the ScrollView down one row height over 1.5
        // seconds, but only when the previous layout already had three or more rows and the cursor
        // is at the end of the score.
        if(mhzdzfs.size()>hangshu) {           //如果当前的行数比上一次的行数多，那么触发下面的scroll
            if(hangshu>2) {                    //如果有3行了，再输入就下滚第3行
                if(yuepuyoubiao==yuepuInput.size()){
                    final int scrollY=scrollView.getScrollY();
                    ValueAnimator va = ValueAnimator.ofInt(scrollY, scrollY + HANGGAO);// 从当前位置向下滚动一行
                    va.setDuration(1500);// 设置持续时间，可根据场景需求调整
                    va.setInterpolator(new DecelerateInterpolator());// 使用DecelerateInterpolator插值器实现速度逐渐变慢的效果
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            scrollView.scrollTo(0, (int) animation.getAnimatedValue());// 缓慢滚动效果
                        }
                
                    });
                    va.start();
                }
            }
            hangshu=mhzdzfs.size();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On release, the touch is turned into a cursor count: row = ceil(y/240), clamped to 1
        // through the row count, and column = floor(x / that row's cell width). The records with a
        // symbol or a "qyy" tag in the cells before that point become the new yuepuyoubiao. For
        // example, y=300 gives row 2, and with 25 cells in a 1080 width, x=100 gives column 2.
        if(event.getAction()==MotionEvent.ACTION_UP)
        {
            float x=event.getX();
            float y=event.getY();
            int rowCursor= (int) Math.ceil(y/HANGGAO);
            if(mhzdzfs.size()==0){
                mhzdzfs.add(25);
            }
            if(rowCursor>mhzdzfs.size())rowCursor=mhzdzfs.size();
            if(rowCursor<1)rowCursor=1;
            int colCursor= (int) Math.floor(x/(specSizeWidth/mhzdzfs.get(rowCursor-1)));
            int wei=0;
            for(int i=0;i<rowCursor-1;i++){
                wei+=mhzdzfs.get(i);
            }
            wei+=colCursor;
            if(wei>yuepuOutput.size()){
                wei=yuepuOutput.size();
            }
            int k=0;
            for(int i=0;i<wei;i++) {
                String data[]=yuepuOutput.get(i);
                if (!data[0].equals("")||data[3].equals("qyy")) {
                    k++;
                }
            }
            //游标位置改变时才更新
            if(yuepuyoubiao!=k) {
                yuepuyoubiao = k;
                // A cursor move clears both grace modes, so setYinfu and setBianyin stop targeting
                // the grace record.
                qyyOnOff=false;
                hyyOnOff=false;
                setCursorPos(k);
                blinkVal=true;
                invalidate();
            }
        }
        // Returns true for every action, so this view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
    }

    //当点击事件产生时，该方法最先会被调用
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws each cell of yuepuOutput from left to right, wrapping rows by mhzdzfs the same way
        // setCursorPos does. DrawYuepu draws the symbol; this method adds duration lines, octave
        // dots, slurs, fingering and technique marks, and finally the cursor.
        super.onDraw(canvas);
        int cellWidth=specSizeWidth/25;                            //默认每行25格
        if(mhzdzfs.size()>0){
            cellWidth=specSizeWidth/mhzdzfs.get(0);
        }
        int x=0,y=0;
        int geshu1=0;//记录是几分音符，只使用于画分音符线
        int geshuym=0;//记录上方的高音点个数
        int arcRaise=0;
        float arcLeft=0;
        float arcTop=0;
        String quyinxian="";
        for(int i=0;i<yuepuOutput.size();i++) {
            if(x==mhzdzfs.get(y)){
                y++;
                cellWidth=specSizeWidth/mhzdzfs.get(y);
                x=0;
            }
            String data[] = yuepuOutput.get(i);
            int xx = cellWidth * x;
            int yy = HANGGAO * y + 150;
            x++;
            drawYuepu.drawYinfu(canvas, yuepuOutput.get(i), xx, yy, cellWidth);

            // One, two or three lines go under the cell, 10 px apart. geshu1 records how many
            // there are, so that a low-octave dot is drawn below them.
            if (data[2].equals("/")) {
                canvas.drawLine(xx, yy+10, xx+cellWidth, yy + 10, paint1);
                geshu1=1;
            } else if (data[2].equals("//")) {
                canvas.drawLine(xx, yy+10, xx+cellWidth, yy + 10, paint1);
                canvas.drawLine(xx, yy+20, xx+cellWidth, yy + 20, paint1);
                geshu1=2;
            } else if (data[2].equals("///")) {
                canvas.drawLine(xx, yy+10, xx+cellWidth, yy + 10, paint1);
                canvas.drawLine(xx, yy+20, xx+cellWidth, yy + 20, paint1);
                canvas.drawLine(xx, yy+30, xx+cellWidth, yy + 30, paint1);
                geshu1=3;
            }else {
                geshu1=0;
            }
            //绘制高低音点
            if (!data[3].equals("qyy") && !data[3].equals("hyy")) {       //倚音不画高低音点
                // The low dot is 15 px under the baseline plus 10 px per duration line. The high
                // dots are 60 and 75 px above it, and geshuym, set to 0, 1 or 2, lifts the marks
                // drawn above the note.
                switch (data[1]){
                    case ".":
                        geshuym=0;
                        canvas.drawCircle(xx + cellWidth / 2+1, yy +15+geshu1*10, 6, paint1);       //低音点
                        break;
                    case "^":
                        geshuym=1;
                        canvas.drawCircle(xx + cellWidth / 2 + 1, yy - 60, 6, paint1);        //高音点
                        break;
                    case "^^":
                        geshuym=2;
                        canvas.drawCircle(xx + cellWidth / 2 + 1, yy - 60, 6, paint1);        //高音点
                        canvas.drawCircle(xx + cellWidth / 2 + 1, yy - 75, 6, paint1);
                        break;
                    default:
                        geshuym=0;
                        break;
                }
            }else{
                geshuym=0;
            }
            // At a slur start, the code looks ahead to the slur end for the highest octave mark or
            // a grace record. It raises the arc by 15 or 25 px and stops early once it reaches 25.
            if(data[4].equals("arcs")){     //开始延音弧线
                arcLeft=xx + cellWidth / 2;
                for(int j=i;j<yuepuOutput.size(); j++){
                    String data1[]=yuepuOutput.get(j);
                    if(arcRaise==25){
                        break;
                    }
                    switch (data1[1]){
                        case "^":
                            arcRaise=15;
                            break;
                        case "^^":
                            arcRaise=25;
                            break;
                    }
                    if(data1[3].equals("qyy")){
                        arcRaise=25;
                    }
                    if(data1[4].equals("arce")){
                        break;
                    }
                }
                arcTop=yy-70-arcRaise;
                quyinxian="arcs";
            }

            if(data[4].equals("arce")){     //结束延音弧线
                int arcBottom=yy-50-arcRaise;
                float arcEndX=xx + cellWidth/2;
                // At the slur start the top is yy-70-arcRaise, and here the bottom is yy-50-arcRaise, so on
                // the same row the gap is exactly 20. Only an end on a later row (20 plus 240 per
                // row) takes the split path: one quarter arc runs from the start to the right
                // edge, a second enters the end row from the left edge.
                if(arcBottom-arcTop>20){
                    // The first quarter arc is centred on the view's right edge and runs from the
                    // start cell up to that edge. The second arc's box is mirrored around x = 0,
                    // so its quarter runs from the left edge down to the end cell.
                    canvas.drawArc(new RectF(arcLeft, arcTop,specSizeWidth+(specSizeWidth-arcLeft),arcTop+20),-180,90,false,paint4);
                    arcLeft=-arcEndX;
                    canvas.drawArc(new RectF(arcLeft, arcBottom-20,arcEndX,arcBottom),-90,90,false,paint4);
                }else {
                    // When the slur stays on one row, a half ellipse joins the start cell's centre
                    // to the end cell's centre.
                    canvas.drawArc(new RectF(arcLeft, arcTop,arcEndX,arcBottom),-90*2,90*2,false,paint4);
                }
            }
            int fingerNum;
            // While a slur is open (from "arcs" until the "arce" cell resets quyinxian), the marks
            // above the note are placed relative to the arc height. Otherwise each high dot lifts
            // them 13 px.
            if(quyinxian.equals("arcs")){
                fingerNum=yy-20-arcRaise;
            }else{//如果不是正在画延音线的话音节符上方数字就向上偏移一个符点的距离
                fingerNum=yy-geshuym*13;
            }

            // "彡" is drawn to the right of the cell with the fingering above it. "▼" puts the
            // fingering 30 px above the mark. In all other cases, fingering is drawn first and
            // pushes the mark 30 px higher.
            if(data[6].equals("彡")){
                canvas.drawText(data[5], xx + cellWidth / 2, fingerNum-60, paint3);       //指法
                canvas.drawText(data[6], xx + cellWidth, fingerNum, changongPaint);
            }else if(data[6].equals("▼")){
                canvas.drawText(data[6], xx + cellWidth / 2, fingerNum-60, paint3);
                canvas.drawText(data[5], xx + cellWidth / 2, fingerNum-60-30, paint3);
            }
            else {
                if(!data[5].equals("")){
                    canvas.drawText(data[5], xx + cellWidth / 2, fingerNum-60, paint3);       //指法
                    fingerNum-=30;
                }
                if(data[6].equals("⌒")){
                    canvas.drawArc(new RectF(xx + cellWidth / 2-15, fingerNum-60-15,xx + cellWidth/2+15,fingerNum-60+15),-180,180,false,paint4);
                    canvas.drawCircle(xx + cellWidth / 2,fingerNum-60-3,3 , paint1);
                }else if(data[6].equals("⌇")){
                    Path path=new Path();
                    path.moveTo(xx + cellWidth / 2-15,fingerNum-65);
                    path.lineTo(xx + cellWidth / 2-9,fingerNum-80);
                    path.lineTo(xx + cellWidth / 2-3,fingerNum-65);
                    path.lineTo(xx + cellWidth / 2+3,fingerNum-80);
                    path.lineTo(xx + cellWidth / 2+9,fingerNum-65);
                    path.lineTo(xx + cellWidth / 2+15,fingerNum-75);
                    canvas.drawPath(path,paint4);
                }else if(data[6].equals("＞")){
                    // The text size is set back to 35 afterwards, so later cells keep the normal
                    // size.
                    paint3.setTextSize(45);
                    canvas.drawText(data[6], xx + cellWidth / 2, fingerNum-60, paint3);       //指法
                    paint3.setTextSize(35);
                }else
                canvas.drawText(data[6], xx + cellWidth / 2, fingerNum-60, paint3);       //指法
            }

            if(data[4].equals("arce")){     //恢复状态
                quyinxian="arce";
                arcRaise=0;
            }
        }
        // The cursor is a vertical line from 60 px above to 20 px below cursorY, drawn only in the
        // visible half of the blink cycle.
        if(blinkVal){
            canvas.drawLine(cursorX, cursorY-60, cursorX,cursorY+20, paint2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width comes from the parent's measure spec, and the height is fixed at 20000 px
        // whatever the content.
        specSizeWidth=MeasureSpec.getSize(widthMeasureSpec);
        this.setMeasuredDimension(specSizeWidth,20000);
    }

    //视图移除时停止光标闪烁
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the blink loop that the constructor posted.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Blink cycle: the cursor is hidden for 300 ms, then shown for 800 ms, and each call
        // reposts itself with the next delay.
        if(blinkVal){
            blinkVal=false;
            invalidate();
            handler.postDelayed(this,300);
        }else {
            blinkVal=true;
            invalidate();
            handler.postDelayed(this,800);
        }
    }
}
