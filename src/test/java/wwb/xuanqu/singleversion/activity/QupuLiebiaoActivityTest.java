/*
 * Robolectric tests for QupuLiebiaoActivity's score lists: how MainActivity's start tab launches
 * it with an index extra, what lists 0, 1 and 2 contain, and the header each one shows. Two
 * helpers read the screen. rows flattens the RecyclerView into strings and prefixes group-header
 * rows with #. header returns the name of the only visible child of yuepuView. saveScore drives
 * Main4Activity end to end, so a later list has a user-made score to show.
 */
package wwb.xuanqu.singleversion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.MainActivity;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.Yuequ;
import wwb.xuanqu.singleversion.views.YuepuView;

@RunWith(RobolectricTestRunner.class)
public class QupuLiebiaoActivityTest {

    // The start tab lists the five categories and each tap opens the list with the matching header.
    @Test
    public void startTabOpensMatchingList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount());
        // Each performItemClick queues one started intent and getNextStartedActivity consumes it,
        // so the intents are checked one by one in tap order.
        for (int i = 0; i < 5; i++) {
            list.performItemClick(null, i, i);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(QupuLiebiaoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("index", -1));
            // Only indices 0 to 2 are opened and compared with YuepuView.yuepu. For the last two,
            // only the target class and the index extra are checked.
            if (i < 3) {
                Activity opened = Robolectric.buildActivity(QupuLiebiaoActivity.class, intent).setup().get();
                assertEquals(YuepuView.yuepu[i], header(opened));
            }
        }
    }

    // List 0 shows the shipped scores: system ones and a trial ("shiyong") one, in the app's notation.
    @Test
    public void shippedListFillsFromAssets() {
        QupuLiebiaoActivity activity = Robolectric.buildActivity(QupuLiebiaoActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // The expected names and their order come from the adapter's private yuequList, read by
        // reflection, rather than from a fixed list.
        List<Yuequ> list = ReflectionHelpers.getField(rv.getAdapter(), "yuequList");
        // A real layout pass: the category chooser leaves room for the rows, which lie on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // One child per item means every row was laid out within the RecyclerView's real height
        // after the timed layout pass.
        assertEquals(list.size(), rv.getChildCount());
        Rect row = new Rect();
        // getGlobalVisibleRect returns false when the view is fully clipped, so this shows the
        // last row really is on screen.
        assertTrue(rv.getChildAt(list.size() - 1).getGlobalVisibleRect(row) && row.height() > 0);
        // rows lays the list out again at a fixed size; the check above has already covered the
        // real layout.
        List<String> shown = rows(activity);
        assertEquals(list.size(), shown.size());
        boolean system = false, trial = false;
        for (int i = 0; i < list.size(); i++) {
            assertEquals(list.get(i).getName(), shown.get(i));
            assertTrue(list.get(i).getYuepu().endsWith("||"));
            // The |= flags only need one entry of each category somewhere in the list.
            system |= "system".equals(list.get(i).getLeibie());
            trial |= "shiyong".equals(list.get(i).getLeibie());
        }
        assertTrue(system && trial);
    }

    // List 1 puts a level header row before that level's pieces.
    @Test
    public void examListHasLevelHeadersBeforePieces() {
        Intent intent = new Intent().putExtra("index", 1);
        List<String> shown = rows(Robolectric.buildActivity(QupuLiebiaoActivity.class, intent).setup().get());
        assertEquals("#一级", shown.get(0));
        // The row after the first header must be a piece, so the first level is not empty.
        assertTrue(!shown.get(1).startsWith("#"));
        int second = shown.indexOf("#二级");
        // second > 1 means at least one piece sits between the two level headers, and the row
        // after 二级 must be a piece too.
        assertTrue(second > 1 && !shown.get(second + 1).startsWith("#"));
    }

    // List 2 shows a score saved by Main4Activity.
    @Test
    public void myListShowsScoreSavedByMain4() {
        saveScore("我的练习曲");
        Intent intent = new Intent().putExtra("index", 2);
        Activity activity = Robolectric.buildActivity(QupuLiebiaoActivity.class, intent).setup().get();
        assertEquals("我的曲谱", header(activity));
        assertEquals(List.of("我的练习曲"), rows(activity));
    }

    /** Drives Main4Activity: title dialog, two note keys, the first AI candidate, save. */
    public static void saveScore(String title) {
        Main4Activity editor = Robolectric.buildActivity(Main4Activity.class).setup().get();
        // The edit menu item opens the title dialog, which the shadow then returns as the latest
        // AlertDialog.
        shadowOf(editor).clickMenuItem(R.id.edit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before the note keys are pressed.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.y1).performClick();
        editor.findViewById(R.id.y2).performClick();
        // The first AI candidate button is pressed only after the two note keys y1 and y2.
        editor.findViewById(R.id.aiBtn1).performClick();
        shadowOf(editor).clickMenuItem(R.id.save);
        // The toast text is the only sign of a successful save that is checked. A different text
        // fails here, before list 2 is opened.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private static String header(Activity activity) {
        ViewGroup yuepuView = activity.findViewById(R.id.yuepuView);
        List<String> visible = new ArrayList<>();
        for (int i = 0; i < yuepuView.getChildCount(); i++) {
            View child = yuepuView.getChildAt(i);
            // Hidden children are skipped. The assertion below then demands that exactly one child
            // is visible.
            if (child.getVisibility() == View.VISIBLE) {
                visible.add(((TextView) child.findViewById(R.id.name)).getText().toString());
            }
        }
        assertEquals(1, visible.size());
        return visible.get(0);
    }

    private static List<String> rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out by hand at 1080 by 40000 pixels gives every item a child view.
        // Without it, getChildCount would count only the rows that fit the window.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 40000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView group = rv.getChildAt(i).findViewById(R.id.txt_group_title);
            TextView name = rv.getChildAt(i).findViewById(R.id.yuequ_name);
            // A header row is recognised by having a txt_group_title view. Any other row must have
            // yuequ_name, or this throws a NullPointerException.
            rows.add(group != null ? "#" + group.getText() : name.getText().toString());
        }
        return rows;
    }
}
