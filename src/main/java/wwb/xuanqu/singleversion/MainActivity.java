/*
 * Hosts the app's bottom-navigation shell, swapping one fragment at a time into a single
 * container. On each creation it applies a theme stored in the "user" preferences. Until the user
 * taps the accept button of the privacy-policy dialog, it shows that dialog on every launch. It
 * then keeps the screen on and starts an HMS app-update check whose callback stores the upgrade
 * info for checkUpdatePop to use later. Permission results for the microphone and phone-state
 * request codes lead to explanation dialogs when the user denies the permission.
 */
package wwb.xuanqu.singleversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wwb.xuanqu.singleversion.activity.PrivacyPolicy;
import wwb.xuanqu.singleversion.fragment.FavoritesFragment;
import wwb.xuanqu.singleversion.fragment.FaxianFragment;
import wwb.xuanqu.singleversion.fragment.HomeFragment;
import wwb.xuanqu.singleversion.fragment.QupuLeibieFragment;

public class MainActivity extends AppCompatActivity {

    private static final int PERMISSION_AUDIORECORD = 2;
    /**
     * Request code whose denial opens the microphone explanation dialog in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = 1;
    /**
     * Request code whose denial opens the phone-state explanation dialog.
     */
    private static final int MY_PERMISSIONS_READ_PHONE_STATE = 3;
    /**
     * Stays null until UpdateCallBack.onUpdateInfo receives an ApkUpgradeInfo extra;
     * checkUpdatePop passes whatever value is held at that moment.
     */
    private ApkUpgradeInfo apkUpgradeInfo;
    /**
     * Kept in a field so the navigation listener can hide the bar on tab changes as well as in
     * onCreate.
     */
    private ActionBar actionBar;
    private static final String TAG = "wenbo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("user", Context.MODE_PRIVATE);
        // The stored value is a style resource id, not a colour; R.style.AppTheme is used when
        // nothing was saved.
        int themeColor = settings.getInt("themeColor", R.style.AppTheme);

        // Must run before setContentView, because views inflated earlier would not pick up the
        // chosen theme.
        setTheme(themeColor);

        setContentView(R.layout.activity_main);

        String privacyPolicy = settings.getString("privacyPolicy", "");
        // The default "" makes a first launch show the dialog; only the exact string "accept"
        // suppresses it.
        if (!privacyPolicy.equals("accept")) {

            TextView customTitle = new TextView(this);
            customTitle.setText("二胡助手隐私政策");
            customTitle.setPadding(0, 25, 0, 25);
            customTitle.setGravity(Gravity.CENTER);
            customTitle.setTextSize(20);
            customTitle.setTextColor(Color.BLACK);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(customTitle);

            TextView text = new TextView(this);
            text.setPadding(40, 0, 40, 0);
            text.setLineSpacing(20, 1);
            text.setTextSize(14);
            text.setTextColor(Color.BLACK);

            final String content = "非常感谢使用我们的APP。在使用之前，请您仔细阅读《隐私政策》，充分理解各条款内容。如您同意，请点击“同意”开始使用此APP。";
            SpannableString spanStr = new SpannableString(content);
            // The fixed start 25 is the index of 《 in content (13 chars up to the first 。, 6 more
            // through ，, 6 more before 《), so the colour covers the 6-char marker; editing the
            // text before it would shift the colour but not the clickable span, which follows the
            // matcher.
            spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), 25, "《隐私政策》".length() + 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Pattern p = Pattern.compile("《隐私政策》");
            final Matcher m = p.matcher(content);
            // Adds one clickable span per occurrence of the marker; the current text contains
            // exactly one.
            while (m.find()) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Log.i(TAG, "onClick: ");
                        Intent intent = new Intent(MainActivity.this, PrivacyPolicy.class);
                        startActivity(intent);
                    }
                };
                spanStr.setSpan(clickableSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.setText(spanStr);
            // Without LinkMovementMethod the ClickableSpan never receives taps and the policy
            // screen cannot be opened.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            builder.setView(text);

            builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // apply() writes asynchronously; from the next onCreate on, the dialog is
                    // skipped.
                    settings.edit().putString("privacyPolicy", "accept").apply();

                }
            });
            // Declining only dismisses the dialog: the flag stays unset, the app keeps running,
            // and the dialog returns at the next launch.
            builder.setNegativeButton("不同意", null);
            AlertDialog dialog = builder.create();
            // show() does not block, so the rest of onCreate runs while the dialog is on screen.
            dialog.show();
        }

        // Keeps the display awake for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs on every onCreate, including recreation after a configuration change.
        checkUpdate();

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        // Starts on the same fragment as nav_search. On recreation the restored fragment and
        // selected tab stay.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.fragment_container,
                    new QupuLeibieFragment()
            ).commit();
        }

    }

    /**
     * Each selection builds a new fragment instance, so a tab's fragment state does not survive
     * switching away. The nav_faxian branch leaves the action bar's visibility as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    Fragment selectedFargment = null;
                    switch (item.getItemId()) {
                        case R.id.nav_home:
                            if (actionBar != null) {
                                actionBar.hide();
                            }
                            selectedFargment = new HomeFragment();
                            break;
                        case R.id.nav_search:
                            if (actionBar != null) {
                                actionBar.hide();
                            }
                            selectedFargment = new QupuLeibieFragment();
                            break;
                        case R.id.nav_faxian:
                            selectedFargment = new FaxianFragment();
                            break;
                        case R.id.nav_favorites:
                            if (actionBar != null) {
                                actionBar.hide();
                            }
                            selectedFargment = new FavoritesFragment();
                            break;
                        default:
                            break;
                    }
                    // replace removes whatever fragment the container held; returning true lets
                    // the navigation view mark the item as selected.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFargment).commit();
                    return true;
                }
            };

    /**
     * 检查更新流程
     */
    private void checkUpdate() {
        //调用检测更新接口，并设置更新监听
        AppUpdateClient client = JosApps.getAppUpdateClient(this);
        // The callback gets the activity so it can store the result in apkUpgradeInfo.
        client.checkAppUpdate(this, new UpdateCallBack(this));
    }

    /**
     * Shows the update dialog using the info from the last onUpdateInfo call; flag is forwarded
     * unchanged to showUpdateDialog.
     */
    public void checkUpdatePop(boolean flag) {
        AppUpdateClient client = JosApps.getAppUpdateClient(this);
        client.showUpdateDialog(this, apkUpgradeInfo, flag);
    }

    /**
     * Static nested class that holds the activity through an explicit field instead of the
     * implicit outer reference.
     */
    private static class UpdateCallBack implements CheckUpdateCallBack {
        private MainActivity apiActivity;

        private UpdateCallBack(MainActivity apiActivity) {
            this.apiActivity = apiActivity;
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            // Updates the field only when the extra is an ApkUpgradeInfo; any other result keeps
            // the previous value.
            if (intent != null) {
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                if (info instanceof ApkUpgradeInfo) {
                    apiActivity.apkUpgradeInfo = (ApkUpgradeInfo) info;
                }
            }
        }

        /**
         * The market-install and store-error callbacks have empty bodies, so these outcomes
         * produce no visible response.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {

        }

        @Override
        public void onMarketStoreError(int i) {
        }

        @Override
        public void onUpdateStoreError(int i) {
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code PERMISSION_AUDIORECORD has no case here, so its results fall through with no
        // action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_AUDIO: {
                // Only the first result is read, and a grant or a cancelled request (no results)
                // needs no further action. A denial explains how to enable the microphone in
                // settings.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("权限申请");
                    builder.setMessage("音准识别需使用手机的麦克风，请在手机设置中开启二胡助手的麦克风权限，以正常使用校音及音准练习功能");
                    builder.setNegativeButton("确定", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return;
            }
            case MY_PERMISSIONS_READ_PHONE_STATE:
                // Reads only the first result and, as in the audio case, an empty result array
                // produces no dialog.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("权限申请");
                    builder.setMessage("请在手机设置中开启二胡助手的电话权限，以对软件进行试用");
                    builder.setNegativeButton("确定", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
        }
    }

}
