package wwb.xuanqu.singleversion.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.ScrollView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateViewTest {

    private static CreateView view() {
        Context context = RuntimeEnvironment.getApplication();
        CreateView view = new CreateView(context, Robolectric.buildAttributeSet().build());
        view.setPaihao("2/4");
        view.setScrollView(new ScrollView(context));
        return view;
    }

    private static String[] note(String pitch, String octave, String line) {
        return new String[]{pitch, octave, line, "", "", "", ""};
    }

    private static CreateView noteAndBar() {
        CreateView view = view();
        view.setAiInput(Collections.singletonList(note("5", "", "/")));
        view.setXjx();
        return view;
    }

    // getYuepu drops trailing empty fields, closes the score with one "||" (a final "|" becomes it) and gives null for no score.
    @Test
    public void getYuepuTrimsFieldsAndClosesScore() {
        CreateView view = view();
        assertNull(view.getYuepu());
        view.setAiInput(Arrays.asList(note("5", "^", "/"), new String[]{"6", "", "/", "", "", "二", ""}));
        assertEquals("5,^,/*6,,/,,,二*||", view.getYuepu());
        assertEquals("5,^,/*6,,/,,,二*||", view.getYuepu());
        CreateView fullBar = view();
        fullBar.setAiInput(Arrays.asList(note("1", "", ""), note("2", "", "")));
        assertEquals("1*2*||", fullBar.getYuepu());
    }

    // A saved score loaded with setYuepuInput reads back unchanged through getYuepu.
    @Test
    public void setYuepuInputReadsBackWhatGetYuepuWrote() {
        String score = "5,.,/*6,^^,/,,,二*1,,,,,,tr*|*1,,/,8t*2,,/,8t*3,,/,8t*3,^*||";
        CreateView view = view();
        view.setYuepuInput(score);
        assertEquals(score, view.getYuepu());
    }

    // An end line or repeat sign right after a bar line replaces it instead of following it.
    @Test
    public void endAndRepeatSignsReplaceBarLineBeforeCursor() {
        CreateView end = noteAndBar();
        end.setEndLine();
        assertEquals("5,,/*||", end.getYuepu());
        CreateView repeatStart = noteAndBar();
        repeatStart.setRepeatS();
        assertEquals("5,,/*||:*||", repeatStart.getYuepu());
        CreateView repeatEnd = noteAndBar();
        repeatEnd.setRepeatE();
        assertEquals("5,,/*:||", repeatEnd.getYuepu());
    }
}
