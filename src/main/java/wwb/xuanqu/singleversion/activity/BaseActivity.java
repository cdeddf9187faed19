package wwb.xuanqu.singleversion.activity;

import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import wwb.xuanqu.singleversion.R;

/**
 * The screens opened from the tabs and lists: the saved theme and an up button that closes them.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The theme must be set before setContentView to take effect.
     */
    protected void setThemedContentView(int layoutResID) {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        setTheme(sp.getInt("themeColor", R.style.AppTheme));
        setContentView(layoutResID);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
