/*
 * A Serializable item that can travel in Bundles or Intent extras, built by six constructors. Five
 * of them create full entries with viewType 1, and each picks a fixed leibie value ("mine",
 * "share", "system" or "kaoji"); the first of these keeps the argument it is given. The name-only
 * constructor makes an entry with viewType 0 and leaves the other reference fields null. After
 * construction only yuepu, qudiao, speed and viewType can change.
 */
package wwb.xuanqu.singleversion;

import java.io.Serializable;

public class Yuequ implements Serializable {

    private String leibie;
    /**
     * Only the first constructor takes a caller's id; the other full constructors set 0, and the
     * name-only one leaves it null.
     */
    private Integer id;
    private String name; //曲目名称
    private String qudiao; //曲调 C D E
    private String paihao;  //曲目拍号 2/4 4/4 3/4
    private int speed; //曲速：100BPM
    private String yuepu;
    /**
     * Stays 0 unless the "kaoji" constructor sets it.
     */
    private int level = 0;
    /**
     * Set only by the "share" constructor; null everywhere else.
     */
    private String creater;
    /**
     * 1 for full entries and 0 for name-only entries from Yuequ(String).
     */
    private int viewType = 1;

    /**
     * leibie is always stored as "mine", whatever value is passed. speed is auto-unboxed into the
     * int field, so a null speed throws NullPointerException.
     */
    public Yuequ(String leibie, Integer id, String name, String qudiao, String paihao, Integer speed, String yuepu) {
        this.leibie = "mine";
        this.id = id;
        this.name = name;
        this.qudiao = qudiao;
        this.paihao = paihao;
        this.speed = speed;
        this.yuepu = yuepu;
    }

    public Yuequ(String leibie, String name, String qudiao, String paihao, int speed, String yuepu) {
        this.leibie = leibie;
        this.id = 0;
        this.name = name;
        this.qudiao = qudiao;
        this.paihao = paihao;
        this.speed = speed;
        this.yuepu = yuepu;
    }


    /**
     * leibie is fixed to "share" regardless of the argument; this is the only constructor that
     * records creater.
     */
    public Yuequ(String leibie, String name, String qudiao, String paihao, int speed, String yuepu, String creater) {
        this.leibie = "share";
        this.id = 0;
        this.name = name;
        this.qudiao = qudiao;
        this.paihao = paihao;
        this.speed = speed;
        this.yuepu = yuepu;
        this.creater = creater;
    }

    public Yuequ(String name, String qudiao, String paihao, int speed, String yuepu) {
        this.leibie = "system";
        this.id = 0;
        this.name = name;
        this.qudiao = qudiao;
        this.paihao = paihao;
        this.speed = speed;
        this.yuepu = yuepu;
    }

    public Yuequ(int level, String name, String qudiao, String paihao, int speed, String yuepu) {
        this.leibie = "kaoji";
        this.id = 0;
        this.level = level;
        this.name = name;
        this.qudiao = qudiao;
        this.paihao = paihao;
        this.speed = speed;
        this.yuepu = yuepu;
    }

    /**
     * leibie, id, qudiao, paihao and yuepu stay null and speed stays 0, so callers must check
     * viewType before reading them.
     */
    public Yuequ(String name) {
        this.name = name;
        viewType = 0;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getLeibie() {
        return leibie;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQudiao() {
        return qudiao;
    }

    public String getPaihao() {
        return paihao;
    }

    public int getSpeed() {
        return speed;
    }

    public String getYuepu() {
        return yuepu;
    }

    public String getCreater() {
        return creater;
    }

    public int getLevel() {
        return level;
    }

    public void setYuepu(String yuepu){
        this.yuepu = yuepu;
    }
    public void setQudiao(String qudiao){
        this.qudiao = qudiao;
    }
    public void setSpeed(int speed){
        this.speed = speed;
    }
}
