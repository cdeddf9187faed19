/*
 * Draws a vertical chart of two lines whose marks are spaced by equal-temperament string length,
 * with note labels beside each mark and a bracketed position caption. setQudiao loads the offsets
 * and labels for one of seven key strings, and setBawei picks which bracket onDraw adds; both call
 * invalidate so the next draw uses the new state. onMeasure records the parent's width, which
 * onDraw and the bracket helpers halve to centre the chart. Each offset array is read side by side
 * with its label array, so the two must keep equal length.
 */
package wwb.xuanqu.singleversion.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class BaweituView extends View {

    /**
     * Label text for each mark on the right-hand line, index-matched to locArrayWai; yinfuArrayNei
     * pairs the same way with locArrayNei for the left line.
     */
    private String[] yinfuArrayWai;
    private String[] yinfuArrayNei;
    private String bawei = "上把位";
    private Paint paint;
    private Paint yinfuPaintWai;
    private Paint yinfuPaintNei;
    /**
     * Semitone offsets of each mark from the top of the frame; they rise along the array, so marks
     * run downward, and a step of exactly one decides which side of the line a tick goes.
     */
    private int[] locArrayWai;
    private int[] locArrayNei;

    /**
     * Pixel sizes from dp: top is the upper margin, gap is half the distance between the two
     * lines, lineLength is their length and the scale for every mark, and len is the tick length.
     */
    int top = dp2px(25);
    int gap = dp2px(30);
    int lineLength = dp2px(750);
    int len = dp2px(15);
    private String qudiao;

    public BaweituView(Context context) {
        this(context, null);
        Log.i("BaweituView","BaweituView: 1");

    }


    public BaweituView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Every constructor ends here, which creates the paints and calls setQudiao; onDraw reads
        // all of them.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        yinfuPaintWai = new Paint();
        yinfuPaintWai.setAntiAlias(true);
        yinfuPaintWai.setTextAlign(Paint.Align.CENTER);
        yinfuPaintWai.setTextSize(65);
        yinfuPaintNei = new Paint();
        yinfuPaintNei.setAntiAlias(true);
        yinfuPaintNei.setTextAlign(Paint.Align.RIGHT);
        yinfuPaintNei.setTextSize(65);
        setQudiao("D调");


    }

    public BaweituView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        Log.i("BaweituView", "BaweituView: 2");
    }

    /**
     * A string matching no case still becomes qudiao, which the bracket helpers compare, but
     * leaves the previous arrays in place; a null argument makes the switch throw
     * NullPointerException.
     */
    public void setQudiao(String qudiao) {
        this.qudiao = qudiao;
        switch (qudiao) {
            case "D调":
                locArrayWai = new int[]{0, 2, 4, 5, 7, 9, 10, 12, 14, 16, 17, 19, 21};//D调
                locArrayNei = new int[]{0, 2, 4, 5, 7, 9, 11, 12, 14, 16, 17, 19, 21};//D调
                // Each label is one digit plus an optional suffix that drawYinfu turns into dots:
                // ^ one above, ^^ two above, . one below; #4 is matched whole.
                yinfuArrayWai = new String[]{"5", "6", "7", "1^", "2^", "3^", "4^", "5^", "6^", "7^", "1^^", "2^^", "3^^"};
                yinfuArrayNei = new String[]{"1", "2", "3", "4", "5", "6", "7", "1^", "2^", "3^", "4^", "5^", "6^"};
                break;
            case "C调":
                locArrayWai = new int[]{0, 2, 3, 5, 7, 8, 10, 12, 14, 15, 17, 19, 20};//C调
                locArrayNei = new int[]{0, 2, 3, 5, 7, 9, 10, 12, 14, 15, 17, 19, 21};//C调
                yinfuArrayWai = new String[]{"6", "7", "1^", "2^", "3^", "4^", "5^", "6^", "7^", "1^^", "2^^", "3^^", "4^^"};
                yinfuArrayNei = new String[]{"2", "3", "4", "5", "6", "7", "1^", "2^", "3^", "4^", "5^", "6^", "7^"};
                break;
            case "降B调":
                locArrayWai = new int[]{0, 1, 3, 5, 6, 8, 10, 12, 13, 15, 17, 18, 20};//降B调
                locArrayNei = new int[]{0, 1, 3, 5, 7, 8, 10, 12, 13, 15, 17, 19, 20};//降B调
                yinfuArrayWai = new String[]{"7", "1^", "2^", "3^", "4^", "5^", "6^", "7^", "1^^", "2^^", "3^^", "4^^", "5^^"};
                yinfuArrayNei = new String[]{"3", "4", "5", "6", "7", "1^", "2^", "3^", "4^", "5^", "6^", "7^", "1^^"};
                break;
            case "降E调":
                locArrayWai = new int[]{0, 1, 3, 5, 6, 8, 10, 11, 13, 15, 17, 18, 20};//降E调
                locArrayNei = new int[]{0, 1, 3, 5, 6, 8, 10, 12, 13, 15, 17, 18, 20};//降E调
                yinfuArrayWai = new String[]{"#4", "5", "6", "7", "1^", "2^", "3^", "4^", "5^", "6^", "7^", "1^^", "2^^"};
                yinfuArrayNei = new String[]{"7.", "1", "2", "3", "4", "5", "6", "7", "1^", "2^", "3^", "4^", "5^"};
                break;
            case "F调":
                locArrayWai = new int[]{0, 1, 3, 5, 7, 8, 10, 12, 13, 15, 17, 19, 20};//F调
                locArrayNei = new int[]{0, 2, 3, 5, 7, 8, 10, 12, 14, 15, 17, 19, 20};//F调
                yinfuArrayWai = new String[]{"3", "4", "5", "6", "7", "1^", "2^", "3^", "4^", "5^", "6^", "7^", "1^^"};
                yinfuArrayNei = new String[]{"6.", "7.", "1", "2", "3", "4", "5", "6", "7", "1^", "2^", "3^", "4^"};
                break;
            case "G调":
                locArrayWai = new int[]{0, 2, 3, 5, 7, 9, 10, 12, 14, 15, 17, 19, 21};//G调
                locArrayNei = new int[]{0, 2, 4, 5, 7, 9, 10, 12, 14, 16, 17, 19, 21};//G调
                yinfuArrayWai = new String[]{"2", "3", "4", "5", "6", "7", "1^", "2^", "3^", "4^", "5^", "6^", "7^"};
                yinfuArrayNei = new String[]{"5.", "6.", "7.", "1", "2", "3", "4", "5", "6", "7", "1^", "2^", "3^"};
                break;
            case "A调":
                locArrayWai = new int[]{0, 2, 4, 5, 7, 9, 11, 12, 14, 16, 17, 19, 21};//A调
                locArrayNei = new int[]{0, 2, 4, 6, 7, 9, 11, 12, 14, 16, 18, 19, 21};//A调
                yinfuArrayWai = new String[]{"1", "2", "3", "4", "5", "6", "7", "1^", "2^", "3^", "4^", "5^", "6^"};
                yinfuArrayNei = new String[]{"4.", "5.", "6.", "7.", "1", "2", "3", "4", "5", "6", "7", "1^", "2^"};
                break;
        }
        invalidate();
    }

    public void setBawei(String bawei) {
        this.bawei = bawei;
        invalidate();
    }

    /**
     * Uses the view's display metrics and truncates toward zero; at density 3.0, dp2px(25) is 75
     * and dp2px(750) is 2250.
     */
    protected int dp2px(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Stays 0 until onMeasure runs, so a draw before measuring would centre on x = 0.
     */
    private int specSizeWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = specSizeWidth / 2;
        // Two vertical lines at x - gap and x + gap, joined at top and bottom, form a closed frame
        // lineLength tall.
        canvas.drawLine(x - gap, top, x - gap, top + lineLength, paint);
        canvas.drawLine(x + gap, top, x + gap, top + lineLength, paint);
        canvas.drawLine(x - gap, top, x + gap, top, paint);
        canvas.drawLine(x - gap, top + lineLength, x + gap, top + lineLength, paint);

        // Fret position follows the equal-temperament string length ratio
        for (int i = 0; i < locArrayWai.length; i++) {
            // y is the remaining string length measured up from the frame's bottom: offset 0 gives
            // y = lineLength and a mark at top; offset 12 gives lineLength / 2, halfway down;
            // offset 7 gives about 0.667 * lineLength.
            float y = (float) (lineLength * Math.pow(0.5, locArrayWai[i] / 12.0));
            // A one-semitone step from the previous mark puts tick and label inside the frame
            // instead of outside; for D调 the right offsets 9 then 10 send index 6 inward, and
            // index 0 never goes inward. The 21 px shifts move the label past the tick end and
            // lower its baseline.
            if (i > 0 && locArrayWai[i] - locArrayWai[i - 1] == 1) {
                canvas.drawLine(x + gap, top + lineLength - y, x + gap - len, top + lineLength - y, paint);
                drawYinfu(yinfuArrayWai[i], x + gap - len - 21, top + lineLength - y + 21, canvas, yinfuPaintWai);
            } else {
                canvas.drawLine(x + gap, top + lineLength - y, x + gap + len, top + lineLength - y, paint);
                drawYinfu(yinfuArrayWai[i], x + gap + len + 21, top + lineLength - y + 21, canvas, yinfuPaintWai);
            }
        }
        // Mirror of the loop above for the left line: normal ticks extend left, one-semitone steps
        // extend right into the frame.
        for (int i = 0; i < locArrayNei.length; i++) {
            float y = (float) (lineLength * Math.pow(0.5, locArrayNei[i] / 12.0));
            if (i > 0 && locArrayNei[i] - locArrayNei[i - 1] == 1) {
                canvas.drawLine(x - gap, top + lineLength - y, x - gap + len, top + lineLength - y, paint);
                drawYinfu(yinfuArrayNei[i], x - gap + len + 21, top + lineLength - y + 21, canvas, yinfuPaintWai);
            } else {
                canvas.drawLine(x - gap, top + lineLength - y, x - gap - len, top + lineLength - y, paint);
                drawYinfu(yinfuArrayNei[i], x - gap - len - 21, top + lineLength - y + 21, canvas, yinfuPaintWai);
            }
        }

        // 泛音 and any unmatched value draw no bracket.
        switch (bawei) {
            case "上把位":
                drawShangbawei(canvas);
                break;
            case "中把位":
                drawZhongbawei(canvas);
                break;
            case "泛音":

                break;
        }
    }


    /**
     * Draws the label's first character as text and turns the rest into dots at fixed pixel
     * offsets from the baseline: 1^^ gives text 1 with dots at y - 60 and y - 75; 7. gives text 7
     * with a dot at y + 15. An empty label would make substring(0, 1) throw.
     */
    private void drawYinfu(String yinfu, float x, float y, Canvas canvas, Paint textPaint) {

        String yinming = yinfu.substring(0, 1);
        String zengfuhao = "";
        if (yinfu.length() > 1) {
            zengfuhao = yinfu.substring(1);
        }
        // Without this, #4 would split into text # and suffix 4, drawing only the # and no dot.
        if (yinfu.equals("#4")) {
            yinming = "#4";
            zengfuhao = "";
        }
        canvas.drawText(yinming, x, y, textPaint);
        switch (zengfuhao) {
            case "^":
                canvas.drawCircle(x, y - 60, 6, textPaint);
                break;
            case ".":
                canvas.drawCircle(x, y + 15, 6, textPaint);
                break;
            case "^^":
                canvas.drawCircle(x, y - 60, 6, textPaint);
                canvas.drawCircle(x, y - 60 - 15, 6, textPaint);
                break;
        }
    }

    /**
     * Brackets the right side from the open mark (index 0) to index shizhi.length, writes numerals
     * beside marks 1 through shizhi.length on both lines, then a three-character vertical caption
     * right of the bracket.
     */
    private void drawShangbawei(Canvas canvas) {
        int x = specSizeWidth / 2;
        String shizhi[] = new String[]{"一", "二", "三", "四"};
        // Five numerals with 一 repeated stretch the bracket one mark further: for C调 labels sit at
        // right offsets 2, 3, 5, 7, 8 and the bracket spans 0 to 8; for D调 labels sit at 2, 4, 5,
        // 7 and it spans 0 to 7.
        if (qudiao.equals("C调") || qudiao.equals("F调") || qudiao.equals("降B调")) {
            shizhi = new String[]{"一", "一", "二", "三", "四"};
        }
        float y1 = (float) (lineLength * Math.pow(0.5, locArrayWai[0] / 12.0));

        float y2 = (float) (lineLength * Math.pow(0.5, locArrayWai[shizhi.length] / 12.0));
        // Three strokes: top and bottom arms from 175 to 225 px past the tick end, joined by a
        // vertical at 225.
        canvas.drawLine(x + gap + len + 175, top + lineLength - y1, x + gap + len + 225, top + lineLength - y1, paint);
        canvas.drawLine(x + gap + len + 225, top + lineLength - y1, x + gap + len + 225, top + lineLength - y2, paint);
        canvas.drawLine(x + gap + len + 175, top + lineLength - y2, x + gap + len + 225, top + lineLength - y2, paint);
        for (int i = 0; i < shizhi.length; i++) {
            float y = (float) (lineLength * Math.pow(0.5, locArrayWai[i + 1] / 12.0));
            canvas.drawText(shizhi[i], x + gap + len + 125, top + lineLength - y + 21, yinfuPaintWai);

            float y3 = (float) (lineLength * Math.pow(0.5, locArrayNei[i + 1] / 12.0));
            canvas.drawText(shizhi[i], x - gap - len - 125, top + lineLength - y3 + 21, yinfuPaintWai);
        }

        // Midpoint of the bracket; the caption characters are placed at -81, +21 and +121 px from
        // it.
        float y4 = (y1 + y2) / 2;


        // Only D调 and G调 get 上 as the first caption character; any other key string gets 切.
        if (qudiao.equals("D调") || qudiao.equals("G调")) {
            canvas.drawText("上", x + gap + len + 275, top + lineLength - y4 - 81, yinfuPaintWai);
        } else {
            canvas.drawText("切", x + gap + len + 275, top + lineLength - y4 - 81, yinfuPaintWai);
        }
        canvas.drawText("把", x + gap + len + 275, top + lineLength - y4 + 21, yinfuPaintWai);
        canvas.drawText("位", x + gap + len + 275, top + lineLength - y4 + 121, yinfuPaintWai);

    }

    /**
     * Unlike drawShangbawei, the bracket spans only the labelled marks, from index start to start
     * + shizhi.length - 1.
     */
    private void drawZhongbawei(Canvas canvas) {
        int x = specSizeWidth / 2;
        String shizhi[] = new String[]{"一", "二", "三", "四"};
        // Per key: C调 and unmatched keys keep four labels from index 3; D调 and G调 five from 3; F调
        // five from 5; 降B调 four from 5; A调 and 降E调 five from 4. The highest index read is 9,
        // within 13 entries; for D调 labels land on right offsets 5, 7, 9, 10, 12.
        int start = 3;
        if (qudiao.equals("D调") || qudiao.equals("G调")) {
            shizhi = new String[]{"一", "二", "三", "四", "四"};
        } else if (qudiao.equals("F调")) {
            shizhi = new String[]{"一", "二", "三", "四", "四"};
            start = 5;
        } else if (qudiao.equals("降B调")) {
            start = 5;
        } else if (qudiao.equals("A调") || qudiao.equals("降E调")) {
            start = 4;
            shizhi = new String[]{"一", "二", "三", "四", "四"};
        }

        float y1 = (float) (lineLength * Math.pow(0.5, locArrayWai[start] / 12.0));

        float y2 = (float) (lineLength * Math.pow(0.5, locArrayWai[shizhi.length + start - 1] / 12.0));
        canvas.drawLine(x + gap + len + 175, top + lineLength - y1, x + gap + len + 225, top + lineLength - y1, paint);
        canvas.drawLine(x + gap + len + 225, top + lineLength - y1, x + gap + len + 225, top + lineLength - y2, paint);
        canvas.drawLine(x + gap + len + 175, top + lineLength - y2, x + gap + len + 225, top + lineLength - y2, paint);

        // i indexes the mark arrays while i - start indexes the numerals.
        for (int i = start; i < shizhi.length + start; i++) {
            float y = (float) (lineLength * Math.pow(0.5, locArrayWai[i] / 12.0));
            canvas.drawText(shizhi[i - start], x + gap + len + 125, top + lineLength - y + 21, yinfuPaintWai);
            float y3 = (float) (lineLength * Math.pow(0.5, locArrayNei[i] / 12.0));
            canvas.drawText(shizhi[i - start], x - gap - len - 125, top + lineLength - y3 + 21, yinfuPaintWai);
        }

        float y4 = (y1 + y2) / 2;
        canvas.drawText("中", x + gap + len + 275, top + lineLength - y4 - 81, yinfuPaintWai);
        canvas.drawText("把", x + gap + len + 275, top + lineLength - y4 + 21, yinfuPaintWai);
        canvas.drawText("位", x + gap + len + 275, top + lineLength - y4 + 121, yinfuPaintWai);
    }

    /**
     * Takes the spec size as width whatever the spec mode, and setMeasuredDimension below replaces
     * what super.onMeasure set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // 800 dp holds the 25 dp top margin plus the 750 dp lines, leaving 25 dp below.
        setMeasuredDimension(specSizeWidth, dp2px(800));
    }
}
