/*
 * Shows a feed of practice records fetched from the server. onCreateView sets up the RecyclerView
 * and a main-looper Handler, then getDongtai fetches and parses the feed on a new thread. That
 * thread posts either the parsed list or an error code back to the handler. The handler must exist
 * before getDongtai runs, because the worker sends to it. Only the main thread touches the list
 * and the adapter.
 */
package wwb.xuanqu.singleversion.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.Adapter.DongtaiAdapter;
import wwb.xuanqu.singleversion.Dongtai;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.tools.HttpGet;
import wwb.xuanqu.singleversion.tools.ShowMsg;

/**
 * Everyone's latest practice records, newest first as the server sends them.
 */
public class HomeFragment extends Fragment {

    /**
     * Message codes the worker sends to the handler: code 1 carries the parsed list in obj, code 2
     * carries nothing.
     */
    private static final int NET_GET_DONGTAI = 1;
    private static final int NET_GET_DONGTAI_ERROR = 2;

    /**
     * The adapter holds this exact list, so updates replace its contents in place instead of
     * assigning a new list.
     */
    private List<Dongtai> dongtaiList = new ArrayList<>();
    private DongtaiAdapter dongtaiAdapter;
    private Handler handler;
    private String serverUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Read on the main thread before the worker starts; the worker appends the endpoint name
        // to it.
        serverUrl = getResources().getString(R.string.ServerUrl);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dongtaiAdapter = new DongtaiAdapter(dongtaiList);
        recyclerView.setAdapter(dongtaiAdapter);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The reply may come after the user has left this tab.
                if (!isAdded()) {
                    return;
                }
                switch (msg.what) {
                    case NET_GET_DONGTAI:
                        // Cleared before adding, so a reload replaces the feed rather than
                        // appending a second copy.
                        dongtaiList.clear();
                        dongtaiList.addAll((List<Dongtai>) msg.obj);
                        dongtaiAdapter.notifyDataSetChanged();
                        break;
                    case NET_GET_DONGTAI_ERROR:
                        new ShowMsg(getContext()).show("获取动态信息失败");
                        break;
                    default:
                        break;
                }
            }
        };
        getDongtai();
        return view;
    }

    private void getDongtai() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here, in the request or in parsing, goes to the catch and
                    // becomes the error message, so nothing partial reaches the list.
                    String response = HttpGet.get(serverUrl + "getDongtai");
                    List<Dongtai> list = Dongtai.parseDongtaiList(response);
                    handler.sendMessage(handler.obtainMessage(NET_GET_DONGTAI, list));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NET_GET_DONGTAI_ERROR);
                }
            }
        }).start();
    }
}
