/*
 * An editable numbered-notation accompaniment score drawn as a custom view. The editing methods
 * insert, change or remove entries of yuepuInput at the cursor index yuepuyoubiao and then call
 * chongbianYuepu. That call rebuilds yuepuOutput with spacer cells and an automatic bar line,
 * recomputes the per-row cell counts in mhzdzfs, places the cursor and redraws. onDraw and
 * setCursorPos both walk yuepuOutput with the same row-breaking rule, run() blinks the cursor
 * through a Handler, and a tap is mapped back to a cursor index. getYuepu and setYuepuInput
 * convert the score to and from '*'-separated records of ','-separated fields, and
 * createBanzouMidi writes yuepuInput as a two-track MIDI file using the current key table and bpm.
 */
package wwb.xuanqu.singleversion.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wwb.xuanqu.singleversion.tools.DrawYuepu;
import wwb.xuanqu.singleversion.tools.YuepuSpace;

public class CreateBanzouView extends View implements Runnable{
    /**
     * Replaced in onMeasure; a row's cell width is this divided by that row's cell count, e.g.
     * 1080 / 20 = 54 px.
     */
    private int specSizeWidth = 1080;//测量宽度
    /**
     * Each row is drawn 480 px below the previous one, and setCursorPos puts the cursor at 480 *
     * row + 450.
     */
    final Integer HANGGAO = 480;//行高
    /**
     * 150 + 300 = 450 is the same y that setCursorPos gives for row 0, so the reset position lines
     * up with the first row.
     */
    private float cursorX = 1f, cursorY = 150f+300;//光标的初始位置
    //里面放的是二维数组，每一个数组代表音符的属性。其中[4]属性用来标记连音线的起始(arcs)和结束(arce)
    private List<String[]> yuepuInput=new ArrayList<>();
    //用于显示的谱面，在yuepuInput的基础上加入了间隔和自动生成的小节线
    private List<String[]> yuepuOutput=new ArrayList<>();
    /**
     * Cleared only by setQudiao and refilled with noteStrings on every getYinfuNoteNum call, so it
     * can hold repeated copies; indexOf still returns a match within the first 12, which are the
     * current table.
     */
    private List<String> scaleList = new ArrayList<>(12);
    private static final String TAG = "wenbo";
    private DrawYuepu drawYuepu = new DrawYuepu();
    /**
     * Two rows of 20 are added in the constructor so that onDraw and setCursorPos can index rows
     * before the first layout; mhzdzfsFn replaces the list on every rebuild.
     */
    private List<Integer> mhzdzfs = new ArrayList<>();//每行显示的符号个数
    private Paint paint1;
    private Paint paint2;
    private Paint paint3;
    private Paint changongPaint;
    private Paint paint4;
    private Paint boldPaint;
    /**
     * Number of yuepuInput entries before the cursor; inserts go to this index and then increment
     * it, so the cursor stays after the new entry.
     */
    private int yuepuyoubiao;//谱面游标
    private Handler handler;
    private boolean blinkVal=true;//判断光标是否出现
    /**
     * Accumulates beats within the current bar while chongbianYuepu walks the list, and decides
     * where spacer cells go.
     */
    private YuepuSpace yuepuSpace = new YuepuSpace();
    /**
     * The first character gives the beats per bar for the automatic bar line, except "12/8", which
     * is handled separately.
     */
    private String paihao = "2/4";
    /**
     * Read only by createBanzouMidi to compute the tempo.
     */
    int bpm = 60;

    //通过scrollView来控制CreateBanzouView的滚动
    private ScrollView scrollView;

    public CreateBanzouView(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the paints and starts the cursor blink by posting this
     * Runnable to a Handler on the constructing thread's looper.
     */
    public CreateBanzouView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint1=new Paint();
        paint1.setColor(Color.BLACK);
        paint1.setAntiAlias(true);
        paint1.setTextAlign(Paint.Align.CENTER);
        paint1.setTextSize(65);
        paint1.setStrokeWidth(4);

        paint2=new Paint();
        paint2.setColor(0xff21ba45);
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(6);

        paint3=new Paint();
        paint3.setColor(0xcc000000);
        paint3.setAntiAlias(true);
        paint3.setFakeBoldText(true);
        paint3.setTextAlign(Paint.Align.CENTER);
        paint3.setTextSize(35);

        changongPaint=new Paint();
        changongPaint.setColor(0xcc000000);
        changongPaint.setAntiAlias(true);
        changongPaint.setFakeBoldText(true);
        changongPaint.setTextAlign(Paint.Align.LEFT);
        changongPaint.setTextSize(30);

        paint4=new Paint();
        paint4.setColor(0xaa000000);
        paint4.setAntiAlias(true);
        paint4.setStrokeWidth(4);
        paint4.setStyle(Paint.Style.STROKE);

        boldPaint=new Paint();
        boldPaint.setColor(Color.BLACK);
        boldPaint.setAntiAlias(true);
        boldPaint.setStrokeWidth(8);

        mhzdzfs.add(20);
        mhzdzfs.add(20);

        handler=new Handler();
        handler.post(this);
    }
    /**
     * Deletes the entry before the cursor. A tie marker in field 4 is cleared at both ends first:
     * "arce" walks back to its "arcs", and "arcs" walks forward to its "arce". Then the entry is
     * removed, along with a preceding entry whose field 3 is blank and a "." that directly
     * follows. Finally the score is rebuilt.
     */
    public void setDel() {
        if (yuepuyoubiao > 0) {
            //先在yuepuinput上处理
            String[] strs2 = yuepuInput.get(yuepuyoubiao - 1);
            if (strs2[4].equals("arce")) {
                // Marks at indices 2 ("arcs") and 5 ("arce") with the cursor at 6: fields 4 of
                // indices 5, 4 and 3 are cleared, then index 2 matches and is cleared. The walk
                // has no lower bound, so it needs a matching "arcs" earlier in the list.
                int a = yuepuyoubiao-1;
                while (true) {
                    String[] strs3 = yuepuInput.get(a);
                    strs3[4] = "";
                    yuepuInput.set(a,strs3);
                    a--;
                    strs3= yuepuInput.get(a);
                    if (strs3[4].equals("arcs")) {
                        strs3[4] = "";
                        yuepuInput.set(a,strs3);
                        break;
                    }
                }
            } else if (strs2[4].equals("arcs")) {
                // Mirror of the backward walk; it needs a matching "arce" later in the list
                // because there is no upper bound.
                int a = yuepuyoubiao-1;
                while (true) {
                    String[] strs3 = yuepuInput.get(a);
                    strs3[4] = "";
                    yuepuInput.set(a,strs3);
                    a++;
                    strs3= yuepuInput.get(a);
                    if (strs3[4].equals("arce")) {
                        strs3[4] = "";
                        yuepuInput.set(a,strs3);
                        break;
                    }
                }
            }
            yuepuInput.remove(--yuepuyoubiao);
            if(yuepuyoubiao>0){
                String[] str= yuepuInput.get(yuepuyoubiao-1);
                if(str[3].equals("")){
                    yuepuInput.remove(--yuepuyoubiao);
                }
            }
            // createBanzouMidi multiplies the previous note's beats by 1.5 for a ".", so a dot
            // left behind would lengthen whichever note now precedes it.
            if(yuepuyoubiao<yuepuInput.size()){
                String[] str;

                str = yuepuInput.get(yuepuyoubiao);
                if(str[0].equals(".")){
                    yuepuInput.remove(yuepuyoubiao);
                }
            }

            //再在yuepuoutput上处理
            chongbianYuepu(yuepuInput);

        }
    }
    public void setBianyin(String bianyin) {


    }
    /**
     * Merges several notes into one chord entry. Fields 0 and 1 are joined with '&', and the
     * duration comes from the last note; e.g. ("1","") and ("3","^") give "1&3" and "&^".
     * createBanzouMidi splits field 1 with limit -1 so that empty octave marks stay aligned with
     * their notes.
     */
    public void setHexuanAiInput(List<String[]> hexuanAiInput) {
        if(hexuanAiInput.size()==0){
            return;
        }
        String[] strings = {"",  "",  "",  "",  "", "", ""};
        for (int a=0;a<hexuanAiInput.size();a++ ) {
            strings[0] = strings[0]+hexuanAiInput.get(a)[0];
            strings[1] = strings[1]+hexuanAiInput.get(a)[1];
            if(a<hexuanAiInput.size()-1){
                strings[0] = strings[0]+"&";
                strings[1] = strings[1]+"&";
            }
        }
        strings[2] = hexuanAiInput.get(hexuanAiInput.size()-1)[2];
        yuepuInput.add(yuepuyoubiao++, strings);
        chongbianYuepu(yuepuInput);
    }
    /**
     * Each input is copied into a fresh 7-slot array; slots beyond the input's length stay null
     * rather than blank.
     */
    public void setAiInput(List<String[]> inputs) {
        for (int a = 0; a < inputs.size(); a++) {
            String[] input = new String[7];
            for (int b = 0; b < inputs.get(a).length; b++) {
                input[b] = inputs.get(a)[b];
            }
            yuepuInput.add(yuepuyoubiao++, input);
        }
        chongbianYuepu(yuepuInput);
    }

    /**
     * Goes through setXianhao, so a plain "|" directly before the cursor is replaced by the end
     * line instead of doubled.
     */
    public void setEndLine() {
        setXianhao("||", false);
    }
    //chongbianYuepu的作用就是在当前视图中显示出yuepuinput所代表的谱面；
    private void chongbianYuepu(List<String[]> list) {
        yuepuOutput.clear();

        String[] kong = {"",  "",  "",  "",  "", "", ""};
        // The beat counter starts from zero because the whole list is replayed from its first
        // entry on every rebuild.
        yuepuSpace.setPaishu(0);
        yuepuSpace.setEighth();
        yuepuSpace.setSixteenth();
        //里面的某些东西需要动态生成，比如小节线；
        for (int a = 0; a < list.size()-1; a++) {
            String[] cur = list.get(a);
            String[] next = list.get(a + 1);
            yuepuOutput.add(cur);
            if(yuepuSpace.hasSpace(cur,next)){
                yuepuOutput.add(kong);
            }
        }
        // An automatic bar line is added only when the score does not already end with a bar line
        // and the beats counted reach exactly one bar. E.g. "3/4" gives "3.0", which equals
        // String.valueOf(3.0f). "12/8" is special-cased because its first character would give
        // "1.0".
        if(list.size()>0) {
            yuepuOutput.add(list.get(list.size()-1));

            List<String> barLines = Arrays.asList("|", "||", "||:", ":||");
            if(paihao!=null){//只有设置了拍号才添加小节线，否则不添加。
                if (!barLines.contains(list.get(list.size() - 1)[0])) {
                    float paishu = yuepuSpace.getPaishu();
                    String barBeats;
                    if (paihao.equals("12/8")) {
                        barBeats = "12.0";
                    } else {
                        barBeats = paihao.charAt(0) + ".0";
                    }
                    if (String.valueOf(paishu).equals(barBeats)) {
                        String[] xjx = {"|", "",  "",  "",  "", "", ""};
                        yuepuOutput.add(xjx);
                        // list is yuepuInput in every call here, so the automatic bar line becomes
                        // a real entry; incrementing the cursor keeps it after the line.
                        list.add(xjx);
                        yuepuyoubiao++;
                    }
                }
            }
            // Rows must be computed before the cursor position, because setCursorPos reads
            // mhzdzfs.
            mhzdzfsFn(yuepuOutput);
            setCursorPos(yuepuyoubiao);//光标的位置需要根据游标来定
        }else{
            cursorX = 1f;
            cursorY = 150f+300;
        }
        // From the second to the second-to-last cell, a cell whose field 3 is blank takes the
        // duration field of the cell before it, so it draws the same underlines.
        for (int a=1;a<yuepuOutput.size()-1;a++) {
            String[] strings = yuepuOutput.get(a);
            if (strings[3].equals("")) {
                strings[2] = yuepuOutput.get(a-1)[2];
            }
        }
        invalidate();
    }
    /**
     * Toggles the duration mark of the entry before the cursor: the same value clears it, and a
     * different value replaces it. A following "." is rebuilt to match: it becomes a plain dot
     * when the mark is cleared and takes "/" when "/" is set. Any other value leaves the dot as it
     * is and shows a toast, although the note still takes the new value.
     */
    public void setShizhi(String shizhi) {//点击音符加减时值时
        int yuepuCursor = yuepuyoubiao-1;
        if(yuepuCursor<0){
            return;
        }
        String[] strings = yuepuInput.get(yuepuCursor);
        if(strings[2].equals(shizhi)){
            strings[2] = "";
            if(yuepuyoubiao<yuepuInput.size()) {
                String[] str = yuepuInput.get(yuepuyoubiao);
                if (str[0].equals(".")) {
                    yuepuInput.remove(yuepuyoubiao);
                    yuepuInput.add(yuepuyoubiao, new String[]{".", "", "", "", "", "", ""});
                }
            }
        }else{
            strings[2] = shizhi;
            if(yuepuyoubiao<yuepuInput.size()) {
                String[] str = yuepuInput.get(yuepuyoubiao);
                if (str[0].equals(".")) {
                    if (shizhi.equals("/")) {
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
        yuepuInput.set(yuepuCursor,strings);


        chongbianYuepu(yuepuInput);
    }
    /**
     * Inserts a dot entry after the note and copies the note's duration so that the dot gets the
     * same underlines; "..", is refused on a "//" note.
     */
    public void setFudian(String fudianNum) {
        if(yuepuyoubiao<1){
            return;
        }
        String[] yuanyin = yuepuInput.get(yuepuyoubiao-1);
        if(yuanyin[2].equals("//")&&fudianNum.equals("..")){
            return;
        }
        yuepuInput.add(yuepuyoubiao++, new String[] {fudianNum,  "",  yuanyin[2],  "", "", "", ""});
        chongbianYuepu(yuepuInput);
    }
    /**
     * Each "-" adds one beat to the preceding note in createBanzouMidi, e.g. a quarter note
     * followed by two dashes lasts 3 beats.
     */
    public void setYyx() {
        int yuepuCursor = yuepuyoubiao-1;
        if(yuepuCursor<0){
            return;
        }
        yuepuInput.add(yuepuyoubiao++, new String[] {"-",  "",  "",  "",  "", "", ""});
        chongbianYuepu(yuepuInput);
    }
    public void setQudiao(String s) {//点击音符选择调式时
        // getYinfuNoteNum refills scaleList from the table chosen below.
        scaleList.clear();
        //根据调号的哈希值选择调式
        int qudiao;
        switch (s.hashCode()) {
            case 65:
                qudiao = s.equals("") ? 7 : -1;
                break;
            case 3104:
                qudiao = s.equals("") ? 0 : -1;
                break;
            case 3107:
                qudiao = s.equals("") ? 3 : -1;
                break;
            case 67:
                qudiao = s.equals("") ? 1 : -1;
                break;
            case 68:
                qudiao = s.equals("") ? 2 : -1;
                break;
            case 69:
                qudiao = s.equals("") ? 4 : -1;
                break;
            case 70:
                qudiao = s.equals("") ? 5 : -1;
                break;
            case 71:
                qudiao = s.equals("") ? 6 : -1;
                break;
            default:
                qudiao = -1;
                break;
        }
        // Each table is a rotation of the same 12 chromatic degree names, and fazhi is the offset
        // below which getYinfuNoteNum lifts a note by an octave. An unmatched key gives -1, which
        // leaves the previous table and fazhi in place. E.g. with case 1, "1" is at index 0 and
        // gives 0 - 9 = -9, which is not below -9, so it stays -9, and -9 + 69 = MIDI 60.
        switch (qudiao) {
            case 0:
                noteStrings = new String[]{"2", "#2", "3", "4", "#4", "5", "#5", "6", "#6", "7", "1", "#1"};
                fazhi = -11;
                break;
            case 1:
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
            default:
                break;
        }


    }


    /**
     * Walks yuepuOutput with the same row breaks as onDraw and counts cells whose field 0 or field
     * 3 is non-blank until the count reaches posOfCursor. The cursor then goes to the right edge
     * of that cell. E.g. with 54 px cells, a match at column index 2 of row 1 gives x = 162 and y
     * = 480 + 450 = 930. If the count never reaches posOfCursor, the cursor keeps its previous
     * place.
     */
    private void setCursorPos(int posOfCursor) {
        if(posOfCursor==0){
            cursorX = 1f;
            cursorY = 150f+300;
        }

        int cellWidth = specSizeWidth/25;
        if(mhzdzfs.size()>0) {
            cellWidth = specSizeWidth / mhzdzfs.get(0);
        }
        int row = 0;
        int col = 0;
        int count = 0;
        for (int a = 0; a < yuepuOutput.size(); a++) {
            // A row ends when its column count reaches that row's entry in mhzdzfs.
            if (col == mhzdzfs.get(row)) {
                row++;
                cellWidth = specSizeWidth / mhzdzfs.get(row);
                col = 0;
            }
            String[] strings = yuepuOutput.get(a);

            if(!strings[0].equals("")||!strings[3].equals("")){//两/之间是/，所以需要判断strings[3]
                count++;
            }
            if (count == posOfCursor) {
                col++;
                cursorX = cellWidth * col;
                cursorY = HANGGAO * row + 450;
                break;
            }
            col++;
        }

    }
    /**
     * Lays out cells row by row, with the text baseline at 150 + 480 * row. Each cell is drawn by
     * DrawYuepu, and duration underlines go 310 px below the baseline, 10 px apart; e.g. "//" in
     * row 0 draws lines at y 460 and 470. The cursor is drawn last, from cursorY - 60 to cursorY +
     * 20.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int sccAdd;
        int gd = 0;
        int cellWidth=specSizeWidth/25;
        if(mhzdzfs.size()>0) {
            cellWidth = specSizeWidth / mhzdzfs.get(0);
        }
        int row=0;
        int col=0;
        for (int a=0;a<yuepuOutput.size();a++) {
            if (col == mhzdzfs.get(row)) {
                row++;
                gd = gd+HANGGAO;
                cellWidth = specSizeWidth / mhzdzfs.get(row);
                col = 0;
            }
            sccAdd = 150 + gd;
            String[] strs = yuepuOutput.get(a);
            col++;

            drawYuepu.drawBanzouYinfu(canvas, yuepuOutput.get(a), cellWidth*(col-1), sccAdd, cellWidth);

            if(strs[2].equals("/")){
                sccAdd=sccAdd+10+300;
                canvas.drawLine(cellWidth*(col-1),sccAdd,
                        cellWidth*(col-1)+cellWidth,sccAdd,paint1);
            }else if(strs[2].equals("//")){
                sccAdd=sccAdd+10+300;
                canvas.drawLine(cellWidth*(col-1),sccAdd,
                        cellWidth*(col-1)+cellWidth,sccAdd,paint1);
                sccAdd=sccAdd+10;
                canvas.drawLine(cellWidth*(col-1),sccAdd,
                        cellWidth*(col-1)+cellWidth,sccAdd,paint1);
            }else if(strs[2].equals("///")){
                sccAdd=sccAdd+10+300;
                canvas.drawLine(cellWidth*(col-1),sccAdd,
                        cellWidth*(col-1)+cellWidth,sccAdd,paint1);
                sccAdd=sccAdd+10;
                canvas.drawLine(cellWidth*(col-1),sccAdd,
                        cellWidth*(col-1)+cellWidth,sccAdd,paint1);
                sccAdd=sccAdd+10;
                canvas.drawLine(cellWidth*(col-1),sccAdd,
                        cellWidth*(col-1)+cellWidth,sccAdd,paint1);
            }

        }

        //画上光标
        if(blinkVal) {
            canvas.drawLine(cursorX, cursorY-60, cursorX, cursorY+20, paint2);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);


        // The fixed 30000 px height leaves room for a surrounding ScrollView to scroll through
        // many rows; mhzdzfsFn's own setMeasuredDimension call lasts only until the next measure
        // pass.
        setMeasuredDimension(specSizeWidth, 30000);
    }

    //视图移除时停止光标闪烁
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // run() reposts itself each time, so removing this callback ends the blink chain.
        handler.removeCallbacks(this);
    }

    //光标闪烁
    @Override
    public void run() {
        // The cursor is shown for 800 ms and hidden for 300 ms: a visible state switches to hidden
        // and waits 300 ms, and a hidden state switches back and waits 800 ms.
        if(blinkVal){
            blinkVal=false;
            invalidate();
            handler.postDelayed(this, 300);
        }else{
            blinkVal=true;
            invalidate();
            handler.postDelayed(this, 800);
        }
    }
    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    /**
     * Builds two parallel lists in one pass, notes (one int array of pitch offsets per sounding
     * entry) and beats (its length in quarter beats). It then writes a header, a first track with
     * the tempo and note events, and a second track with one event per whole beat. Note lengths
     * are written as beats * 480 ticks.
     */
    public void createBanzouMidi(File midiFile) {
        List<Float> beats = new ArrayList<>();
        List<int[]> notes = new ArrayList<>();
        List<String> list1 = Arrays.asList("|", "||", "||:", ":||", "", "", "", "", "");
        List<String> list2 = Arrays.asList("", "", "", "", "", "", "", "");
        int numOfNote = 0;//音符个数

        for (int a = 0; a < yuepuInput.size(); a++) {
            String[] notation = yuepuInput.get(a);
            //1.如果是小节线，忽略
            if(list1.contains(notation[0])){
                continue;
            }else if(list2.contains(notation[0])){//2.如果是调号，改变调式
                setQudiao(notation[0]);
                //TODO:理论上来说，这里的意思只是改变调式并不添加拍子，所以直接continue是没有问题的；
                continue;
            }else if(notation[0].equals("-")){//3.如果是延音线，则上一个音符加一拍；
                // Assumes a note came before; e.g. a beat of 1 followed by "-" becomes 2.
                Float b = beats.get(beats.size()-1);
                b=b+1f;
                beats.set(beats.size()-1, b);
            }else if(notation[0].equals(".")){
                // Adds half the value, e.g. an eighth of 0.5 becomes 0.75.
                Float b = beats.get(beats.size()-1);
                b=b*1.5f;
                beats.set(beats.size()-1, b);
            }else{//4.如果是音符，则添加音符和拍数。
                int[] note = null;
                String[] strs1 = notation[0].split("&");
                String[] strs2 = notation[1].split("&",-1);
                note = new int[strs1.length];
                // numOfNote counts every chord member, because each one gets its own note-on
                // event.
                for (int c = 0; c < strs1.length; c++) {
                    numOfNote++;
                    note[c] = getYinfuNoteNum(new String[]{strs1[c], c < strs2.length ? strs2[c] : ""});

                }
                notes.add(note);
                if(notation[3].equals("")){
                    beats.add(0.333f);
                }else{
                    // One slash halves the beat and each further slash halves it again; no mark
                    // means a whole beat.
                    switch (notation[2]) {
                        case "/" -> beats.add(0.5f);
                        case "//" -> beats.add(0.25f);
                        case "///" -> beats.add(0.125f);
                        default -> beats.add(1f);
                    }
                }
            }


        }
        //计算总拍数；
        Float sumOfBeats = 0f;
        // Only the integer part is used later, e.g. 2.75 beats gives 2 events in the second track.
        for (int a = 0; a < beats.size(); a++) {
            sumOfBeats += beats.get(a);
        }
        //1.首先是midi文件头
        byte[] division = {0x01, (byte) 0xe0};// 分辨率

        // 每个四分音符的微秒数
        int nn = 60000000/bpm;
        byte[] b0 = {0, 0, 0};
        b0[0] = (byte) (nn>>16);
        b0[1] = (byte) (nn>>8);
        b0[2] = (byte) nn;
        // Both track lengths are stored as big-endian 32-bit values, computed from the note count
        // and the whole-beat count.
        int numOfByte1 = numOfNote * 8 + 4 + 3;
        byte[] b1 = {0x00, 0x00, 0x00, 0x00};// 音轨长度
        b1[0] = (byte) (numOfByte1 >> 24);
        b1[1] = (byte) (numOfByte1 >> 16);
        b1[2] = (byte) (numOfByte1 >> 8);
        b1[3] = (byte) numOfByte1;
        int numOfByte2 = sumOfBeats.intValue() * 8 + 4 + 3;
        byte[] b2 = {0x00, 0x00, 0x00, 0x00};// 音轨长度
        b2[0] = (byte) (numOfByte2 >> 24);
        b2[1] = (byte) (numOfByte2 >> 16);
        b2[2] = (byte) (numOfByte2 >> 8);
        b2[3] = (byte) numOfByte2;

        byte[] b3 = {};
        byte[] b12 = {};

        byte[] b4 = {};

        byte[] b5 = {};

        try {
            FileOutputStream os = new FileOutputStream(midiFile);
            //写入头块
            os.write("".getBytes());
            os.write(new byte[] {});
            os.write(new byte[] {});
            os.write(new byte[] {});
            os.write(division);
            //第一条音轨
            os.write("".getBytes());
            os.write(new byte[] {});
            os.write(new byte[] {});
            os.write(b0);
            os.write(b5);
            os.write("".getBytes());

            os.write(b1);
            // The instrument bytes are chosen by the "playVoice" preference in the "user"
            // preferences, which defaults to "gangqin".
            String playVoice = getContext().getSharedPreferences("user",Context.MODE_PRIVATE)
                    .getString("playVoice","gangqin");
            if(playVoice.equals("gangqin")){
                os.write(b3);
            }else{
                os.write(b12);
            }
            //写入音符
            for (int a = 0; a < notes.size(); a++) {
                // Pitch offsets are relative to MIDI note 69. A rest returns -8, which becomes 61
                // here, and its note-on is written with zero velocity so it stays silent.
                int n = notes.get(a)[0]+69;
                // 计算音符编号
                //按下
                byte[] b9 = {0x00, (byte)0x90, (byte) n, 0x64};// 音符开始事件，音高，音量100
                if(n==61){
                    b9 = new byte[]{0x00, (byte)0x90, (byte) n, 0x00};
                }
                os.write(b9);
                //和弦中的其他音符按下
                for (int b = 1; b < notes.get(a).length; b++) {
                    byte[] b11 = {0x00, (byte) 0x90, (byte) (notes.get(a)[b] + 69), 0x64};
                    os.write(b11);
                }
                int n1 = notes.get(a)[0]+69;
                // Delta ticks are written as a two-byte variable-length quantity: the high 7 bits
                // with the continuation bit set, then the low 7 bits. E.g. 1 beat gives 480, which
                // splits into 3 and 96, and 0.5 gives 240, which splits into 1 and 112. Only
                // values below 16384 (about 34 beats) fit.
                char a1 = (char) (beats.get(a)*480);
                byte[] b15 = { (byte) (0x80+(a1>>7)), (byte) (a1&127)};
                // With no status byte, running status applies, so the note number and a zero
                // velocity end the first note after the delta.
                byte[] b10 = new byte[] { (byte) n1, 0x00};
                os.write(b15);
                os.write(b10);
                //和弦中的其他音符松开
                for (int b = 1; b < notes.get(a).length; b++) {
                    int n2 = notes.get(a)[b]+69;
                    byte[] b14 = new byte[] { (byte) 0x80, 0x00 };
                    byte[] b16 = new byte[] { (byte) n2, 0x00};
                    os.write(b14);
                    os.write(b16);
                }
            }
            //第二条音轨
            os.write(b5);
            os.write("".getBytes());
            os.write(b2);
            os.write(b4);
            //写入所要添加的拍数
            for (int a = 0; a < sumOfBeats.intValue(); a++) {
                byte[] b17 = new byte[] { (byte) 0x83, 0x60};
                byte[] b18 = new byte[] { 0x45, 0x00};
                os.write(new byte[] {});
                os.write(b17);
                os.write(b18);

            }
            os.write(b5);


            os.close();
        } catch (Exception e) {
            Log.i(TAG, "createBanzouMidi: Error");
            e.printStackTrace();
        }


    }

    /**
     * The default table and threshold are the same pair that setQudiao selects in case 2.
     */
    String[] noteStrings = new String[]{"#6", "7", "1", "#1", "2", "#2", "3", "4", "#4", "5", "#5", "6"};
    int fazhi = -7;//阈值用于动态改变高低八度
    /**
     * Turns a degree name and an octave mark into a semitone offset from MIDI 69. Flats are
     * respelled as sharps, and "0" (a rest) returns -8. The base offset is the table index minus
     * 9, or minus 21 when fazhi is below -9. A base below fazhi is lifted an octave, so the
     * degrees climb within one octave. With the default table, "1" (index 2) gives -7, which is
     * MIDI 62; "7" (index 1) gives -8 + 12 = 4, which is MIDI 73.
     */
    private int getYinfuNoteNum(String[] toneData) {
        //1.确定转调
        for (int a=0;a<noteStrings.length;a++) {
            scaleList.add(noteStrings[a]);
        }

        String yinfu = toneData[0];
        switch (yinfu) {
            case "b2" -> yinfu = "#1";
            case "b3" -> yinfu = "#2";
            case "b5" -> yinfu = "#4";
            case "b6" -> yinfu = "#5";
            case "b7" -> yinfu = "#6";
        }
        if (yinfu.equals("0")) {
            return -8;
        }
        String jiebafu = toneData[1];

        //2.确定高低八度
        int a = 0;
        if (fazhi >= -9) {
            a = scaleList.indexOf(yinfu) - 9;
        } else {
            a = scaleList.indexOf(yinfu) - 21;
        }
        // In this branch a blank mark adds 12 and "." is not listed, so "." leaves the note an
        // octave lower. In both branches each mark step is therefore 12 semitones apart.
        if (a < fazhi) {
            switch (jiebafu) {
                case "..":
                    a = a - 12;
                    break;
                case "":
                    a = a + 12;
                    break;
                case "^":
                    a = a + 12+12;
                    break;
                case "^^":
                    a = a + 12+12+12;
                    break;
            }
        } else {
            switch (jiebafu) {
                case "..":
                    a = a - 24;
                    break;
                case ".":
                    a = a - 12;
                    break;
                case "^":
                    a = a + 12;
                    break;
                case "^^":
                    a = a + 12+12;
                    break;
            }
        }
        return a;


    }
    /**
     * Must be set before the score grows past two rows with the cursor at the end, because
     * mhzdzfsFn then scrolls it.
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }
    //计算每行显示的符号个数
    private void mhzdzfsFn(List<String[]> list) {

        setMeasuredDimension(specSizeWidth,HANGGAO *2);
        mhzdzfs.clear();
        List<String> barLines = Arrays.asList( "|", "||",  ":||");
        int lastSpace = 0;
        int count =1;
        int hasBarLine = 0;
        int barLineEnd =25;
        for (int a=0;a<list.size();a++) {
            String[] strings = list.get(a);
            if(count<=25) {
                if (barLines.contains(strings[0])) {
                    barLineEnd = count;
                    hasBarLine = 1;
                }
            }
            if(count<=25){
                if (list.get(a)[0].equals("")) {
                    lastSpace = count;
                }
            }
            count++;
            if(count>25){
                if(hasBarLine==1){
                    mhzdzfs.add(barLineEnd);
                    hasBarLine=0;
                }else{
                    mhzdzfs.add(lastSpace);
                }
                int sum=0;
                for (int c=0;c<mhzdzfs.size();c++) {
                    sum = sum + mhzdzfs.get(c);
                }
                a = sum-1;
                count=1;
            }
        }
        mhzdzfs.add(25);


        // Only growth in the row count triggers this, and hangshu is updated only then.
        if(mhzdzfs.size()>hangshu){
            //在末尾输入且行数超过2行时，向下滚动一行
            if(this.hangshu>2&&yuepuyoubiao==yuepuInput.size()){
                int scrollY = scrollView.getScrollY();
                // 创建一个值动画，目标值是再向下一行
                ValueAnimator animator = ValueAnimator.ofInt(scrollY, scrollY+ HANGGAO);
                animator.setDuration(1500); // 设置动画持续时间为1500毫秒
                animator.setInterpolator(new DecelerateInterpolator());
                // 监听动画的更新事件
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // 获取当前动画的值
                        int animatedValue = (int) animation.getAnimatedValue();
                        // 平滑地滚动页面
                        scrollView.scrollTo(0, animatedValue);
                    }
                });
                // 启动动画
                animator.start();
            }
            hangshu = mhzdzfs.size();

        }
    }


    /**
     * Row count seen at the last growth; starts at 1.
     */
    private int hangshu = 1;
    /**
     * On lift, the row is ceil(y / 480), clamped to the existing rows, and the column is floor(x /
     * cell width). The cells of earlier rows are added to the column and the sum is clamped to the
     * output size. The non-blank cells before that point give the new cursor index. E.g. width
     * 1080, rows [20, 25], tap at (300, 500): row 2, cell 43 px, column 6, xw 26. Returning true
     * keeps the gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                int hang = (int) Math.ceil(event.getY()/HANGGAO);
                if(mhzdzfs.size()==0){
                    mhzdzfs.add(25);
                }
                if(hang>mhzdzfs.size()){
                    hang = mhzdzfs.size();
                }
                int lie = (int) Math.floor(x/(specSizeWidth/mhzdzfs.get(hang-1)));
                int xw = 0;
                for (int a=0;a<hang-1;a++) {
                    xw= xw+mhzdzfs.get(a);
                }
                xw= xw+lie;
                if(xw>yuepuOutput.size()){
                    xw=yuepuOutput.size();
                }
                int numOfNotes = 0;
                for (int a=0;a<xw;a++) {
                    if(yuepuOutput.get(a)[0].equals("")){//有可能是斜杠，则需要判断3的位置；
                        if(yuepuOutput.get(a)[3].equals("")){
                            continue;
                        }
                    }
                    numOfNotes++;
                }
                if(yuepuyoubiao!=numOfNotes){
                    yuepuyoubiao=numOfNotes;
                    setCursorPos(numOfNotes);
                    blinkVal = true;
                    invalidate();
                }
                break;
        }

        return true;
    }

    /**
     * Inserts a key change at the cursor: a bar line directly before it is removed, then four
     * blank entries, the key entry s and a new bar line are inserted, and the cursor ends after
     * the bar line.
     */
    public void setZhuandiao(String s){
        int yuepuCursor = yuepuyoubiao-1;
        if(yuepuCursor<0){
            return;
        }
        String[] note = yuepuInput.get(yuepuCursor);
        if(note[0].equals("|")){
            yuepuInput.remove(--yuepuyoubiao);
        }
        yuepuInput.add(yuepuyoubiao++,new String[]{"","", "", "", "", "", ""});
        yuepuInput.add(yuepuyoubiao++,new String[]{"","", "", "", "", "", ""});
        yuepuInput.add(yuepuyoubiao++,new String[]{"","", "", "", "", "", ""});
        yuepuInput.add(yuepuyoubiao++,new String[]{"","", "", "", "", "", ""});
        yuepuInput.add(yuepuyoubiao++,new String[]{s,"", "", "", "", "", ""});
        yuepuInput.add(yuepuyoubiao++,new String[]{"|","", "", "", "", "", ""});
        chongbianYuepu(yuepuInput);
    }

    /**
     * Appends "||" when the score has no end line; this changes yuepuInput itself, so the view
     * also shows it. Each entry is written as its fields up to the last non-blank one, joined with
     * ',', and entries are joined with '*'. E.g. {"5","^","/",...} gives "5,^,/", and an all-blank
     * entry gives an empty record. Returns null for an empty score.
     */
    public String getYuepu() {
        //返回数据库的谱面时，要把末尾的“|”变成“||”
        int size = yuepuInput.size();
        if(size==0){
            return null;
        }
        if(yuepuInput.get(size-1)[0].equals("|")){
            yuepuInput.remove(size-1);
            yuepuInput.add(new String[]{"||","", "", "", "", "", ""});
        }else if(yuepuInput.get(size-1)[0].equals("||")||yuepuInput.get(size-1)[0].equals(":||")){
        }else{
            yuepuInput.add(new String[]{"||","", "", "", "", "", ""});
        }
        String s = "";
        for (int a=0;a<yuepuInput.size();a++) {
            String[] strings = yuepuInput.get(a);


            String s1 = "";
            for (int b=strings.length-1;b>-1;b--) {
                if(strings[b].equals("")){
                    continue;
                }
                for (int c=0;c<b;c++) {
                    s1 = s1+strings[c]+",";
                }
                s1=s1+strings[b];
                break;
            }
            s = s + s1+"*";
        }
        // The trailing '*' is removed; the list is never empty here because an end line was just
        // ensured.
        s=s.substring(0,s.length()-1);
        return s;
    }

    /**
     * No rebuild happens here, so the new time signature affects bar lines from the next edit on.
     */
    public void setPaihao(String paihao) {
        yuepuSpace.setPaihao(paihao);
        this.paihao = paihao;
    }

    public void setYuepuInput(String yuepu) {
        String[] records = yuepu.split("\\*");
        for (int a=0;a<records.length;a++) {
            String[] fields = records[a].split("\\,");
            String[] entry = {"", "", "", "", "", "", ""};
            for (int b=0;b<fields.length;b++) {
                entry[b] = fields[b];
            }
            yuepuInput.add(entry);
        }
        chongbianYuepu(yuepuInput);

    }

    public void setLiangong() {
    }
    public void setHyy() {
        setYiyin("hyy");
    }
    public void setQyy() {
        setYiyin("qyy");
    }
    //倚音：光标前的音符标记为qyy或hyy，再按一次取消
    private void setYiyin(String yiyin) {
        int yuepuCursor = yuepuyoubiao-1;
        if(yuepuCursor<0){
            return;
        }
        String[] strs = yuepuInput.get(yuepuCursor);
        //只有音符可以标记，16分、32分音符不能添加
        if(!strs[0].matches("[#b]*[0-7](&[#b]*[0-7])*")||strs[2].equals("//")||strs[2].equals("///")){
            return;
        }
        // Pressing the same mark again clears it. A different mark already present is kept, so
        // switching needs a clear first.
        if(strs[3].equals(yiyin)){
            strs[3] = "";
        }else if(strs[3].equals("")){
            strs[3] = yiyin;
        }
        chongbianYuepu(yuepuInput);
    }

    public void setRepeatS() {
        setXianhao("||:", true);
    }

    public void setRepeatE() {
        setXianhao(":||", false);
    }
    //在光标处插入结束线或反复记号，光标前的小节线被替换；起始反复记号可以放在谱首
    private void setXianhao(String xianhao, boolean kaitou) {
        int yuepuCursor = yuepuyoubiao-1;
        if(yuepuCursor<0&&!kaitou){
            return;
        }
        if(yuepuCursor>=0){
            String[] strs = yuepuInput.get(yuepuCursor);
            if (strs[0].equals(xianhao)) {
                return;
            } else if (strs[0].equals("|")) {
                yuepuInput.remove(--yuepuyoubiao);
            }
        }
        yuepuInput.add(yuepuyoubiao++, new String[] {xianhao,  "",  "",  "",  "", "", ""});
        chongbianYuepu(yuepuInput);
    }

    /**
     * Refuses two bar lines in a row with a toast, and a "||" directly before the cursor is
     * replaced by "|".
     */
    public void setXjx() {
        int yuepuCursor = yuepuyoubiao-1;
        if(yuepuCursor<0){
            return;
        }
        String[] strs = yuepuInput.get(yuepuCursor);
        if (strs[0].equals("|")) {
            Toast.makeText(getContext(), "不允许连续输入小节线", Toast.LENGTH_SHORT).show();
            return;
        } else if (strs[0].equals("||")) {
            yuepuInput.remove(--yuepuyoubiao);
        }

        yuepuInput.add(yuepuyoubiao++, new String[] {"|",  "",  "",  "",  "", "", ""});
        //chongbianYuepu会在这里修改光标位置；
        chongbianYuepu(yuepuInput);

    }

    /**
     * Inserts a "jx" entry after the cursor unless the entry before it is ",".
     */
    public void setJianxie() {
        int yuepuCursor = yuepuyoubiao-1;
        if(yuepuCursor<0){
            return;
        }
        if (yuepuInput.get(yuepuCursor)[0].equals(",")) {
            return;
        }
        yuepuInput.add(yuepuyoubiao++, new String[] {"jx",  "",  "",  "",  "", "", ""});
        chongbianYuepu(yuepuInput);
    }

}
