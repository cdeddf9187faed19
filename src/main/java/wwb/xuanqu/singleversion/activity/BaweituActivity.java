package wwb.xuanqu.singleversion.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.views.BaweituView;
import wwb.xuanqu.singleversion.views.QudiaoView;

/**
 * 把位图：选择调和把位，显示两根弦上各音的位置
 */
public class BaweituActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemedContentView(R.layout.activity_baweitu);

        final BaweituView baweituView = findViewById(R.id.baweituView);
        QudiaoView qudiaoView = findViewById(R.id.qudiaoView);
        // Both views start on D调, so only changes need passing on.
        qudiaoView.setListener(new QudiaoView.OnQudiaoChangedListener() {
            @Override
            public void onQudiaoChanged(String qudiao) {
                baweituView.setQudiao(qudiao);
            }
        });

        RadioGroup baweiGroup = findViewById(R.id.baweiGroup);
        baweiGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button text is the position name BaweituView switches on.
                RadioButton radioButton = findViewById(checkedId);
                baweituView.setBawei(radioButton.getText().toString());
            }
        });
    }

}
