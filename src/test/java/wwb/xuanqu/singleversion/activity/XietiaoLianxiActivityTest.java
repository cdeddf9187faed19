/*
 * Robolectric tests for XietiaoLianxiActivity, a drill of 24 four-finger orders that are pressed
 * by touch, timed, and uploaded to the stub server's ranking when a nickname is stored. runOrders
 * replays the permutations in lexicographic order and advances the fake clock 100 ms after each
 * press, so a full run always takes the same time. The activity's index field tracks progress: 96
 * after a full run, 1000 after a wrong finger. Nickname and imei come from the "user" preferences.
 * The first test writes them only after the activity is open, so they are read when the run ends.
 */
package wwb.xuanqu.singleversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class XietiaoLianxiActivityTest {
    /**
     * Indexed by finger 0 to 3. runOrders maps each digit of a permutation to a button through
     * this array.
     */
    private static final int[] FINGERS = {R.id.yizhi, R.id.erzhi, R.id.sanzhi, R.id.sizhi};

    @Rule
    public StubServerRule server = new StubServerRule();

    // Shows the ranking, and a full run with a nickname uploads its time and refreshes the ranking.
    @Test
    public void fullRunUploadsTimeAndRefreshesRanking() throws Exception {
        // Seeds one competitor directly over HTTP. Its yongshi of 12.345 should show rounded to
        // two decimals as 12.35秒.
        call("addToXietiaoRecord", "&imei=111&nickname=%E8%80%81%E7%8E%8B&yongshi=12.345");
        XietiaoLianxiActivity activity = open();
        RecyclerView ranking = activity.findViewById(R.id.recycler_view);
        StubServerRule.waitFor(() -> ranking.getChildCount() == 1);
        assertRow(ranking, 0, "1", "老王", "12.35秒");

        prefs().edit().putString("nickname", "小李").putString("imei", "222").commit();
        // 24 orders of four presses make 96 presses. Going from the first press to the last spans
        // 95 clock steps of 100 ms, which matches the expected 9.50秒.
        runOrders(activity, 24);
        // The new record is faster, so it must take rank 1 and push the seeded one down to 2.
        StubServerRule.waitFor(() -> ranking.getChildCount() == 2);
        assertRow(ranking, 0, "1", "小李", "9.50秒");
        assertRow(ranking, 1, "2", "老王", "12.35秒");
    }

    // A wrong finger ends the run at the 1000 sentinel; neither it nor a run without nickname uploads.
    @Test
    public void wrongFingerOrNoNicknameUploadsNothing() throws Exception {
        call("addToXietiaoRecord", "&imei=111&nickname=a&yongshi=20.0");
        String before = call("getXietiaoRecord", null);
        prefs().edit().putString("nickname", "小李").commit();
        XietiaoLianxiActivity wrong = open();
        // The first permutation starts with yizhi, so erzhi is wrong as the first press and ends
        // the run at once.
        press(wrong, R.id.erzhi, MotionEvent.ACTION_DOWN);
        assertEquals(1000, (int) ReflectionHelpers.getField(wrong, "index"));
        runOrders(wrong, 24);
        // Once at 1000, a further full run of presses leaves index unchanged.
        assertEquals(1000, (int) ReflectionHelpers.getField(wrong, "index"));

        prefs().edit().remove("nickname").commit();
        XietiaoLianxiActivity anonymous = open();
        runOrders(anonymous, 24);
        // 96 is 24 orders times four presses, so the run finished. Without a nickname the run ends
        // in a toast, and the record list must stay the same.
        assertEquals(96, (int) ReflectionHelpers.getField(anonymous, "index"));
        StubServerRule.waitFor(() -> "输入昵称后可查看自己的排名".equals(ShadowToast.getTextOfLatestToast()));
        // The full response text is compared before and after, so any added record from either run
        // would show.
        assertEquals(before, call("getXietiaoRecord", null));
    }

    // The 24 listed orders are distinct permutations, and the current order's row is the red one.
    @Test
    public void ordersAreDistinctAndCurrentRowIsRed() throws Exception {
        XietiaoLianxiActivity activity = open();
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        assertEquals(24, adapter.getCount());
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < 24; i++) {
            String row = (String) adapter.getItem(i);
            rows.add(row);
            // Each row names four distinct fingers separated by 、.
            assertEquals(4, new HashSet<>(Arrays.asList(row.split("、"))).size());
        }
        // 24 distinct rows of four distinct fingers are exactly all permutations of four.
        assertEquals(24, rows.size());
        assertEquals(Color.RED, ((TextView) list.getChildAt(0)).getCurrentTextColor());

        runOrders(activity, 1);
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) list.getChildAt(1)).getCurrentTextColor());
        // getView is checked as well as the attached children, so the adapter itself colours rows
        // by the current order.
        assertEquals(Color.RED, ((TextView) adapter.getView(1, null, list)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) adapter.getView(0, null, list)).getCurrentTextColor());
    }

    private static XietiaoLianxiActivity open() {
        XietiaoLianxiActivity activity = Robolectric.buildActivity(XietiaoLianxiActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void runOrders(XietiaoLianxiActivity activity, int orders) {
        int done = 0;
        // Of the 256 digit tuples, those with a repeat are skipped, leaving the 24 permutations in
        // lexicographic order: 0123, 0132, …, 3210.
        for (int a = 0; a < 4; a++) for (int b = 0; b < 4; b++) for (int c = 0; c < 4; c++) for (int d = 0; d < 4; d++) {
            if (a == b || a == c || a == d || b == c || b == d || c == d) continue;
            // done is compared before it is incremented. So orders = 1 plays only 0123, and orders
            // = 24 plays every permutation.
            if (done++ == orders) return;
            for (int f : new int[]{a, b, c, d}) {
                press(activity, FINGERS[f], MotionEvent.ACTION_DOWN);
                press(activity, FINGERS[f], MotionEvent.ACTION_UP);
                // The clock advances after every press, including the last, which sets the spacing
                // the activity measures.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            }
        }
    }

    private static void press(XietiaoLianxiActivity activity, int id, int action) {
        // Event and down times both come from the advanced fake clock, so each press carries the
        // time the test has reached.
        long now = SystemClock.uptimeMillis();
        // (10, 10) lies inside the button, so dispatchTouchEvent reaches its touch handling.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        activity.findViewById(id).dispatchTouchEvent(event);
        event.recycle();
    }

    private static void assertRow(RecyclerView ranking, int position, String rank, String nickname, String time) {
        View row = ranking.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(rank, ((TextView) row.findViewById(R.id.mingci)).getText().toString());
        assertEquals(nickname, ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        assertEquals(time, ((TextView) row.findViewById(R.id.yongshi)).getText().toString());
        // Only the date's shape is checked, because its value depends on the day of the run.
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * A null body leaves the request as a GET. Otherwise the body is posted as UTF-8. Either way,
     * the whole response is returned, decoded as UTF-8.
     */
    private static String call(String path, String body) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.ServerUrl) + path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
