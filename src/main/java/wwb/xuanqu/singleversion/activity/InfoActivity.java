package wwb.xuanqu.singleversion.activity;

import android.os.Bundle;

import wwb.xuanqu.singleversion.R;

/**
 * 练习界面的使用说明，文字在strings_info.xml中
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemedContentView(R.layout.activity_info);
    }
}
