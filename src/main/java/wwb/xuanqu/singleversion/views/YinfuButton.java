/*
 * Draws one symbol, picked by a string read from XML attributes, on top of the regular button
 * inside a fixed-size cell. The constructor sets the symbol and the cell width once. onMeasure
 * reports that width with a height of 150 pixels, and onDraw turns the symbol into text, lines and
 * dots at pixel coordinates laid out for that cell.
 */
package wwb.xuanqu.singleversion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import wwb.xuanqu.singleversion.R;

/**
 * 单个音符按钮
 */

public class YinfuButton extends AppCompatButton {

    /**
     * Thin stroke with centred text, so the x passed to drawText below is the horizontal centre of
     * the glyph.
     */
    private Paint paint1;
    /**
     * Twice the stroke width of paint1, used for the heavy line of each barline pair.
     */
    private Paint boldPaint;
    private String yinfu;//代表音符
    /**
     * Cell width in pixels; x=60 is its centre, and the single-width symbols below are laid out
     * around it.
     */
    private int measuredWidth = 120;

    public YinfuButton(Context context) {
        this(context, null);
    }

    public YinfuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint1 = new Paint();
        paint1.setColor(Color.BLACK);
        paint1.setAntiAlias(true);
        paint1.setTextAlign(Paint.Align.CENTER);
        paint1.setTextSize(65f);
        paint1.setStrokeWidth(4);

        boldPaint = new Paint();
        boldPaint.setColor(Color.BLACK);
        boldPaint.setAntiAlias(true);
        boldPaint.setStrokeWidth(8);

        // Without the symbol attribute, as when made in code, the symbol is empty and draws
        // nothing. "del" and "连弓" get double width, 240 instead of 120.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.YinfuButton);
        yinfu = typedArray.hasValue(0) ? typedArray.getString(0) : "";
        typedArray.recycle();
        if (yinfu.equals("del") || yinfu.equals("连弓")) {
            measuredWidth = 240;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Exact strings pick a fixed shape and anything else falls to default; e.g. "del" matches
        // none of the four default patterns, so only the regular button is drawn.
        switch (yinfu) {
            case "0":
                canvas.drawText(yinfu, 60, 100, paint1);
                break;
            case "-":
                canvas.drawLine(30, 80, 90, 80, paint1);
                break;
            case "/":
                canvas.drawLine(30, 100, 90, 100, paint1);
                break;
            case "//":
                canvas.drawLine(30, 100, 90, 100, paint1);
                canvas.drawLine(30, 115, 90, 115, paint1);
                break;
            case ".":
                canvas.drawCircle(61, 100, 5, paint1);
                break;
            case "..":
                canvas.drawCircle(50, 100, 5, paint1);
                canvas.drawCircle(70, 100, 5, paint1);
                break;
            case ",":
                canvas.drawText(",", 60, 80, paint1);
                break;
            // Thin line at x=55, then bold at x=66; "||:" and ":||" use the same pair of lines
            // with the colon placed on the thin side.
            case "||"://双竖线
                canvas.drawLine(55, 35, 55, 115, paint1);
                canvas.drawLine(66, 35, 66, 115, boldPaint);
                break;
            case "|"://单竖线
                canvas.drawLine(60, 35, 60, 115, paint1);
                break;
            case "||:":
                canvas.drawLine(45, 35, 45, 115, boldPaint);
                canvas.drawLine(56, 35, 56, 115, paint1);
                canvas.drawText(":", 70, 95, paint1);
                break;
            case ":||":
                canvas.drawText(":", 50, 95, paint1);
                canvas.drawLine(64, 35, 64, 115, paint1);
                canvas.drawLine(75, 35, 75, 115, boldPaint);
                break;
            // "qyy" and "hyy" share two horizontals and a stem at x=60, and differ only in whether
            // the bottom hook runs right to x=90 or left to x=30.
            case "qyy":
                canvas.drawLine(35, 80, 85, 80, paint1);
                canvas.drawLine(35, 95, 85, 95, paint1);
                canvas.drawLine(60, 95, 60, 115, paint1);
                canvas.drawLine(60, 115, 90, 115, paint1);
                break;
            case "hyy":
                canvas.drawLine(35, 80, 85, 80, paint1);
                canvas.drawLine(35, 95, 85, 95, paint1);
                canvas.drawLine(60, 95, 60, 115, paint1);
                canvas.drawLine(60, 115, 30, 115, paint1);
                break;
            case "连弓":
                // Centred at x=120, the middle of the 240-pixel width the constructor gives this
                // symbol.
                canvas.drawText("连弓", 120, 100, paint1);
                break;
            default:
                // Branches are tried in order and the first match wins: ".5" draws 5 with one dot
                // below at y=120, "5^" one dot above at y=45, "5^^" dots above at 45 and 30, and
                // "..5" dots below at 120 and 135.
                if (yinfu.length() == 2 && String.valueOf(yinfu.charAt(0)).equals(".")) {
                    canvas.drawText(String.valueOf(yinfu.charAt(1)), 60, 105, paint1);
                    canvas.drawCircle(60, 120, 6, paint1);
                } else if (yinfu.length() == 2 && String.valueOf(yinfu.charAt(1)).equals("^")) {
                    canvas.drawText(String.valueOf(yinfu.charAt(0)), 60, 105, paint1);
                    canvas.drawCircle(60, 45, 6, paint1);
                } else if (yinfu.length() == 3 && String.valueOf(yinfu.charAt(1)).equals("^") && String.valueOf(yinfu.charAt(1)).equals("^")) {
                    canvas.drawText(String.valueOf(yinfu.charAt(0)), 60, 105, paint1);
                    canvas.drawCircle(60, 45, 6, paint1);
                    canvas.drawCircle(60, 30, 6, paint1);
                } else if (yinfu.length() == 3 && String.valueOf(yinfu.charAt(0)).equals(".") && String.valueOf(yinfu.charAt(1)).equals(".")) {
                    canvas.drawText(String.valueOf(yinfu.charAt(2)), 60, 105, paint1);
                    canvas.drawCircle(60, 120, 6, paint1);
                    canvas.drawCircle(60, 135, 6, paint1);
                }
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints; the 150-pixel height clears the lowest dot, which is
        // centred at y=135 with radius 6 and so reaches 141.
        setMeasuredDimension(measuredWidth, 150);
    }

}
