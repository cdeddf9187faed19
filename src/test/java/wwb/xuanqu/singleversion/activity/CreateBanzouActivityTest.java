/*
 * Robolectric tests of the accompaniment editor, CreateBanzouActivity, driven by clicks on its
 * note, chord, rhythm and sign keys and on its menu. Results are checked through
 * CreateBanzouView's score string, private fields read with ReflectionHelpers, toasts and the stub
 * server. Saving goes through the server, so tests that save wait with StubServerRule.waitFor. A
 * second activity, QupuLiebiaoActivity, is then built to check what the server lists.
 */
package wwb.xuanqu.singleversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.StubServerRule;
import wwb.xuanqu.singleversion.Yuequ;
import wwb.xuanqu.singleversion.views.CreateBanzouView;

@RunWith(RobolectricTestRunner.class)
public class CreateBanzouActivityTest {
    /**
     * Public and annotated as a rule, so JUnit starts the stub server before each test and stops
     * it after.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private ActivityController<CreateBanzouActivity> controller;
    private CreateBanzouActivity activity;

    private void start() {
        // commit writes the nickname synchronously, so it is in place before setup() creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("nickname", "wang").commit();
        controller = Robolectric.buildActivity(CreateBanzouActivity.class).setup();
        activity = controller.get();
    }

    private void click(int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private String yuepu() {
        return ((CreateBanzouView) activity.findViewById(R.id.createBanzouView)).getYuepu();
    }

    /**
     * For each view, joins the first field of every entry in its private aiInput list, then joins
     * the views with "|"; an empty row gives nothing between two bars.
     */
    private String rows(int... ids) {
        List<String> rows = new ArrayList<>();
        for (int id : ids) {
            StringBuilder s = new StringBuilder();
            for (String[] e : (List<String[]>) ReflectionHelpers.getField(activity.findViewById(id), "aiInput")) s.append(e[0]);
            rows.add(s.toString());
        }
        return String.join("|", rows);
    }

    private String chords() {
        // Nine chord rows, so "1#5||||||||" means row 1 holds 1#5 and rows 2 to 9 are empty.
        return rows(R.id.aiHexuanBtn1, R.id.aiHexuanBtn2, R.id.aiHexuanBtn3, R.id.aiHexuanBtn4, R.id.aiHexuanBtn5,
                R.id.aiHexuanBtn6, R.id.aiHexuanBtn7, R.id.aiHexuanBtn8, R.id.aiHexuanBtn9);
    }

    /**
     * The title is set and confirmed in the edit dialog, and the looper is idled so work posted by
     * the dialog runs. Only then is save clicked.
     */
    private void saveAs(String title) {
        shadowOf(activity).clickMenuItem(R.id.edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.save);
    }

    // Job: notes, a chord and a rhythm candidate are saved to the server, listed under 伴奏曲谱 and found by title.
    @Test
    public void savedAccompanimentIsListedAndFound() throws Exception {
        start();
        click(R.id.y1, R.id.y3, R.id.y5, R.id.aiHexuanBtn1, R.id.y1, R.id.y2, R.id.aiBtn1);
        String score = yuepu();
        // The regex deletes every comma and what follows it up to the next "*". That leaves the
        // chord's three notes joined by "&" and the two rhythm notes, each token closed by "*".
        assertEquals("1&3&5*1*2*||", score.replaceAll(",[^*]*", ""));
        saveAs("春江");
        // The toast appears only after the background submission returns, so the test polls
        // instead of asserting at once.
        StubServerRule.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        QupuLiebiaoActivity list = Robolectric.buildActivity(QupuLiebiaoActivity.class,
                new Intent().putExtra("index", 4)).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        StubServerRule.waitFor(() -> ((List<?>) ReflectionHelpers.getField(recycler.getAdapter(), "yuequList")).size() == 1);
        List<Yuequ> shown = ReflectionHelpers.getField(recycler.getAdapter(), "yuequList");
        assertEquals("春江", shown.get(0).getName());
        // RecyclerView creates row views only during layout, so it is measured and laid out in a
        // 1080 by 1920 box before the first row is clicked.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        recycler.layout(0, 0, 1080, 1920);
        recycler.getChildAt(0).performClick();
        StubServerRule.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        // The full score, not the stripped one, must come back unchanged as the started activity's
        // extra.
        assertEquals(score, shadowOf(list).getNextStartedActivity().getStringExtra("banzouYuepu"));
    }

    // Save with a blank title only warns and submits nothing.
    @Test
    public void saveWithBlankTitleSendsNothing() throws Exception {
        start();
        click(R.id.y1, R.id.aiBtn1);
        saveAs(" ");
        assertEquals("乐谱标题不能为空", ShadowToast.getTextOfLatestToast());
        // Gives any stray submission thread time to reach the server before the list is read; "[]"
        // means nothing was stored.
        Thread.sleep(300);
        try (InputStream in = new URL(activity.getString(R.string.ServerUrl) + "getBanzouYuepu").openStream()) {
            assertEquals("[]", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // A speed too large for an int is clamped to 200 like any other speed over 200.
    @Test
    public void overlongSpeedIsClampedTo200() {
        start();
        shadowOf(activity).clickMenuItem(R.id.edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.speed)).setText("99999999999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("速度最大值为200", ShadowToast.getTextOfLatestToast());
        assertEquals(200, (int) ReflectionHelpers.getField(activity.findViewById(R.id.createBanzouView), "bpm"));
    }

    // Each play releases the previous player even when it has finished; leaving releases the last one and stops the cursor blink.
    @Test
    public void playReleasesPlayersAndLeavingStopsAll() {
        start();
        click(R.id.y1, R.id.aiBtn1);
        DataSource midi = DataSource.toDataSource(activity, Uri.fromFile(new File(activity.getExternalFilesDir(null), "banzou.mid")));
        // A 500 ms duration with no preparation delay, so after one idle second the first player
        // has finished.
        ShadowMediaPlayer.addMediaInfo(midi, new ShadowMediaPlayer.MediaInfo(500, 0));
        click(R.id.播放);
        MediaPlayer first = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertTrue(first.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(first.isPlaying());
        click(R.id.播放);
        // END is the released state, so the second play released the already finished first
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer last = ReflectionHelpers.getField(activity, "mediaPlayer");
        CreateBanzouView view = activity.findViewById(R.id.createBanzouView);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
        // hasCallbacks(view) looks for pending messages whose callback is the view itself; none
        // left means destroy removed the blink.
        assertFalse(((Handler) ReflectionHelpers.getField(view, "handler")).hasCallbacks(view));
    }

    // The endLine, repeatS, repeatE and 间歇 keys put their signs in the score; qyy tags the note before the cursor and a second press clears it.
    @Test
    public void signKeysAndGraceTagGoIntoScore() {
        start();
        click(R.id.repeatS, R.id.y5, R.id.aiBtn1, R.id.间歇, R.id.y6, R.id.aiBtn1, R.id.repeatE);
        click(R.id.y1, R.id.aiBtn1, R.id.endLine, R.id.y2, R.id.aiBtn1, R.id.qyy);
        String score = yuepu();
        assertTrue(score, score.startsWith("||:*5*jx*"));
        assertTrue(score, score.endsWith("*6*:||*1*||*2,,,qyy*||"));
        click(R.id.qyy);
        assertTrue(yuepu().endsWith("*||*2*||"));
    }

    // # sharps the newest pending note (in chord row 1 and the rhythm candidates); a new chord pushes rows 1..8 down one.
    @Test
    public void sharpAndChordHistory() {
        start();
        // The sharp key is pressed after 5, so only the newest pending note gets the "#".
        click(R.id.y1, R.id.y5, R.id.shengyin);
        assertEquals("1#5||||||||", chords());
        assertEquals("1#5", rows(R.id.aiBtn1));
        // Committing the chord moves it to row 2, and the new note 3 starts row 1.
        click(R.id.aiHexuanBtn1, R.id.y3);
        assertEquals("3|1#5|||||||", chords());
        // Two presses of the sharp key put two "#" before the 6, and each earlier chord moves down
        // one row.
        click(R.id.aiHexuanBtn1, R.id.y6, R.id.shengyin, R.id.shengyin);
        assertEquals("##6|3|1#5||||||", chords());
    }
}
