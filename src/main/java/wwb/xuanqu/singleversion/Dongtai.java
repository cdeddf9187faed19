package wwb.xuanqu.singleversion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One practice record as the server sends it. All fields are set once in the constructor.
 */
public class Dongtai {
    private String nickname;
    private String title;
    private String speed;
    private String zhunquedu;
    private String lianxiTime;
    private String lianxiMode;

    public Dongtai(String nickname, String title, String speed, String zhunquedu, String lianxiTime, String lianxiMode) {
        this.nickname = nickname;
        this.title = title;
        this.speed = speed;
        this.zhunquedu = zhunquedu;
        this.lianxiTime = lianxiTime;
        this.lianxiMode = lianxiMode;
    }

    /**
     * Reads the server's JSON array of practice records, keeping its order. Numbers such as speed
     * come back as their text, e.g. 80 as "80".
     */
    public static List<Dongtai> parseDongtaiList(String json) throws JSONException {
        List<Dongtai> list = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            list.add(new Dongtai(jsonObj.getString("nickname"),
                    jsonObj.getString("title"),
                    jsonObj.getString("speed"),
                    jsonObj.getString("zhunquedu"),
                    jsonObj.getString("lianxiTime"),
                    jsonObj.getString("lianxiMode")));
        }
        return list;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getSpeed() {
        return speed;
    }

    public String getZhunquedu() {
        return zhunquedu;
    }

    public String getLianxiTime() {
        return lianxiTime;
    }

    public String getLianxiMode() {
        return lianxiMode;
    }
}
