/*
 * Robolectric tests for MainActivity's favorites and faxian tabs and the tool screens reached from
 * them. They cover the nickname and theme stored in the "user" preferences, the faxian launcher
 * list, BaweituActivity's fingerboard chart, custom views built in code, the privacy page and the
 * register screen. openTab builds a fresh MainActivity, switches the bottom navigation and idles
 * the looper, so the tab's views exist before lookups. Calling openTab a second time is how the
 * tests check that what the first activity saved carries over to a new one.
 */
package wwb.xuanqu.singleversion.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import wwb.xuanqu.singleversion.MainActivity;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.activity.BaweituActivity;
import wwb.xuanqu.singleversion.activity.CreateBanzouActivity;
import wwb.xuanqu.singleversion.activity.PrivacyPolicy;
import wwb.xuanqu.singleversion.activity.RegisterActivity;
import wwb.xuanqu.singleversion.activity.XietiaoLianxiActivity;
import wwb.xuanqu.singleversion.views.BaweituView;
import wwb.xuanqu.singleversion.views.MyRadioButton;
import wwb.xuanqu.singleversion.views.YinfuButton;

@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    // An empty nickname is refused; a saved one lands where the uploaders read it and is shown again.
    @Test
    public void nicknameIsSavedWhereUploadsReadIt() {
        MainActivity main = openTab(R.id.nav_favorites);
        SharedPreferences user = main.getSharedPreferences("user", Context.MODE_PRIVATE);
        EditText nickname = main.findViewById(R.id.nickname);
        // Input that is only spaces counts as empty, so nothing may be stored under nickname.
        nickname.setText("  ");
        main.findViewById(R.id.saveNickname).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(user.contains("nickname"));
        // Surrounding spaces are trimmed before saving, which is why 二胡迷 is stored without them.
        nickname.setText(" 二胡迷 ");
        main.findViewById(R.id.saveNickname).performClick();
        assertEquals("二胡迷", user.getString("nickname", null));
        MainActivity again = openTab(R.id.nav_favorites);
        assertEquals("二胡迷", ((EditText) again.findViewById(R.id.nickname)).getText().toString());
    }

    // Choosing green saves AppThemeGreen, and the next screens are built with it.
    @Test
    public void greenThemeIsSavedAndUsed() {
        MainActivity main = openTab(R.id.nav_favorites);
        RadioGroup themes = main.findViewById(R.id.themeGroup);
        // With nothing stored, the red theme is checked.
        assertEquals(R.id.themeRed, themes.getCheckedRadioButtonId());
        main.findViewById(R.id.themeGreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences user = main.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The stored value is the style resource id itself, read with a default of 0.
        assertEquals(R.style.AppThemeGreen, user.getInt("themeColor", 0));
        MainActivity again = openTab(R.id.nav_faxian);
        TypedValue primary = new TypedValue();
        again.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        // The green theme's colorPrimary must resolve to 0xff21ba45. The same ARGB value is then
        // expected as the faxian icon tint and as the third key's background in BaweituActivity,
        // so all three follow the stored theme.
        assertEquals(0xff21ba45, primary.data);
        ImageView icon = ((ListView) again.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.faxian_image);
        // The filter must match in both colour and mode SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(0xff21ba45, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        BaweituActivity chart = Robolectric.buildActivity(BaweituActivity.class).setup().get();
        ViewGroup key = chart.findViewById(R.id.qudiaoView);
        assertEquals(0xff21ba45, ((ColorDrawable) key.getChildAt(2).findViewById(R.id.background).getBackground()).getColor());
    }

    // Each Faxian entry opens its tool.
    @Test
    public void faxianEntriesOpenTheirTools() {
        MainActivity main = openTab(R.id.nav_faxian);
        ListView list = main.findViewById(R.id.listView);
        Class<?>[] tools = {XietiaoLianxiActivity.class, BaweituActivity.class, CreateBanzouActivity.class};
        // The list must hold exactly these three tools, in this order.
        assertEquals(tools.length, list.getAdapter().getCount());
        for (int i = 0; i < tools.length; i++) {
            list.performItemClick(null, i, i);
            // Each tap queues one intent, and getNextStartedActivity consumes it, so intents are
            // checked in tap order.
            assertEquals(tools[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // The chart follows the key tapped in QudiaoView and the position chosen in the RadioGroup.
    @Test
    public void fingerboardChartFollowsKeyAndPosition() {
        BaweituActivity activity = Robolectric.buildActivity(BaweituActivity.class).setup().get();
        BaweituView chart = activity.findViewById(R.id.baweituView);
        ViewGroup keys = activity.findViewById(R.id.qudiaoView);
        // A real layout pass: the chart lies on screen, below the key chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when the chart is fully clipped.
        assertTrue(chart.getGlobalVisibleRect(shown) && shown.height() > 0);
        int[] keysAt = new int[2];
        keys.getLocationOnScreen(keysAt);
        // The chart's top must sit at or below the key chooser's bottom edge, both in screen
        // coordinates.
        assertTrue(shown.top >= keysAt[1] + keys.getHeight());
        // Two keys are tapped so that the chart shows the last tap; it must hold G调 in its private
        // qudiao field.
        keys.getChildAt(2).performClick();
        keys.getChildAt(5).performClick();
        assertEquals("G调", ReflectionHelpers.getField(chart, "qudiao"));
        ((RadioGroup) activity.findViewById(R.id.baweiGroup)).check(R.id.zhongBawei);
        assertEquals("中把位", ReflectionHelpers.getField(chart, "bawei"));
        ((RadioGroup) activity.findViewById(R.id.baweiGroup)).check(R.id.fanyin);
        assertEquals("泛音", ReflectionHelpers.getField(chart, "bawei"));
    }

    // The chart and the notation keys made in code, not inflated, measure and draw like inflated ones.
    @Test
    public void viewsMadeInCodeDraw() {
        Context context = Robolectric.buildActivity(BaweituActivity.class).setup().get();
        // Both the one-argument and the three-argument constructors are exercised, because these
        // views are not inflated from XML.
        for (View view : new View[]{new BaweituView(context), new BaweituView(context, null, 0),
                new YinfuButton(context), new MyRadioButton(context), new MyRadioButton(context, null, 0)}) {
            // A measure spec of 0 means UNSPECIFIED with size 0, so each view picks its own size.
            view.measure(0, 0);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // The canvas has no bitmap; the test passes as long as measuring, layout and drawing
            // throw nothing.
            view.draw(new Canvas());
        }
    }

    // The privacy page loads the shipped asset page.
    @Test
    public void privacyPageLoadsAsset() throws Exception {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        assertEquals("file:///android_asset/privacy.html",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        try (InputStream in = activity.getAssets().open("privacy.html")) {
            // The asset file itself must exist and contain 隐私政策, not only be named in the loaded
            // URL.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("隐私政策"));
        }
    }

    // With the sign-in and store stand-ins, RegisterActivity reports no membership.
    @Test
    public void registerShowsNotAMember() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Idling lets the membership check deliver its result before registerState is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未开通会员", ((TextView) activity.findViewById(R.id.registerState)).getText().toString());
    }

    private static MainActivity openTab(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
