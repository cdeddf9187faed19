package wwb.xuanqu.singleversion.activity;

import android.os.Bundle;

import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.views.MyWebView;

/**
 * 隐私政策，显示assets中的privacy.html
 */
public class PrivacyPolicy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemedContentView(R.layout.activity_privacy_policy);

        MyWebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/privacy.html");
    }

}
