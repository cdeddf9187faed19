/*
 * Draws score cells onto an Android Canvas and splits a list of cells into per-row counts. Each
 * cell is a String array whose first entry picks what is drawn. drawYinfu draws a melody cell at a
 * left x and a baseline y. drawBanzouYinfu draws an accompaniment cell whose several notes stack
 * upward in a column. mhzdzfsFn reads the row limit in maxItemsPerRow, which setMHBZZFS can
 * change, and appends one count per row to the caller's list. Both draw methods share the Paint
 * objects built once in the constructor.
 */
package wwb.xuanqu.singleversion.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.List;

public class DrawYuepu {
    private static final String TAG = "wenbo";

    /**
     * Only mhzdzfsFn reads this value: it caps how many cells a row may scan, and it is the count
     * recorded when every cell fits on one row.
     */
    private int maxItemsPerRow = 25; // 每行最多的单元数

    /**
     * Paint for the main pitch text (size 65, centred) and for the thin lines and the dots, with
     * stroke width 4.
     */
    private Paint linePaint;
    /**
     * Paint with stroke width 8 and no text size, used only for the thick stroke of the repeat and
     * end signs.
     */
    private Paint boldPaint;
    /**
     * Paint for the small ♯ and ♭ signs above grace notes, at size 25.
     */
    private Paint yyBianyinJihaoPaint;
    /**
     * Paint aligned left, so the speed label starts at the x it is given instead of centring on
     * it.
     */
    private Paint speedPaint;
    /**
     * Paint for the small digits at size 35: grace notes, the signs before accidental pitches, and
     * both halves of a "ZP" cell.
     */
    private Paint fingerPaint;

    public DrawYuepu() {

        // All paints are created here and reused by every draw call, so changing one restyles
        // every cell that uses it.
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setAntiAlias(true);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setTextSize(65);
        linePaint.setStrokeWidth(4);

        speedPaint = new Paint();
        // ARGB value whose top byte 0xcc makes the label partly transparent.
        speedPaint.setColor(0xcc21ba45);
        speedPaint.setAntiAlias(true);
        speedPaint.setTextAlign(Paint.Align.LEFT);
        speedPaint.setTextSize(50);

        fingerPaint = new Paint();
        fingerPaint.setColor(0xcc000000);
        fingerPaint.setAntiAlias(true);
        fingerPaint.setFakeBoldText(true);
        fingerPaint.setTextAlign(Paint.Align.CENTER);
        fingerPaint.setTextSize(35);

        yyBianyinJihaoPaint = new Paint();
        yyBianyinJihaoPaint.setColor(0xcc000000);
        yyBianyinJihaoPaint.setAntiAlias(true);
        yyBianyinJihaoPaint.setFakeBoldText(true);
        yyBianyinJihaoPaint.setTextAlign(Paint.Align.CENTER);
        yyBianyinJihaoPaint.setTextSize(25);

        boldPaint = new Paint();
        boldPaint.setColor(Color.BLACK);
        boldPaint.setAntiAlias(true);
        boldPaint.setStrokeWidth(8);
    }

    // 画一个乐谱单元
    public void drawYinfu(Canvas canvas, String[] yinfu, int yinfuLeft, int gap, int zoom) {

        // gap is the y of the main text baseline, and every offset is in pixels relative to it.
        // zoom is treated as the cell width, so yinfuLeft + zoom / 2 is the cell's horizontal
        // centre. Cells that reach the default branch must have at least four entries, because it
        // reads yinfu[1] and yinfu[3].
        switch (yinfu[0]) {
            case ".": // 画一个点
                // The dot sits 5 px above the baseline at the cell's left edge. The two-dot case
                // adds a second dot 15 px to its right.
                canvas.drawCircle(yinfuLeft + 5, gap - 5, 5, linePaint);
                break;
            case "..": // 画两个点
                canvas.drawCircle(yinfuLeft + 5, gap - 5, 5, linePaint);
                canvas.drawCircle(yinfuLeft + 20, gap - 5, 5, linePaint);
                break;
            case "-": // 画横线
                // The dash is a fixed 42 px wide at 20 px above the baseline, so it does not scale
                // with zoom.
                canvas.drawLine(yinfuLeft, gap - 20, yinfuLeft + 42, gap - 20, linePaint);
                break;
            case "|": // 竖线|
                // The bar runs from 60 px above the baseline to 20 px below it.
                canvas.drawLine(yinfuLeft + zoom / 2, gap - 60, yinfuLeft + zoom / 2, gap + 20, linePaint);
                break;
            case "Z": // 竖线Z
                // This draws the same line as "|". mhzdzfsFn does not list "Z" as a break symbol,
                // so this bar never decides where a row ends.
                canvas.drawLine(yinfuLeft + zoom / 2, gap - 60, yinfuLeft + zoom / 2, gap + 20, linePaint);
                break;
            case "||:": // 向右反复记号||:
                // Thick stroke 15 px left of centre, then a thin stroke 4 px left of it, then a
                // colon 10 px right of centre, matching the layout in the comment above.
                canvas.drawLine(yinfuLeft + zoom / 2 - 15, gap - 60, yinfuLeft + zoom / 2 - 15, gap + 20, boldPaint);
                canvas.drawLine(yinfuLeft + zoom / 2 - 4, gap - 60, yinfuLeft + zoom / 2 - 4, gap + 20, linePaint);
                canvas.drawText(":", yinfuLeft + zoom / 2 + 10, gap, linePaint);
                break;
            case ":||": // 向左反复记号:||
                canvas.drawText(":", yinfuLeft + zoom / 2 - 15, gap, linePaint);
                canvas.drawLine(yinfuLeft + zoom / 2 - 1, gap - 60, yinfuLeft + zoom / 2 - 1, gap + 20, linePaint);
                canvas.drawLine(yinfuLeft + zoom / 2 + 10, gap - 60, yinfuLeft + zoom / 2 + 10, gap + 20, boldPaint);
                break;
            case "||": // 结束记号||
                canvas.drawLine(yinfuLeft + zoom / 2 - 11, gap - 60, yinfuLeft + zoom / 2 - 11, gap + 20, linePaint);
                canvas.drawLine(yinfuLeft + zoom / 2, gap - 60, yinfuLeft + zoom / 2, gap + 20, boldPaint);
                break;
            case "ZS": // 竖线并标注速度
                canvas.drawLine(yinfuLeft + zoom / 2, gap - 60, yinfuLeft + zoom / 2, gap + 20, linePaint);
                // yinfu[1] holds the tempo text. The label starts 10 px inside the cell's right
                // edge and 100 px above the baseline, so it sits over the bar line.
                canvas.drawText("♩= " + yinfu[1], yinfuLeft + zoom - 10, gap - 100, speedPaint);
                break;
            case "ZP": // 上下两个字符，中间画横线
                // yinfu[1] must be non-empty. For "31", "1" is drawn above the 32 px stroke and
                // "3" below it.
                canvas.drawText(yinfu[1].substring(1), yinfuLeft + 16, gap - 30, fingerPaint);
                canvas.drawLine(yinfuLeft, gap - 20, yinfuLeft + 32, gap - 20, linePaint);
                canvas.drawText(yinfu[1].substring(0, 1), yinfuLeft + 16 , gap + 15, fingerPaint);
                break;
            case "jx": // 逗号记号
                // Comma text is centred 50 px above the baseline.
                canvas.drawText(",", yinfuLeft + zoom / 2, gap - 50, linePaint);
                break;
            default: // 音高数字及其他
                // A "qyy" cell is drawn against the cell's right edge (yinfuLeft + zoom), and an
                // "hyy" cell against its left edge. Any other fourth entry falls through to a
                // plain pitch.
                if (yinfu[3].equals("qyy")) { // 画在单元右上方的小音符
                    // yinfu[0] must split into at least two parts here, or ns0[1] throws
                    // ArrayIndexOutOfBoundsException.
                    if (yinfu[0].contains("&")) { // 用&连接的两个音
                        int left = yinfuLeft + zoom - 35;
                        int upperLineY = gap - 45;
                        int lowerLineY = gap - 35;
                        int subStartX = yinfuLeft + zoom - 20;
                        int subEndX = yinfuLeft + zoom;
                        // Two 30 px strokes 10 px apart, then a hook from the lower one down to 20
                        // px above the baseline and right to the cell edge.
                        canvas.drawLine(left, upperLineY, left + 30, upperLineY, linePaint);
                        canvas.drawLine(left, lowerLineY, left + 30, lowerLineY, linePaint);
                        canvas.drawLine(subStartX, lowerLineY, subStartX, gap - 20, linePaint);
                        canvas.drawLine(subStartX, gap - 20, subEndX, gap - 20, linePaint);
                        // gap is lowered only after the strokes are drawn, so the strokes stay
                        // fixed while the digits and dots move up 10 px to make room for a low
                        // dot. Because this tests contains, a low dot on either note lifts both
                        // notes.
                        if (yinfu[1].contains(".")) {
                            gap -= 10;
                        }
                        String[] ns0 = yinfu[0].split("&");
                        // Without a limit, split drops trailing empty strings, so ".&" gives only
                        // ["."]. That is why the dot handling below checks ns1.length before
                        // indexing.
                        String[] ns1 = yinfu[1].split("&");

                        // The digit is taken from index 1, so an accidental entry must carry its
                        // sign first. "#4" draws a small ♯ above and "4" at 50 px above the
                        // baseline.
                        if (ns0[0].contains("#")) {
                            canvas.drawText("♯", yinfuLeft + zoom - 40, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(ns0[0].charAt(1)), yinfuLeft + zoom - 30, gap - 50, fingerPaint);
                        } else if (ns0[0].contains("b")) {
                            canvas.drawText("♭", yinfuLeft + zoom - 40, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(ns0[0].charAt(1)), yinfuLeft + zoom - 30, gap - 50, fingerPaint);
                        } else {
                            canvas.drawText(ns0[0], yinfuLeft + zoom - 30, gap - 50, fingerPaint);
                        }

                        if (ns0[1].contains("#")) {
                            canvas.drawText("♯", yinfuLeft + zoom - 15, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(ns0[1].charAt(1)), yinfuLeft + zoom - 10, gap - 50, fingerPaint);
                        } else if (ns0[1].contains("b")) {
                            canvas.drawText("♭", yinfuLeft + zoom - 15, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(ns0[1].charAt(1)), yinfuLeft + zoom - 10, gap - 50, fingerPaint);
                        } else {
                            canvas.drawText(ns0[1], yinfuLeft + zoom - 10, gap - 50, fingerPaint);
                        }

                        if (ns1.length > 0) {
                            switch (ns1[0]) {
                                case ".":
                                    // The low dot at gap - 44 sits just under the digit baseline
                                    // at gap - 50. "^" puts one dot at gap - 85 above the digit,
                                    // and "^^" adds a second dot 10 px higher.
                                    canvas.drawCircle(yinfuLeft + zoom - 30, gap - 44, 4, linePaint);
                                    break;
                                case "^":
                                    canvas.drawCircle(yinfuLeft + zoom - 30, gap - 85, 4, linePaint);
                                    break;
                                case "^^":
                                    canvas.drawCircle(yinfuLeft + zoom - 30, gap - 85, 4, linePaint);
                                    canvas.drawCircle(yinfuLeft + zoom - 30, gap - 95, 4, linePaint);
                                    break;
                                default:
                            }
                        }
                        if (ns1.length > 1) {
                            switch (ns1[1]) {
                                case ".":
                                    canvas.drawCircle(yinfuLeft + zoom - 10, gap - 44, 4, linePaint);
                                    break;
                                case "^":
                                    canvas.drawCircle(yinfuLeft + zoom - 10, gap - 85, 4, linePaint);
                                    break;
                                case "^^":
                                    canvas.drawCircle(yinfuLeft + zoom - 10, gap - 85, 4, linePaint);
                                    canvas.drawCircle(yinfuLeft + zoom - 10, gap - 95, 4, linePaint);
                                    break;
                                default:
                            }
                        }
                    } else { // 单个音
                        // A single grace note is centred on subStartX, 17 px left of the right
                        // edge, with a 25 px pair of strokes.
                        int left = yinfuLeft + zoom - 30;
                        int right = yinfuLeft + zoom - 5;
                        int upperLineY = gap - 45;
                        int lowerLineY = gap - 35;
                        int subStartX = yinfuLeft + zoom - 17;
                        int subEndX = yinfuLeft + zoom;
                        canvas.drawLine(left, upperLineY, right, upperLineY, linePaint);
                        canvas.drawLine(left, lowerLineY, right, lowerLineY, linePaint);
                        canvas.drawLine(subStartX, lowerLineY, subStartX, gap - 20, linePaint);
                        canvas.drawLine(subStartX, gap - 20, subEndX, gap - 20, linePaint);
                        // Unlike the pair branch, this uses equals, so only a lone "." lifts the
                        // note.
                        if (yinfu[1].equals(".")) {
                            gap -= 10;
                        }
                        if (yinfu[0].contains("#")) {
                            // The sign is drawn at left, 13 px left of the digit's centre, and 15
                            // px higher than the digit.
                            canvas.drawText("♯", left, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(yinfu[0].charAt(1)), subStartX, gap - 50, fingerPaint);
                        } else if (yinfu[0].contains("b")) {
                            canvas.drawText("♭", left, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(yinfu[0].charAt(1)), subStartX, gap - 50, fingerPaint);
                        } else {
                            canvas.drawText(yinfu[0], subStartX, gap - 50, fingerPaint);
                        }

                        switch (yinfu[1]) {
                            case ".":
                                canvas.drawCircle(subStartX, gap - 44, 4, linePaint);
                                break;
                            case "^":
                                canvas.drawCircle(subStartX, gap - 85, 4, linePaint);
                                break;
                            case "^^":
                                canvas.drawCircle(subStartX, gap - 85, 4, linePaint);
                                canvas.drawCircle(subStartX, gap - 95, 4, linePaint);
                                break;
                            default:
                        }
                    }
                } else if (yinfu[3].equals("hyy")) { // 画在单元左上方的小音符
                    if (yinfu[0].contains("&")) {
                        int left = yinfuLeft + 5;
                        int right = yinfuLeft + 35;
                        int upperLineY = gap - 45;
                        int lowerLineY = gap - 35;
                        int subStartX = yinfuLeft + 20;
                        // subEndX is the cell's left edge, so the hook runs leftward from the
                        // vertical stroke.
                        int subEndX = yinfuLeft;
                        canvas.drawLine(left, upperLineY, right, upperLineY, linePaint);
                        canvas.drawLine(left, lowerLineY, right, lowerLineY, linePaint);
                        canvas.drawLine(subStartX, lowerLineY, subStartX, gap - 20, linePaint);
                        canvas.drawLine(subEndX, gap - 20, subStartX, gap - 20, linePaint);
                        if (yinfu[1].contains(".")) {
                            gap -= 10;
                        }
                        String[] ns0 = yinfu[0].split("&");
                        String[] ns1 = yinfu[1].split("&");

                        if (ns0[0].contains("#")) {
                            // The first note's sign is drawn at the left edge and its digit at
                            // yinfuLeft + 10. The second note's sign is drawn at subStartX (x +
                            // 20) and its digit at x + 30.
                            canvas.drawText("♯", subEndX, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(ns0[0].charAt(1)), yinfuLeft + 10, gap - 50, fingerPaint);
                        } else if (ns0[0].contains("b")) {
                            canvas.drawText("♭", subEndX, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(ns0[0].charAt(1)), yinfuLeft + 10, gap - 50, fingerPaint);
                        } else {
                            canvas.drawText(ns0[0], yinfuLeft + 10, gap - 50, fingerPaint);
                        }

                        if (ns0[1].contains("#")) {
                            canvas.drawText("♯", subStartX, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(ns0[1].charAt(1)), yinfuLeft + 30, gap - 50, fingerPaint);
                        } else if (ns0[1].contains("b")) {
                            canvas.drawText("♭", subStartX, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(ns0[1].charAt(1)), yinfuLeft + 30, gap - 50, fingerPaint);
                        } else {
                            canvas.drawText(ns0[1], yinfuLeft + 30, gap - 50, fingerPaint);
                        }

                        if (ns1.length > 0) {
                            switch (ns1[0]) {
                                case ".":
                                    canvas.drawCircle(yinfuLeft + 10, gap - 44, 4, linePaint);
                                    break;
                                case "^":
                                    canvas.drawCircle(yinfuLeft + 10, gap - 85, 4, linePaint);
                                    break;
                                case "^^":
                                    canvas.drawCircle(yinfuLeft + 10, gap - 85, 4, linePaint);
                                    canvas.drawCircle(yinfuLeft + 10, gap - 95, 4, linePaint);
                                    break;
                                default:
                            }
                        }
                        if (ns1.length > 1) {
                            switch (ns1[1]) {
                                case ".":
                                    canvas.drawCircle(yinfuLeft + 30, gap - 44, 4, linePaint);
                                    break;
                                case "^":
                                    canvas.drawCircle(yinfuLeft + 30, gap - 85, 4, linePaint);
                                    break;
                                case "^^":
                                    canvas.drawCircle(yinfuLeft + 30, gap - 85, 4, linePaint);
                                    canvas.drawCircle(yinfuLeft + 30, gap - 95, 4, linePaint);
                                    break;
                                default:
                            }
                        }
                    } else {
                        // 单个音
                        int left = yinfuLeft + 5;
                        int right = yinfuLeft + 30;
                        int upperLineY = gap - 45;
                        int lowerLineY = gap - 35;
                        // A single "hyy" note is centred 17 px from the left edge, with strokes
                        // from x + 5 to x + 30.
                        int subStartX = yinfuLeft + 17;
                        int subEndX = yinfuLeft;
                        canvas.drawLine(left, upperLineY, right, upperLineY, linePaint);
                        canvas.drawLine(left, lowerLineY, right, lowerLineY, linePaint);
                        canvas.drawLine(subStartX, lowerLineY, subStartX, gap - 20, linePaint);
                        canvas.drawLine(subEndX, gap - 20, subStartX, gap - 20, linePaint);
                        if (yinfu[1].equals(".")) {
                            gap -= 10;
                        }
                        if (yinfu[0].contains("#")) {
                            canvas.drawText("♯", subEndX, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(yinfu[0].charAt(1)), subStartX, gap - 50, fingerPaint);
                        } else if (yinfu[0].contains("b")) {
                            canvas.drawText("♭", subEndX, gap - 65, yyBianyinJihaoPaint);
                            canvas.drawText(String.valueOf(yinfu[0].charAt(1)), subStartX, gap - 50, fingerPaint);
                        } else {
                            canvas.drawText(yinfu[0], subStartX, gap - 50, fingerPaint);
                        }

                        switch (yinfu[1]) {
                            case ".":
                                canvas.drawCircle(subStartX, gap - 44, 4, linePaint);
                                break;
                            case "^":
                                canvas.drawCircle(subStartX, gap - 85, 4, linePaint);
                                break;
                            case "^^":
                                canvas.drawCircle(subStartX, gap - 85, 4, linePaint);
                                canvas.drawCircle(subStartX, gap - 95, 4, linePaint);
                                break;
                            default:
                        }
                    }
                } else if (yinfu[0].length() == 2) {
                    // Any two-character pitch counts as accidental: '#' first gives ♯, and any
                    // other first character gives ♭. The sign sits 22 px left of centre and 30 px
                    // above the baseline, and the second character is drawn as the digit.
                    String jhString = yinfu[0].charAt(0) == '#' ? "♯" : "♭";
                    canvas.drawText(jhString, yinfuLeft + zoom / 2 - 22, gap - 30, fingerPaint);
                    canvas.drawText(String.valueOf(yinfu[0].charAt(1)), yinfuLeft + zoom / 2, gap, linePaint);
                } else {
                    // A pitch of any other length is drawn as-is, centred on the cell.
                    canvas.drawText(yinfu[0], yinfuLeft + zoom / 2, gap, linePaint);
                }
        }
    }

    // 画伴奏行的一个乐谱单元，多个音用&连接，自下而上竖排
    public void drawBanzouYinfu(Canvas canvas, String[] yinfu, int yinfuLeft, int gap, int zoom) {

        // Takes the same arguments as drawYinfu. The bar, dot, dash and end-sign cases here add
        // 300 to gap, and the default branch reads yinfu[0] to yinfu[2], so those cells need at
        // least three entries.
        switch (yinfu[0]) {
            case ".": // 画一个点
                // +300 puts the dot on the baseline of the lowest note in a column, matching the
                // first position the default branch draws at.
                canvas.drawCircle(yinfuLeft + 5, gap + 300 - 5, 5, linePaint);
                break;
            case "..": // 画两个点
                canvas.drawCircle(yinfuLeft + 5, gap + 300 - 5, 5, linePaint);
                canvas.drawCircle(yinfuLeft + 20, gap + 300 - 5, 5, linePaint);
                break;
            case "-": // 画横线
                canvas.drawLine(yinfuLeft, gap + 300 - 20, yinfuLeft + 42, gap + 300 - 20, linePaint);
                break;
            case "|": // 竖线|
                canvas.drawLine(yinfuLeft + zoom / 2, gap + 300 - 60, yinfuLeft + zoom / 2, gap + 300 + 20, linePaint);
                break;
            case "Z": // 竖线Z
                canvas.drawLine(yinfuLeft + zoom / 2, gap + 300 - 60, yinfuLeft + zoom / 2, gap + 300 + 20, linePaint);
                break;
            case "||:": // 向右反复记号||:
                canvas.drawLine(yinfuLeft + zoom / 2 - 15, gap - 60, yinfuLeft + zoom / 2 - 15, gap + 20, boldPaint);
                canvas.drawLine(yinfuLeft + zoom / 2 - 4, gap - 60, yinfuLeft + zoom / 2 - 4, gap + 20, linePaint);
                canvas.drawText(":", yinfuLeft + zoom / 2 + 10, gap, linePaint);
                break;
            case ":||": // 向左反复记号:||
                canvas.drawText(":", yinfuLeft + zoom / 2 - 15, gap, linePaint);
                canvas.drawLine(yinfuLeft + zoom / 2 - 1, gap - 60, yinfuLeft + zoom / 2 - 1, gap + 20, linePaint);
                canvas.drawLine(yinfuLeft + zoom / 2 + 10, gap - 60, yinfuLeft + zoom / 2 + 10, gap + 20, boldPaint);
                break;
            case "||": // 结束记号||
                canvas.drawLine(yinfuLeft + zoom / 2 - 11, gap + 300 - 60, yinfuLeft + zoom / 2 - 11, gap + 300 + 20, linePaint);
                canvas.drawLine(yinfuLeft + zoom / 2, gap + 300 - 60, yinfuLeft + zoom / 2, gap + 300 + 20, boldPaint);
                break;
            case "jx": // 逗号记号
                canvas.drawText(",", yinfuLeft + zoom / 2, gap - 50, linePaint);
                break;
            default: // 音高数字及其他
                // yinfu[1] holds one entry per note in yinfu[0]; a note past its entries has no
                // octave dots. The negative limit keeps trailing empty strings, so "&&" yields
                // three empty entries for three notes, where split without a limit would yield
                // none, and it caps nothing, so six or more notes each keep their own entry.
                String[] ns0 = yinfu[0].split("&");
                String[] ns1 = yinfu[1].split("&", -1);
                // yinfu[2] values other than "/", "//" and "///" leave this at 0. Here the count
                // only pushes low dots down and draws no underlines.
                int underlineCount = 0; // 1为/，2为//，3为///
                if (yinfu[2].equals("/")) {
                    underlineCount = 1;
                } else if (yinfu[2].equals("//")) {
                    underlineCount = 2;
                } else if (yinfu[2].equals("///")) {
                    underlineCount = 3;
                }
                // Each loop pass first subtracts 100, so the last entry lands at gap + 300 and
                // each earlier entry 100 px higher. For "1&3&5", "5" is at gap + 300, "3" at gap +
                // 200 and "1" at gap + 100.
                gap += 400;
                for (int i = ns0.length - 1; i >= 0; i--) {
                    gap -= 100;
                    // Any entry longer than one character is treated as signed: '#' first gives ♯,
                    // anything else gives ♭, and the rest of the string after the first character
                    // is drawn as the pitch.
                    if (ns0[i].length() > 1) {
                        String jhString = ns0[i].charAt(0) == '#' ? "♯" : "♭";
                        canvas.drawText(jhString, yinfuLeft + zoom / 2 - 22, gap - 30, fingerPaint);
                        canvas.drawText(ns0[i].substring(1), yinfuLeft + zoom / 2, gap, linePaint);
                    } else {
                        canvas.drawText(ns0[i], yinfuLeft + zoom / 2, gap, linePaint);
                    }
                    // 只有最下面的音的低音点需要让出下方记号的位置
                    if (i < ns0.length - 1) {
                        underlineCount = 0;
                    }
                    // An index past ns1's end falls to default and draws no dot.
                    switch (i < ns1.length ? ns1[i] : "") {
                        case ".":
                            // The low dot drops 10 px per underline. With "//" it sits at gap + 35
                            // instead of gap + 15.
                            canvas.drawCircle(yinfuLeft + zoom / 2 + 1, gap + 15 + (underlineCount * 10), 6, linePaint);
                            break;
                        case "^":
                            canvas.drawCircle(yinfuLeft + zoom / 2 + 1, gap - 60, 6, linePaint);
                            break;
                        case "^^":
                            canvas.drawCircle(yinfuLeft + zoom / 2 + 1, gap - 60, 6, linePaint);
                            canvas.drawCircle(yinfuLeft + zoom / 2 + 1, gap - 75, 6, linePaint);
                            break;
                        case "..":
                            // Two low dots 15 px apart, both shifted by the same underline offset.
                            canvas.drawCircle(yinfuLeft + zoom / 2 + 1, gap + 15 + (underlineCount * 10), 6, linePaint);
                            canvas.drawCircle(yinfuLeft + zoom / 2 + 1, gap + 30 + (underlineCount * 10), 6, linePaint);
                            break;
                        default:
                    }
                }
        }
    }

    // 计算每行的单元数，结果依次加入i_fengeList
    public void mhzdzfsFn(List<String[]> yuepuList, List<Integer> i_fengeList) {
        // 单元数不超过每行上限时只有一行
        if (yuepuList.size() <= maxItemsPerRow) {
            // The count added is maxItemsPerRow, not the list size. With the default limit, 10
            // cells give [25].
            i_fengeList.add(maxItemsPerRow);
        } else {
            // 优先在“|”“||”“:||”处换行，其次在空单元处换行
            int shengluePoint = maxItemsPerRow; // 行内最后一个小节线的位置
            int zancunPoint = 1; // 当前行内的位置，从1开始
            int changeRowFlag = 0; // 本行是否遇到小节线
            int dmIndex = maxItemsPerRow; // 行内最后一个空单元的位置，没有空单元时为整行

            // "Z", "ZS" and "||:" are not listed, so those bars never end a row.
            List<String> sgList = Arrays.asList("|", "||", ":||"); // 可以换行的记号

            // Each row is scanned for up to maxItemsPerRow cells while the last bar and the last
            // empty cell are remembered. When the row is full, a count is added and i is rewound
            // to the first cell after the break. Cells after the break are therefore rescanned as
            // the start of the next row.
            for (int i = 0; i < yuepuList.size(); i++) {
                // 记录小节线位置
                if (zancunPoint <= maxItemsPerRow && sgList.contains(yuepuList.get(i)[0])) {
                    shengluePoint = zancunPoint;
                    changeRowFlag = 1;
                }
                // 记录空单元位置
                if (zancunPoint <= maxItemsPerRow && yuepuList.get(i)[0].equals("")) {
                    // An empty cell is one whose first entry is the empty string.
                    dmIndex = zancunPoint;
                }
                zancunPoint += 1;
                // 本行已满，确定本行的单元数
                if (zancunPoint > maxItemsPerRow) {
                    // 如果有小节线，在最后一个小节线处换行
                    if (changeRowFlag == 1) {
                        // The count is the position of the row's last break symbol, so that symbol
                        // ends the row and the cells after it are scanned again on the next row.
                        i_fengeList.add(shengluePoint);
                        changeRowFlag = 0;
                        // 否则在最后一个空单元处换行
                    } else {
                        // With no bar line in the row, the break falls on the row's last empty
                        // cell, or at the full row when it has none.
                        i_fengeList.add(dmIndex);
                    }
                    // dmIndex must go back to a full row so an empty cell from this row cannot
                    // pick the next row's break. shengluePoint is not reset, but changeRowFlag
                    // keeps it unused until a new bar sets it.
                    dmIndex = maxItemsPerRow;
                    // 从下一行的起点重新扫描
                    i = 0;
                    zancunPoint = 1;
                    // The next row starts at the sum of every count in i_fengeList. This assumes
                    // the list was empty on entry, because any earlier entries would shift the
                    // restart point. Each count is at least 1, so the scan always moves forward.
                    for (int k = 0; k < i_fengeList.size(); k++) {
                        i += i_fengeList.get(k);
                    }
                    // This subtracts 1 because the loop's i++ runs before the next cell is read.
                    i -= 1;
                }

                // 扫描到末尾，加入最后一行
                if (i == yuepuList.size() - 1) {
                    // zancunPoint was already advanced past the last cell, so subtracting 1 gives
                    // the number of cells scanned in this row.
                    int tmpLastRemain = zancunPoint - 1;
                    // The last row never records fewer cells than the row before it. With limit
                    // 25, 30 cells and bars at positions 10 and 20, the first row records 20 and
                    // the 10 remaining cells record 20 again, giving [20, 20].
                    if (tmpLastRemain > i_fengeList.get(i_fengeList.size() - 1)) {
                        // 剩余数量多于上一行时按剩余数量
                        i_fengeList.add(tmpLastRemain);
                    } else {
                        // 否则沿用上一行的数量
                        i_fengeList.add(i_fengeList.get(i_fengeList.size() - 1));
                    }
                }
            }
        }
    }

    /**
     * Only mhzdzfsFn reads this value, so it changes row splitting on later calls and does not
     * affect drawing. Pass at least 1, since the rescan moves forward by the counts it records.
     */
    public void setMHBZZFS(int itemsPerRow) {
        this.maxItemsPerRow = itemsPerRow;
    }
}
