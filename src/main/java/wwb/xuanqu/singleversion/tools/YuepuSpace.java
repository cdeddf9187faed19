/*
 * Decides, token by token, whether a space goes after the current token by tracking how many beats
 * have built up in the current bar. hasSpace must be called in sequence order with each token and
 * the one after it. It first adds the current token's duration to paishu and duliPaishu, then
 * stores the next token's duration in nextPaishu, and only then applies the spacing rules. Bar
 * tokens in gapLineList reset the counters, the setters let callers reset or override them, and
 * getPaishu reports the beat position including the next token.
 */
package wwb.xuanqu.singleversion.tools;

import java.util.Arrays;
import java.util.List;

//设计用来判断小节空格
public class YuepuSpace {
    private static final String TAG = "wenbo";

    //paishu 为累计拍数，duliPaishu 为独立累计的拍数，nextPaishu 为下一个音符的拍数
    private float duliPaishu = 0.0f;
    /**
     * Eighth-note triplets add to paishu but not to duliPaishu, so only paishu includes them;
     * setPaishu overrides paishu but zeroes duliPaishu.
     */
    private float paishu = 0.0f;
    private float nextPaishu = 0.0f;
    /**
     * Counts of eighth-note and sixteenth-note triplet tokens since the last reset; a space is
     * allowed after every third and every sixth respectively.
     */
    int eighth = 0;
    int sixteenth = 0;
    private String paihao = "2/4";

    /**
     * Tokens in this list act as bar separators: each one except jx zeroes the beat counters, and
     * a space is never placed before or after one.
     */
    String[] gapLineArr = new String[]{ "|", "||", "||:", ":||", "jx", "Z" , "ZP" , "ZS" , "１", "＝" };
    List<String> gapLineList = Arrays.asList( gapLineArr );

    /**
     * Note tokens are read at indices 0, 2 and 3, so they need at least four elements. Each slash
     * at index 2 halves the duration ("" = 1 beat, "/" = 0.5, "//" = 0.25), and "." or ".." at
     * index 0 counts as half or three quarters of that.
     */
    public boolean hasSpace(String[] tokens, String[] nextTokens){
        if(gapLineList.contains(tokens[0])){
            if(tokens[0].equals("jx")){ //jx 不清零
            } else {
                eighth = 0;
                paishu = 0.0f;
                duliPaishu = 0.0f;
            }
        } else {  //tokens[0]是音符时：
            if(tokens[0].equals(".")) {
                switch (tokens[2]) {
                    case "":
                        paishu += 0.5;
                        duliPaishu += 0.5;
                        break;
                    case "/":
                        paishu += 0.25;
                        duliPaishu += 0.25;
                        break;
                    case "//":
                        paishu += 0.125;
                        duliPaishu += 0.125;
                        break;
                }
            } else if(tokens[0].equals("..")) {
                switch (tokens[2]){
                    case "":
                        paishu += 0.75;
                        duliPaishu += 0.75;
                        break;
                    case "/":
                        paishu += 0.375;
                        duliPaishu += 0.375;
                        break;
                }
            } else if(tokens[3].equals("8t")){        //八分三连音
                eighth++;
                paishu += 0.334f;
            } else if (tokens[3].equals("16t")){   //十六分三连音
                // Sixteenth triplets and qyy/hyy tokens add no beats to either counter.
                sixteenth++;
            } else if (tokens[3].equals("qyy") || tokens[3].equals("hyy")){ //前音和后音
            } else {  //tokens[0]是数字时
                switch (tokens[2]) {
                    case "":
                        paishu += 1.0f;
                        duliPaishu += 1.0f;
                        break;
                    case "/":
                        paishu += 0.5;
                        duliPaishu += 0.5;
                        break;
                    case "//":
                        paishu += 0.25;
                        duliPaishu += 0.25;
                        break;
                    case "///":
                        paishu += 0.125;
                        duliPaishu += 0.125;
                        break;
                }
            }
        }

        //计算nextTokens的拍数
        if(gapLineList.contains(nextTokens[0])){
            // nextPaishu is overwritten rather than accumulated; after jx it keeps its previous
            // value.
            if(nextTokens[0].equals("jx")){ //jx 不清零
            }
             else nextPaishu = 0.0f;
        } else {
            if(nextTokens[0].equals(".")) {
                switch (nextTokens[2]) {
                    case "":
                        nextPaishu = 0.5f;
                        break;
                    case "/":
                        nextPaishu = 0.25f;
                        break;
                    case "//":
                        nextPaishu = 0.125f;
                        break;
                }
            } else if(nextTokens[0].equals("..")) {
                switch (nextTokens[2]) {
                    case "":
                        nextPaishu = 0.75f;
                        break;
                    case "/":
                        nextPaishu = 0.375f;
                        break;
                }
            } else if(nextTokens[3].equals("8t")){        //八分三连音
                nextPaishu = 0.333f;
            } else if (nextTokens[3].equals("qyy") || nextTokens[3].equals("hyy")){ //前音和后音
                //必须要有，否则会按数字的拍数赋值
            } else {  //nextTokens是数字时
                switch (nextTokens[2]) {
                    case "":
                        nextPaishu = 1.0f;
                        break;
                    case "/":
                        nextPaishu = 0.5f;
                        break;
                    case "//":
                        nextPaishu = 0.25f;
                        break;
                    case "///":
                        nextPaishu = 0.125f;
                        break;
                }
            }
        }

        //这部分代码就是判断空格，上面是用来算拍数的
        //有gapLine的直接返回false
        if(gapLineList.contains(tokens[0])){
            return false;
        } else if(gapLineList.contains(nextTokens[0])){
            return false;
        } else if (nextTokens[0].equals(".") || nextTokens[0].equals("..")) {			//提前判断下一个是不是短横线
            return false;
        } else if(tokens[3].equals("qyy")){   //前音和后音
            return false;
        } else if(nextTokens[3].equals("hyy")){
            return false;
        } else if(tokens[2].equals("")){
            // Once the dash, bar and qyy/hyy cases above are ruled out, a current or next note
            // with no slash mark always gets a space.
            return true;
        } else if(nextTokens[2].equals("")){
            return true;
        } else if((tokens[0].equals(".") || tokens[0].equals("..")) && tokens[2].equals("")){
            return true;
        }
        else {

            //这一部分处理5/8
            if(paihao.equals("5/8")){
                // In 5/8 the beat count is in quarter units, so doubling it gives eighths, and a
                // space falls after every five: five "/" notes give duliPaishu 2.5, and 2.5*2 = 5.
                if(duliPaishu * 2 % 5 == 0)
                    return true;
            } else if(paihao.contains("/8")) {
                // Other /8 meters group eighths in threes: three "/" notes make 1.5 beats, and
                // 1.5*2 = 3. These meter checks run before the triplet checks, so in /8 meters the
                // triplet counters are never consulted.
                if(duliPaishu*2 % 3 == 0)
                    return true;
            } else if(tokens[3].equals("8t")){        //八分三连音
                if(eighth % 3 == 0) {
                    return true;
                }
            } else if(tokens[3].equals("16t")) {   //十六分三连音
                if (sixteenth % 6 == 0)
                    return true;
            } else {
                // Durations are sums of 0.5, 0.25, 0.125, 0.375 and 0.75, which are exact in
                // float, so the test hits a whole beat exactly. For example, "/" then "/" gives
                // 0.5 (no space) and then 1.0 (space).
                if(duliPaishu % 1 == 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the next token's duration to the running total. In /8 meters the result is doubled into
     * eighth-note units: paishu 1.0 plus nextPaishu 0.5 gives 3.0.
     */
    public float getPaishu(){
        if(paihao.contains("/8"))
            return (paishu + nextPaishu) * 2;
        else
            return paishu + nextPaishu;
    }

    /**
     * Overrides the running total but restarts the independent count, so spacing is then measured
     * from zero.
     */
    public void setPaishu(float value){
        paishu = value;
        duliPaishu = 0.0f;
    }

    public void setEighth(){
        eighth = 0;
    }

    public void setSixteenth(){
        sixteenth = 0;
    }

    /**
     * A null value keeps the current meter, which starts as 2/4.
     */
    public void setPaihao(String value){
        if(value != null)
            paihao = value;
    }
}
