// Stand-in for the two-thumb range slider widget, which can't be had here: a track line with two
// thumbs (index 0 and 1) whose values lie between min and max. Touching the track moves the
// nearer thumb to the value under the finger; every value change is reported to the listener.
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiSlider extends View {
    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public class Thumb {
        private int value;

        /** Moves the thumb, clamped to min..max, and reports a change to the listener. */
        public void setValue(int newValue) {
            newValue = Math.max(min, Math.min(max, newValue));
            if (newValue == value) {
                return;
            }
            value = newValue;
            invalidate();
            if (listener != null) {
                listener.onValueChanged(MultiSlider.this, this, thumbs[0] == this ? 0 : 1, value);
            }
        }
    }

    private final Thumb[] thumbs = {new Thumb(), new Thumb()};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int min = 0;
    private int max = 100;
    private OnThumbValueChangeListener listener;
    private int draggedThumb = -1;

    public MultiSlider(Context context) {
        this(context, null);
    }

    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(radius / 3);
        thumbs[0].value = min;
        thumbs[1].value = max;
    }

    public void setMin(int min) {
        this.min = min;
        this.max = Math.max(min, max);
        clampThumbs();
    }

    public void setMax(int max) {
        this.max = max;
        this.min = Math.min(min, max);
        clampThumbs();
    }

    private void clampThumbs() {
        for (Thumb thumb : thumbs) {
            thumb.setValue(thumb.value);
        }
        invalidate();
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        this.listener = listener;
    }

    private float trackLeft() {
        return getPaddingLeft() + radius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - radius;
    }

    private float xOf(int value) {
        float fraction = max == min ? 0 : (float) (value - min) / (max - min);
        return trackLeft() + fraction * (trackRight() - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(trackLeft(), y, trackRight(), y, paint);
        for (Thumb thumb : thumbs) {
            canvas.drawCircle(xOf(thumb.value), y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float d0 = Math.abs(x - xOf(thumbs[0].value));
                float d1 = Math.abs(x - xOf(thumbs[1].value));
                // When both thumbs sit together, the side of the touch decides.
                draggedThumb = d0 < d1 || (d0 == d1 && x < xOf(thumbs[0].value)) ? 0 : 1;
                // fall through: the chosen thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb < 0) {
                    return false;
                }
                float width = trackRight() - trackLeft();
                float fraction = width <= 0 ? 0 : (x - trackLeft()) / width;
                int value = min + Math.round(fraction * (max - min));
                // A dragged thumb stops at the other one, so thumb 0 stays at or below thumb 1.
                if (draggedThumb == 0) {
                    value = Math.min(value, thumbs[1].value);
                } else {
                    value = Math.max(value, thumbs[0].value);
                }
                thumbs[draggedThumb].setValue(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedThumb = -1;
                return true;
            default:
                return false;
        }
    }
}
