package wwb.xuanqu.singleversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.tools.DrawYuepu;

/**
 * AI候选按钮，把一组候选音符画在按钮上
 */
public class AiButton extends AppCompatButton {

    /**
     * The list is kept by reference: the activity refills the same list and calls setAiInput
     * again, which redraws it.
     */
    private List<String[]> aiInput = new ArrayList<>();
    protected DrawYuepu drawYuepu = new DrawYuepu();
    protected Paint linePaint;

    public AiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(4);
    }

    public void setAiInput(List<String[]> aiInput) {
        this.aiInput = aiInput;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (aiInput.size() == 0) {
            return;
        }
        // Equal cells across the button. The baseline sits a little below the middle, so the high
        // dots (up to 75 above) and the duration lines (down to 30 below) both stay on the button.
        int cell = getWidth() / aiInput.size();
        int baseline = getHeight() / 2 + 22;
        for (int i = 0; i < aiInput.size(); i++) {
            String[] yinfu = aiInput.get(i);
            int left = cell * i;
            int lines = 0;
            switch (yinfu[2]) {
                case "/":
                    lines = 1;
                    break;
                case "//":
                    lines = 2;
                    break;
                case "///":
                    lines = 3;
                    break;
                default:
            }
            drawYinfu(canvas, yinfu, left, baseline, cell, lines);
            for (int k = 1; k <= lines; k++) {
                canvas.drawLine(left, baseline + k * 10, left + cell, baseline + k * 10, linePaint);
            }
        }
    }

    /**
     * One 7-field entry; drawYinfu leaves the octave dots to the caller, as in CreateView.
     */
    protected void drawYinfu(Canvas canvas, String[] yinfu, int left, int baseline, int cell, int lines) {
        drawYuepu.drawYinfu(canvas, yinfu, left, baseline, cell);
        switch (yinfu[1]) {
            case ".":
                canvas.drawCircle(left + cell / 2 + 1, baseline + 15 + lines * 10, 6, linePaint);
                break;
            case "^":
                canvas.drawCircle(left + cell / 2 + 1, baseline - 60, 6, linePaint);
                break;
            case "^^":
                canvas.drawCircle(left + cell / 2 + 1, baseline - 60, 6, linePaint);
                canvas.drawCircle(left + cell / 2 + 1, baseline - 75, 6, linePaint);
                break;
            default:
        }
    }
}
