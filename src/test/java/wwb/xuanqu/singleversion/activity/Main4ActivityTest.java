/*
 * Robolectric tests of Main4Activity's score editor. Note keys fill a small buffer, the
 * rhythm-candidate buttons show ways to place those notes, and clicking one writes them into the
 * CreateView score. Menu dialogs set the title, speed and metre. Saves go to a local SQLite table,
 * read back through rows(), and to the stub server when a nickname is stored, read back through
 * get(). candidates() renders all six buttons as one string, so one assertion compares the whole
 * state.
 */
package wwb.xuanqu.singleversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.StubServerRule;
import wwb.xuanqu.singleversion.Yuequ;
import wwb.xuanqu.singleversion.views.CreateView;

@RunWith(RobolectricTestRunner.class)
public class Main4ActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * JUnit builds a new test instance, and so a fresh activity, for every test method. This
     * happens before the rule's before(), so the stub server starts only after this activity is
     * set up.
     */
    private final Main4Activity activity = Robolectric.buildActivity(Main4Activity.class).setup().get();

    private void click(int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private String yuepu() {
        return ((CreateView) activity.findViewById(R.id.createView)).getYuepu();
    }

    /**
     * Returns the dialog without confirming, so a test can change more fields, such as the metre
     * spinner, before ok().
     */
    private AlertDialog dialog(int menuId, int fieldId, String text) {
        shadowOf(activity).clickMenuItem(menuId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(text);
        return dialog;
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling makes work posted by the positive button run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String candidates() {
        List<String> buttons = new ArrayList<>();
        for (int id : new int[]{R.id.aiBtn1, R.id.aiBtn2, R.id.aiBtn3, R.id.aiBtn4, R.id.aiBtn5, R.id.aiBtn6}) {
            View button = activity.findViewById(id);
            List<String> notes = new ArrayList<>();
            // Each entry's three fields form one note, notes are joined by spaces and buttons by
            // "|". A GONE button gets a leading "-", and a visible button with no notes shows as
            // an empty string.
            for (String[] e : (List<String[]>) ReflectionHelpers.getField(button, "aiInput")) notes.add(e[0] + e[1] + e[2]);
            buttons.add((button.getVisibility() == View.GONE ? "-" : "") + String.join(" ", notes));
        }
        return String.join("|", buttons);
    }

    private List<String> rows() {
        // Opens the app's database file read-only and lists every row as title|speed|score.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("YuepuStore.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("select title, speed, yuepu from YuepuTable", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2));
        }
        db.close();
        return rows;
    }

    private String get(String path) throws Exception {
        try (InputStream in = new URL(activity.getString(R.string.ServerUrl) + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // Job: with a nickname, a saved score goes into YuepuTable and shows in the 共享曲谱 list under that nickname.
    @Test
    public void savedScoreIsStoredAndShared() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("nickname", "li").commit();
        ok(dialog(R.id.edit, R.id.title, "小河"));
        click(R.id.y1, R.id.y2, R.id.aiBtn1);
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals("保存成功", getTextOfLatestToast());
        String score = yuepu();
        // The row stores speed 60 even though the dialog only set a title.
        assertEquals(List.of("小河|60|" + score), rows());
        // The upload runs in the background, so the test polls the share list until the title
        // appears.
        StubServerRule.waitFor(() -> get("getShareYuepu").contains("小河"));

        QupuLiebiaoActivity list = Robolectric.buildActivity(QupuLiebiaoActivity.class,
                new Intent().putExtra("index", 3)).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        StubServerRule.waitFor(() -> ((List<?>) ReflectionHelpers.getField(recycler.getAdapter(), "yuequList")).size() == 1);
        Yuequ shared = ((List<Yuequ>) ReflectionHelpers.getField(recycler.getAdapter(), "yuequList")).get(0);
        assertEquals("小河", shared.getName());
        assertEquals("li", shared.getCreater());
        assertEquals(score, shared.getYuepu());
    }

    // The middle keys show their digit at YinfuButton's size, centred in the 120 px box it forces.
    @Test
    public void middleKeysShowTheirDigitCentred() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView key = activity.findViewById(R.id.y4);
        Layout text = key.getLayout();
        assertEquals(65f, key.getTextSize(), 0f);
        // The digit's centre is the left compound padding plus its line's midpoint; 60 within 1 px
        // is the middle of the 120 px box.
        assertEquals(60f, key.getCompoundPaddingLeft() + (text.getLineLeft(0) + text.getLineRight(0)) / 2, 1f);
    }

    // Rhythm candidates for 1 to 5 buffered notes, with buttons 4-5 hidden for 4 notes and 1-5 for 5.
    @Test
    public void candidatesForOneToFiveNotes() {
        click(R.id.y1);
        // One note gives four visible candidates, and buttons 5 and 6 are visible but empty, hence
        // the two trailing bars.
        assertEquals("1|1/|1//|1///||", candidates());
        click(R.id.y2_);
        assertEquals("1/ 2^/|1/ ./ 2^//|1 . 2^/|1 .. 2^//|1/ 2^ .|1// 2^/ ./", candidates());
        click(R.id.y3__);
        assertEquals("1/ 2^// 3^^//|1 . 2^// 3^^//|1/ 2^ 3^^/|1/ 2^/ 3^^/|1// 2^/ 3^^//|1// 2^// 3^^//", candidates());
        click(R.id.y4);
        // The two "-" entries are buttons 4 and 5, hidden for four notes; at five notes only
        // button 6 remains.
        assertEquals("1// 2^// 3^^// 4//|1/ 2^ 3^^// 4//|1// 2^// 3^^ 4/|-|-|1// .// 2^/// 3^^// 4//", candidates());
        click(R.id.y5);
        assertEquals("-|-|-|-|-|1// 2^/// 3^^/// 4// 5//", candidates());
    }

    // The buffer keeps 5 notes (6 in a /8 metre chosen in the dialog), dropping the oldest.
    @Test
    public void bufferDropsOldestNote() {
        click(R.id.y1, R.id.y2, R.id.y3, R.id.y4, R.id.y5, R.id.y6);
        // Six presses into a five-note buffer drop 1, so button 6 holds 2 to 6.
        assertEquals("-|-|-|-|-|2// 3/// 4/// 5// 6//", candidates());
        AlertDialog dialog = dialog(R.id.edit, R.id.title, "t");
        ((Spinner) dialog.findViewById(R.id.spinner2)).setSelection(5);
        ok(dialog);
        click(R.id.y7);
        assertEquals("-|-|-|-|-|2// 3// 4// 5// 6// 7//", candidates());
        // With the buffer full at six, 1 pushes out the oldest note, 2.
        click(R.id.y1);
        assertEquals("-|-|-|-|-|3// 4// 5// 6// 7// 1//", candidates());
    }

    // Delete takes buffered notes newest first, and only then deletes from the score.
    @Test
    public void deleteEmptiesBufferBeforeScore() {
        // aiBtn1 commits 1 and 2 to the score; 3 to 7 then fill the five-note buffer.
        click(R.id.y1, R.id.y2, R.id.aiBtn1, R.id.y3, R.id.y4, R.id.y5, R.id.y6, R.id.y7);
        click(R.id.del);
        assertEquals("3// 4// 5// 6//|3/ 4 5// 6//|3// 4// 5 6/|-|-|3// .// 4/// 5// 6//", candidates());
        click(R.id.del, R.id.del, R.id.del);
        assertEquals("3|3/|3//|3///||", candidates());
        // The first of these removes 3, the last buffered note. The second finds the buffer empty
        // and deletes 2 from the score, leaving only 1.
        click(R.id.del, R.id.del);
        assertEquals("1,,/*||", yuepu());
    }

    // The title dialog clamps speed to 200, a number too large for an int too; the 转速 dialog refuses out-of-range speeds and inserts an allowed one.
    @Test
    public void speedLimits() {
        AlertDialog dialog = dialog(R.id.edit, R.id.title, "t");
        ((EditText) dialog.findViewById(R.id.speed)).setText("250");
        ok(dialog);
        assertEquals("速度最大值为200", getTextOfLatestToast());
        click(R.id.y1, R.id.aiBtn1, R.id.y2, R.id.aiBtn1);
        // The 转速 dialog refuses 250 and then 20 with their own toasts and inserts nothing.
        ok(dialog(R.id.zhuansu, R.id.speed, "250"));
        assertEquals("速度最大值为200", getTextOfLatestToast());
        ok(dialog(R.id.zhuansu, R.id.speed, "20"));
        assertEquals("速度最小值为30", getTextOfLatestToast());
        dialog = dialog(R.id.edit, R.id.title, "t");
        ((EditText) dialog.findViewById(R.id.speed)).setText("99999999999");
        ok(dialog);
        assertEquals("速度最大值为200", getTextOfLatestToast());
        ok(dialog(R.id.zhuansu, R.id.speed, "99999999999"));
        ok(dialog(R.id.zhuansu, R.id.speed, "80"));
        shadowOf(activity).clickMenuItem(R.id.save);
        // Speed 200 comes from the last clamped title dialog, and the score holds the two notes
        // plus one token for 80, so the refused speeds inserted nothing.
        assertEquals(List.of("t|200|1*2*ZS,80*||"), rows());
    }

    // Leaving the editor stops the cursor blink.
    @Test
    public void leavingStopsCursorBlink() {
        ActivityController<Main4Activity> controller = Robolectric.buildActivity(Main4Activity.class).setup();
        CreateView view = controller.get().findViewById(R.id.createView);
        controller.pause().stop().destroy();
        // No pending message whose callback is the view means destroy removed the blink.
        assertFalse(((Handler) ReflectionHelpers.getField(view, "handler")).hasCallbacks(view));
    }

    // Save refuses a missing title and an empty score; a second save updates the same row.
    @Test
    public void saveChecksAndUpdatesItsRow() {
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals("乐谱标题不能为空", getTextOfLatestToast());
        ok(dialog(R.id.edit, R.id.title, "t"));
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals("乐谱不能为空", getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        click(R.id.y1, R.id.aiBtn1);
        shadowOf(activity).clickMenuItem(R.id.save);
        click(R.id.y2, R.id.aiBtn1);
        shadowOf(activity).clickMenuItem(R.id.save);
        // Still one row holding the latest score, so the second save updated that row instead of
        // inserting another.
        assertEquals(List.of("t|60|" + yuepu()), rows());
        assertTrue(yuepu().startsWith("1*2*"));
    }
}
