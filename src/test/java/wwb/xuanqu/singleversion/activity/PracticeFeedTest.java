/*
 * Robolectric tests that seed the stub server with three practice records before each test, then
 * check how MainActivity's home-tab feed and PaimingActivity's per-title ranking render them.
 * StubServerRule wraps the @Before method, so the server is already up when the records are
 * posted, and every test starts from the same three. Rows are read through assertRow, which needs
 * a bound view holder at each position, so each test first waits until the RecyclerView has
 * attached the expected number of rows.
 */
package wwb.xuanqu.singleversion.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import wwb.xuanqu.singleversion.MainActivity;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class PracticeFeedTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void postRecords() throws Exception {
        // Post order matters: 丙 goes in last and so is the newest record, which the feed test
        // expects at the top.
        post(7, "赛马", "甲", "95%", 60, "");
        post(8, "二泉映月", "乙", "70%", 50, "智能识别");
        post(7, "赛马", "丙", "80%", 72, "智能识别");
    }

    // The 动态 tab shows every record newest first, with 智能识别 as 综合测试 and other modes as 严格音准.
    @Test
    public void feedShowsRecordsNewestFirst() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_home);
        // Idling the main looper runs the work queued by the tab switch before the feed is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously from the server, so asserting straight away would see an
        // empty RecyclerView.
        StubServerRule.waitFor(() -> feed.getChildCount() == 3);
        assertRow(feed, 0, "丙", "练习曲目:赛马，速度:72，准确度:80%", "综合测试");
        assertRow(feed, 1, "乙", "练习曲目:二泉映月，速度:50，准确度:70%", "综合测试");
        assertRow(feed, 2, "甲", "练习曲目:赛马，速度:60，准确度:95%", "严格音准");
    }

    // PaimingActivity shows only the named score's records, best accuracy first.
    @Test
    public void rankingShowsOneTitleBestFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaimingActivity.class).putExtra("yuequName", "赛马");
        PaimingActivity activity = Robolectric.buildActivity(PaimingActivity.class, intent).setup().get();
        RecyclerView ranking = activity.findViewById(R.id.recyclerView);
        // Two of the three seeded records have title 赛马, so two rows show that the yuequName
        // filter worked. 甲 at 95% must come before 丙 at 80%, although 丙 was posted later.
        StubServerRule.waitFor(() -> ranking.getChildCount() == 2);
        assertRow(ranking, 0, "甲", "练习曲目:赛马，速度:60，准确度:95%", "严格音准");
        assertRow(ranking, 1, "丙", "练习曲目:赛马，速度:72，准确度:80%", "综合测试");
    }

    private static void assertRow(RecyclerView list, int position, String nickname, String content, String mode) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this line would throw instead of failing an assertion.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(nickname, ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        assertEquals(content, ((TextView) row.findViewById(R.id.lianxiContent)).getText().toString());
        assertEquals(mode, ((TextView) row.findViewById(R.id.lianxiMode)).getText().toString());
        // Only the length is fixed, because the time text depends on when the record was stored.
        assertEquals(19, ((TextView) row.findViewById(R.id.lianxiTime)).getText().length());
    }

    private static void post(int yuepuId, String title, String nickname, String zhunquedu, int speed, String mode) throws Exception {
        // Title, nickname and mode are URL-encoded as UTF-8, so the Chinese text turns into ASCII
        // escapes.
        String body = "" + yuepuId + "&title=" + URLEncoder.encode(title, "UTF-8") + "&imei=123&nickname="
                + URLEncoder.encode(nickname, "UTF-8") + "&zhunquedu=" + zhunquedu + "&speed=" + speed
                + "&lianxiMode=" + URLEncoder.encode(mode, "UTF-8");
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.ServerUrl) + "addToLianxiRecord");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            // ISO-8859-1 gives the same bytes as UTF-8 here only because the body is ASCII.
            out.write(body.getBytes(StandardCharsets.ISO_8859_1));
        }
        // Reading the response makes the request finish before the next post. On an error status
        // HttpURLConnection throws here, so a rejected record fails the setup.
        conn.getInputStream().close();
    }
}
