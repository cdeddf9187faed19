package wwb.xuanqu.singleversion;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 伴奏和弦候选按钮，把一组{音名, 高低音点, 时值}画在按钮上
 */
public class AiBanzouButton extends AiButton {

    public AiBanzouButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * drawBanzouYinfu puts a single note on gap + 300 and draws the octave dots itself, below the
     * duration lines.
     */
    @Override
    protected void drawYinfu(Canvas canvas, String[] yinfu, int left, int baseline, int cell, int lines) {
        drawYuepu.drawBanzouYinfu(canvas, yinfu, left, baseline - 300, cell);
    }
}
