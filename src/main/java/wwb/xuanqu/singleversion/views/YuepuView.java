/*
 * A selector that shows one of the labels in yuepu at a time and can be opened to show all of
 * them. Each label becomes an inflated child item. Collapsed, only the chosen item is visible,
 * with an expand icon. A click on it shows every item with a note icon and animates the chosen
 * one's highlight in. A click while open records the clicked index, tells the listener when the
 * choice changed, hides the other items and fades the highlight out. isExpanded and yuepuIndex
 * carry the state from one click to the next.
 */
package wwb.xuanqu.singleversion.views;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import wwb.xuanqu.singleversion.R;

public class YuepuView extends LinearLayout {

    /**
     * Both values are 1. The animators started from them read only their animated fraction, never
     * the evaluated colour.
     */
    private Integer textColorPrimary = 1;
    private Integer textColorPrimaryInverse = textColorPrimary;
    private SharedPreferences prefs = null;

    /**
     * Starts false, so the first click on the visible item expands the list.
     */
    private boolean isExpanded;
    /**
     * Position in yuepu of the chosen item; it defaults to 0.
     */
    private int yuepuIndex;
    /**
     * Set once in the constructor from the stored theme, then used for each item's background and
     * icon tint.
     */
    private int primaryColor;

    /**
     * The number of entries fixes how many child items are built and the range of their tags, 0 to
     * 4.
     */
    public static final String[] yuepu = {"推荐曲谱", "考级参考曲目", "我的曲谱", "共享曲谱", "伴奏曲谱"};
    private OnYuepuChangedListener listener;

    public YuepuView(Context context) {
        this(context, null);
    }

    public YuepuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds every item up front and hides all but the chosen one, so clicks only toggle
     * visibility and never inflate.
     */
    public YuepuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);

        // A stored themeColor equal to the AppTheme style id picks the first colour. So does a
        // missing key, since AppTheme is also the default. Any other stored value picks the second
        // colour.
        if (prefs.getInt("themeColor", R.style.AppTheme) == R.style.AppTheme) {
            primaryColor = 0xFFF05656;
        } else {
            primaryColor = 0xFF21BA45;
        }

        for (int i = 0; i < yuepu.length; i++) {
            // attachToRoot is false so the item gets this layout's params but is added only once,
            // by the addView call below.
            View itemView = inflater.inflate(R.layout.item_yuepu, this, false);

            itemView.findViewById(R.id.background).setBackgroundColor(primaryColor);
            ((ImageView) itemView.findViewById(R.id.image)).setColorFilter(primaryColor);

            // The position is stored as the tag because one shared handler type serves every item
            // and reads the index back from the clicked view.
            itemView.setTag(i);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();

                    // 收起列表
                    if (isExpanded) {
                        // 改变选择的item
                        if (yuepuIndex != index && listener != null) {
                            yuepuIndex = index;

                            // 触发listener
                            listener.onYuepuChanged(yuepuIndex);
                        }

                        // Cleared before the loop so a click during the fade-out already counts as
                        // a click on a collapsed list.
                        isExpanded = false;

                        for (int i = 0; i < getChildCount(); i++) {

                            final View child = getChildAt(i);

                            // Only an item whose expand animation reached alpha 1 gets the
                            // fade-out. One still mid-animation keeps its partial alpha.
                            if (child.findViewById(R.id.background).getAlpha() == 1f) {

                                ValueAnimator va = ValueAnimator.ofObject(
                                        new ArgbEvaluator(),
                                        textColorPrimaryInverse,
                                        textColorPrimary);

                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // The alpha runs opposite to the fraction: at fraction
                                        // 0.25 it is 0.75, at 1 it is 0.
                                        child.findViewById(R.id.background).setAlpha(1f - animation.getAnimatedFraction());
                                    }
                                });
                                va.start();

                                // Each frame puts the icon tint back to primaryColor, undoing the
                                // white tint from expanding.
                                ValueAnimator va2 = ValueAnimator.ofObject(
                                        new ArgbEvaluator(),
                                        Color.WHITE,
                                        primaryColor);

                                va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        ((ImageView) child.findViewById(R.id.image)).setColorFilter(primaryColor);
                                    }
                                });
                                va2.start();
                            }

                            // yuepuIndex is already updated here, so the newly chosen item is the
                            // one that stays visible.
                            if (yuepuIndex != i) {
                                // 非已选item设为隐藏
                                child.setVisibility(GONE);
                            } else {
                                // 改变已选item图片
                                ((ImageView) child.findViewById(R.id.image)).setImageResource(R.drawable.ic_expand);
                            }
                        }
                    } else {
                        // 展开列表
                        isExpanded = true;

                        // 把所有item显为展开，并准备改变已选item颜色
                        for (int i = 0; i < getChildCount(); i++) {
                            final View child = getChildAt(i);
                            // Expanding shows all items, including those hidden at construction or
                            // by the last collapse.
                            child.setVisibility(VISIBLE);
                            ((ImageView) child.findViewById(R.id.image)).setImageResource(R.drawable.ic_note);

                            // 改变已选item
                            if (yuepuIndex == i) {

                                // The background alpha follows the fraction from 0 to 1, so the
                                // highlight fades in over the animator's default duration.
                                ValueAnimator va = ValueAnimator.ofObject(
                                        new ArgbEvaluator(),
                                        textColorPrimary,
                                        textColorPrimaryInverse);

                                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        child.findViewById(R.id.background).setAlpha(animation.getAnimatedFraction());
                                    }
                                });
                                va.start();

                                // ArgbEvaluator blends each colour channel separately, so halfway
                                // the tint sits midway between primaryColor and white.
                                ValueAnimator va2 = ValueAnimator.ofObject(
                                        new ArgbEvaluator(),
                                        primaryColor,
                                        Color.WHITE);

                                va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        ((ImageView) child.findViewById(R.id.image)).setColorFilter((int) animation.getAnimatedValue());
                                    }
                                });
                                va2.start();
                            }
                        }
                    }
                }
            });
            ((TextView) itemView.findViewById(R.id.name)).setText(yuepu[i]);
            // yuepuIndex starts at 0, so initially only the first item is shown.
            if (i != yuepuIndex) {
                itemView.setVisibility(GONE);
            }
            // Children are added in loop order, so child position i matches tag i and the click
            // loops can compare yuepuIndex with i.
            addView(itemView);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops the change notifications.
     */
    public void setListener(OnYuepuChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the newly chosen position in yuepu, from 0 to yuepu.length - 1. It is called only
     * when a different item is clicked while the list is open.
     */
    public interface OnYuepuChangedListener {
        void onYuepuChanged(int yuepuIndex);
    }
}
