/*
 * WebView whose every constructor first passes its context through getFixedContext; on API 21 and
 * 22 that context is replaced, and on any other level it is passed on unchanged.
 */
package wwb.xuanqu.singleversion.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {
    public MyWebView(Context context) {
        super(getFixedContext(context));
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
    }

    private static Context getFixedContext(Context context) {
        // 适配 5.0 和 5.1 版本
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The replacement is derived from the caller's context, with an empty Configuration
            // given as the override.
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
