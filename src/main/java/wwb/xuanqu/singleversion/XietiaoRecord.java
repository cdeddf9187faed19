/*
 * Immutable value holder: the four constructor arguments are stored once and returned by their
 * matching getters, and there are no setters, so an instance never changes after it is built.
 */
package wwb.xuanqu.singleversion;

public class XietiaoRecord {
    private int mingci;
    private String nickname;
    private double yongshi;
    private String date;

    public XietiaoRecord(int mingci, String nickname, double yongshi, String date) {
        this.mingci = mingci;
        this.nickname = nickname;
        this.yongshi = yongshi;
        this.date = date;
    }

    public int getMingci() {
        return mingci;
    }

    public String getNickname() {
        return nickname;
    }

    public double getYongshi() {
        return yongshi;
    }

    public String getDate() {
        return date;
    }

}
