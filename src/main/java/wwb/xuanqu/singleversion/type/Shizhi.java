/*
 * Plain holder of one public float and one public int, set together by the constructor.
 */
package wwb.xuanqu.singleversion.type;

public class Shizhi {
    public float paishu;
    public int yipaiMills;

    public Shizhi(float paishu,int yipaiMills){
        this.paishu = paishu;
        this.yipaiMills = yipaiMills;
    }


}
