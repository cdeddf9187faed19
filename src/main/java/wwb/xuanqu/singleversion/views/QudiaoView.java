/*
 * Shows a collapsible list of seven keys in which only the chosen row is visible until it is
 * tapped. The constructor inflates and tags one row per key, and they all share one click handler
 * that toggles isExpanded. Opening reveals every row and fades in the chosen row's background. A
 * tap on an open list records the tapped index, notifies the listener if the index changed, fades
 * out the highlighted background and hides every row but the chosen one.
 */
package wwb.xuanqu.singleversion.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wwb.xuanqu.singleversion.R;

public class QudiaoView extends LinearLayout {
    /**
     * Row i shows entry i, and the string passed to the listener is taken from here, so row
     * indices and names stay in step.
     */
    public static final String[] qudiaoArray = {"降B调", "C调", "D调", "降E调", "F调", "G调", "A调"};
    private static final String TAG = "appdev";
    private OnQudiaoChangedListener listener;
    /**
     * Each initializer copies the previous field, so all three hold 1; the color animators below
     * use them only as endpoints, and their listeners read the animated fraction instead.
     */
    private Integer colorAccent = 1;
    private Integer textColorPrimary = colorAccent;
    private Integer textColorPrimaryInverse = textColorPrimary;
    private boolean isExpanded;
    /**
     * Starts at 2, so after construction the row for "D调" is the only one visible.
     */
    private int qudiaoIndex = 2;
    private ClockView clockView;

    public QudiaoView(Context context) {
        this(context, null);
    }

    public QudiaoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QudiaoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        final int themeColor;
        // A missing themeColor preference falls back to AppTheme, so the first of the two colors
        // is also the default.
        if (sharedPreferences.getInt("themeColor", R.style.AppTheme) == R.style.AppTheme) {
            themeColor = 0xFFF05656;
        } else {
            themeColor = 0xFF21BA45;
        }
        for (int i = 0; i < qudiaoArray.length; i++) {
            final View item = layoutInflater.inflate(R.layout.item_qudiao, this, false);
            item.findViewById(R.id.background).setBackgroundColor(themeColor);
            ((ImageView) item.findViewById(R.id.image)).setColorFilter(themeColor);
            item.setTag(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set in the loop below is a boxed Integer, unboxed here back to the
                    // row index.
                    int index = (int) v.getTag();
                    if (isExpanded) {
                        // Tapping the already chosen row while the list is open only closes it,
                        // with no callback; choosing a different row needs setListener to have
                        // been called first, because listener is used without a null check.
                        if (qudiaoIndex != index) {
                            qudiaoIndex = index;
                            listener.onQudiaoChanged(qudiaoArray[qudiaoIndex]);
                        }
                        isExpanded = false;
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            // Alpha exactly 1.0 marks the row highlighted on opening, which is the
                            // previously chosen one; e.g. going from index 2 to 5, row 2 fades
                            // from 1 to 0 while it is being hidden, and a row whose fade-in is
                            // still running is skipped.
                            if (child.findViewById(R.id.background).getAlpha() == 1.0f) {
                                ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), textColorPrimaryInverse, textColorPrimary);
                                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        child.findViewById(R.id.background).setAlpha(1 - animation.getAnimatedFraction());
                                    }
                                });
                                colorAnimator.start();
                                // Its listener reapplies themeColor on every frame, so the icon
                                // returns to the theme tint at once instead of blending.
                                ValueAnimator tintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), 0xFFFFFFFF, themeColor);
                                tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        ((ImageView) child.findViewById(R.id.image)).setColorFilter(themeColor);
                                    }
                                });
                                tintAnimator.start();
                            }
                            // Only the newly chosen row survives, so the collapsed list shows the
                            // current key.
                            if (qudiaoIndex != i) {
                                child.setVisibility(GONE);
                            } else {
                                ((ImageView) child.findViewById(R.id.image)).setImageResource(R.drawable.ic_expand);
                            }
                        }
                    } else {
                        isExpanded = true;
                        // Opening shows every row with the note icon; only the chosen row gets its
                        // background faded from 0 to 1 and its icon tint blended from themeColor
                        // to white.
                        for (int i = 0; i < getChildCount(); i++) {
                            View child = getChildAt(i);
                            child.setVisibility(VISIBLE);
                            ((ImageView) child.findViewById(R.id.image)).setImageResource(R.drawable.ic_note);
                            if (qudiaoIndex == i) {
                                ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), textColorPrimary, textColorPrimaryInverse);
                                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        child.findViewById(R.id.background).setAlpha(animation.getAnimatedFraction());
                                    }
                                });
                                colorAnimator.start();
                                ValueAnimator tintAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), themeColor, 0xFFFFFFFF);
                                tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        ((ImageView) child.findViewById(R.id.image)).setColorFilter((Integer) animation.getAnimatedValue());
                                    }
                                });
                                tintAnimator.start();
                            }
                        }
                    }
                }
            });
            ((TextView) item.findViewById(R.id.name)).setText(qudiaoArray[i]);
            // Rows other than the initial index start hidden, matching the collapsed state that
            // isExpanded false describes.
            if (i != qudiaoIndex) {
                item.setVisibility(GONE);
            }
            addView(item);
        }
    }

    /**
     * Keeps a single listener and replaces any earlier one.
     */
    public void setListener(OnQudiaoChangedListener listener) {
        this.listener = listener;
    }

    public interface OnQudiaoChangedListener {
        /**
         * Receives the name from qudiaoArray, e.g. "G调" after row 5 is chosen, and only when the
         * chosen index changes.
         */
        void onQudiaoChanged(String qudiao);
    }
}
