/*
 * Paints a fixed label and two rules over the stock radio button and forces its measured height to
 * 100 pixels, reusing on every draw the paint configured at construction.
 */
package wwb.xuanqu.singleversion.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatRadioButton;

import wwb.xuanqu.singleversion.R;

/**
 * Radio button that draws the fixed text "XXX" with two horizontal rules under it, on top of its
 * normal drawing. Every constructor ends in the three-argument one, which assigns paint1 for
 * onDraw.
 */
public class MyRadioButton extends AppCompatRadioButton {

    Paint paint1;
    private int widthSize;
    private int heightSize;

    /**
     * Chains through the two-argument constructor to the three-argument one, so the paint exists
     * before the first draw; the log call runs only after that chain returns.
     */
    public MyRadioButton(Context context) {
        this(context, null);
        Log.i("appdev", "YinfuButton:1");
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint1 = new Paint();
        paint1.setColor(0x88000000);
        paint1.setAntiAlias(true);
        paint1.setTextSize(55f);
        paint1.setStrokeWidth(4);
        context.obtainStyledAttributes(attrs, R.styleable.YinfuButton).recycle();
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        // Uses the appcompat radioButtonStyle theme attribute as the default style.
        this(context, attrs, androidx.appcompat.R.attr.radioButtonStyle);
        Log.i("appdev", "YinfuButton:2");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("appdev", "onDraw");
        // Runs after super.onDraw, so the extras lie above the button; the text baseline sits at
        // y=65 and the rules at y=70 and y=80, each 150 pixels long starting at x=100.
        canvas.drawText("XXX", 100, 65, paint1);
        canvas.drawLine(100, 70, 250, 70, paint1);
        canvas.drawLine(100, 80, 250, 80, paint1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the height super chose with a fixed 100 pixels, which keeps the lower rule at
        // y=80 inside the view.
        setMeasuredDimension(widthMeasureSpec, 100);
        Log.i("appdev", "onMeasure");
        // These record the sizes the parent offered, not the measured ones.
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.i("appdev", "onMeasure:" + widthSize);
        Log.i("appdev", "onMeasure:" + heightSize);
    }
}
