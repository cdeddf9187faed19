/*
 * Mutable note record: two strings and an int describe the note, x, y and dis hold integer layout
 * values, right starts true, and currentQudiao holds a key name. Both constructors set the same
 * six fields; only the seven-argument one sets currentQudiao, which otherwise stays null.
 */
package wwb.xuanqu.singleversion.type;

public class Yinfu {


    /**
     * 音名
     */
    public String yinming;
    /**
     * 音高
     */
    public String yingao;
    /**
     * 音阶
     */
    public int noteNum;

    public int x;
    public int y;
    public int dis;
    public boolean right = true;

    public String currentQudiao;

    public Yinfu(String yinming,String yingao,int noteNum,int x,int y,int dis){
        this.yinming = yinming;
        this.yingao = yingao;
        this.noteNum = noteNum;
        this.x = x;
        this.y = y;
        this.dis = dis;
    }
    public Yinfu(String yinming,String yingao,int noteNum,int x,int y,int dis,String currentQudiao){
        this.yinming = yinming;
        this.yingao = yingao;
        this.noteNum = noteNum;
        this.x = x;
        this.y = y;
        this.dis = dis;
        this.currentQudiao = currentQudiao;
    }
}
