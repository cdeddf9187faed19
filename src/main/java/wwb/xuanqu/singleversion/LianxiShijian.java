package wwb.xuanqu.singleversion;

/**
 * All fields are set once in the constructor; shichang is the practice time in hours.
 */
public class LianxiShijian {
    private int xuhao;
    private String nickname;
    private double shichang;

    public LianxiShijian(int xuhao, String nickname, double shichang) {
        this.xuhao = xuhao;
        this.nickname = nickname;
        this.shichang = shichang;
    }

    public int getXuhao() {
        return xuhao;
    }

    public String getNickname() {
        return nickname;
    }

    public double getShichang() {
        return shichang;
    }
}
