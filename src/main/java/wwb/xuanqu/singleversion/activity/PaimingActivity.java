package wwb.xuanqu.singleversion.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.Adapter.DongtaiAdapter;
import wwb.xuanqu.singleversion.Dongtai;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.tools.HttpGet;

/**
 * Ranking of one score's practice records, opened with the score name in the "yuequName" extra.
 * The server sends them best first.
 */
public class PaimingActivity extends BaseActivity {

    private List<Dongtai> dongtaiList = new ArrayList<>();
    private DongtaiAdapter dongtaiAdapter;
    private String serverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemedContentView(R.layout.activity_paiming);

        String yuequName = getIntent().getStringExtra("yuequName");
        setTitle(yuequName);
        serverUrl = getResources().getString(R.string.ServerUrl);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        dongtaiAdapter = new DongtaiAdapter(dongtaiList);
        recyclerView.setAdapter(dongtaiAdapter);

        getPaiming(yuequName);
    }

    private void getPaiming(final String yuequName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpGet.get(serverUrl + "getDongtai?title=" + URLEncoder.encode(yuequName, "UTF-8"));
                    final List<Dongtai> list = Dongtai.parseDongtaiList(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dongtaiList.clear();
                            dongtaiList.addAll(list);
                            dongtaiAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMsg("获取排名失败");
                        }
                    });
                }
            }
        }).start();
    }

    private void showMsg(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
