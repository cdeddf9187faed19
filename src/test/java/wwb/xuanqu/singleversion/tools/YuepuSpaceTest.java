/*
 * Tests the notation layout helpers. YuepuSpace.hasSpace decides whether a space goes between two
 * adjacent cells under a time signature. DrawYuepu.mhzdzfsFn breaks a cell list into rows, and
 * drawBanzouYinfu draws accompaniment cells. Cells are four-element string arrays: cell builds one
 * from a token, and spaced replays a line through a single YuepuSpace. hasSpace keeps state
 * between calls, as the grace-note check shows, so cells must be fed in line order.
 */
package wwb.xuanqu.singleversion.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class YuepuSpaceTest {

    private static String[] cell(String token) {
        int slash = token.indexOf('/');
        // slash > 0 splits at the first slash, so "6//" becomes {"6", "", "//", ""}. A token with
        // no slash, or one that starts with a slash, stays whole in slot 0.
        return slash > 0
                ? new String[]{token.substring(0, slash), "", token.substring(slash), ""}
                : new String[]{token, "", "", ""};
    }

    private static String spaced(String paihao, String line) {
        YuepuSpace space = new YuepuSpace();
        space.setPaihao(paihao);
        String[] tokens = line.split(" ");
        StringBuilder out = new StringBuilder(tokens[0]);
        for (int i = 1; i < tokens.length; i++) {
            // A space is added only where hasSpace approves the pair of previous and current
            // token; otherwise the tokens are joined directly.
            out.append(space.hasSpace(cell(tokens[i - 1]), cell(tokens[i])) ? " " : "").append(tokens[i]);
        }
        return out.toString();
    }

    private static List<Integer> rows(DrawYuepu draw, int size, List<Integer> bars, List<Integer> empties) {
        List<String[]> cells = new ArrayList<>();
        for (int p = 1; p <= size; p++) {
            // Positions are 1-based. A bar position gets "|", an empty position gets "", and every
            // other position gets the note 5.
            cells.add(new String[]{bars.contains(p) ? "|" : empties.contains(p) ? "" : "5", "", "", ""});
        }
        List<Integer> result = new ArrayList<>();
        // mhzdzfsFn appends the row lengths it chooses to result.
        draw.mhzdzfsFn(cells, result);
        return result;
    }

    // 2/4 spaces follow whole beats, never split a beat of eighths and never precede a bar line or dot; 6/8 groups eighths by three.
    @Test
    public void spacesFallOnBeatsIn24AndEveryThreeEighthsIn68() {
        assertEquals("1 2/3/|5. 6/|5/./6// 7/1/|", spaced("2/4", "1 2/ 3/ | 5 . 6/ | 5/ ./ 6// 7/ 1/ |"));
        assertEquals("1/2/3/ 4/5/6/|", spaced("6/8", "1/ 2/ 3/ 4/ 5/ 6/ |"));
        // An after-grace note takes no time: 1/ (hyy 2//) 3/ fills the beat.
        YuepuSpace space = new YuepuSpace();
        String[] grace = {"2", "", "//", "hyy"}, third = cell("3/");
        // These two calls only build up state; their results are not checked.
        space.hasSpace(cell("1/"), grace);
        space.hasSpace(grace, third);
        assertTrue(space.hasSpace(third, cell("4/")));
    }

    // Rows end at the last bar line that fits (25 cells, or as set), else at the row's last empty cell, else at full width; a list that fits is one row of the capacity.
    @Test(timeout = 10000)
    public void rowsBreakAtLastFittingBarLineElseLastEmptyCell() {
        DrawYuepu draw = new DrawYuepu();
        assertEquals(Arrays.asList(25), rows(draw, 25, Arrays.asList(), Arrays.asList(5)));
        // With bar lines at 10 and 20, 20 is the last one within 25 cells, so the first row takes
        // 20 cells. The expected list then has 20 again for the remaining ten cells.
        assertEquals(Arrays.asList(20, 20), rows(draw, 30, Arrays.asList(10, 20), Arrays.asList(22)));
        // No bar lines, so the break falls at 16, the last empty cell within the first 25.
        assertEquals(Arrays.asList(16, 16), rows(draw, 30, Arrays.asList(), Arrays.asList(8, 16, 27)));
        // The only empty cell, 5, ends the first row. The remaining 35 cells have none, so they
        // break at the full width of 25.
        assertEquals(Arrays.asList(5, 25, 25), rows(draw, 40, Arrays.asList(), Arrays.asList(5)));
        assertEquals(Arrays.asList(25, 25), rows(draw, 30, Arrays.asList(), Arrays.asList()));
        // With 12 as the width, bar 10 ends the first row. Bar 20 is then the tenth cell of the
        // next row, which gives 10, 10, 10.
        draw.setMHBZZFS(12);
        assertEquals(Arrays.asList(10, 10, 10), rows(draw, 30, Arrays.asList(10, 20), Arrays.asList(22)));
    }

    // Accompaniment cells: two dots sit on the row's baseline like one dot; each stacked note, six or more too, takes its own octave entry, and a missing entry means no dots.
    @Test
    public void banzouCellsDrawOnTheirBaseline() {
        DrawYuepu draw = new DrawYuepu();
        Canvas canvas = new Canvas();
        ShadowCanvas drawn = shadowOf(canvas);
        draw.drawBanzouYinfu(canvas, new String[]{".", "", ""}, 0, 100, 60);
        draw.drawBanzouYinfu(canvas, new String[]{"..", "", ""}, 0, 100, 60);
        // The second call's two dots are circles 1 and 2, and both share circle 0's centre line.
        assertEquals(drawn.getDrawnCircle(0).centerY, drawn.getDrawnCircle(1).centerY, 0);
        assertEquals(drawn.getDrawnCircle(0).centerY, drawn.getDrawnCircle(2).centerY, 0);
        draw.drawBanzouYinfu(canvas, new String[]{"1&2&3&4&5&6", ".&&&&&^", ""}, 0, 100, 60);
        draw.drawBanzouYinfu(canvas, new String[]{"1&3", "", ""}, 0, 100, 60);
        // The six-note cell adds circles 3 and 4, from the "." and "^" entries of its octave
        // string. The 1&3 cell has an empty octave string and adds none.
        assertEquals(5, drawn.getCirclePaintHistoryCount());
        // Circle 3's centre is y 100 plus 300 minus the 60 argument, and circle 4's below is y 100
        // minus 200 plus 15.
        assertEquals(100 + 300 - 60, drawn.getDrawnCircle(3).centerY, 0);
        assertEquals(100 - 200 + 15, drawn.getDrawnCircle(4).centerY, 0);
    }
}
