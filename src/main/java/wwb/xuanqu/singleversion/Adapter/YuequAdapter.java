/*
 * Shows a mixed RecyclerView list of Yuequ items, where each item's view type picks the row. Type
 * 0 is a group header showing the name; any other value is a clickable row showing name and
 * qudiao. setYuequList must supply the list before the RecyclerView asks for its count. A click on
 * a row starts PracticeActivity directly. For the banzou category it first fetches a yuepu from
 * the server on a worker thread, parses the JSON and then starts BanzouPracticeActivity. Both go
 * through the owning activity with request code 2.
 */
package wwb.xuanqu.singleversion.Adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.Yuequ;
import wwb.xuanqu.singleversion.activity.BanzouPracticeActivity;
import wwb.xuanqu.singleversion.activity.PracticeActivity;
import wwb.xuanqu.singleversion.activity.QupuLiebiaoActivity;
import wwb.xuanqu.singleversion.tools.ShowMsg;

public class YuequAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setYuequList runs. getItemCount, getItemViewType and binding all read it.
     */
    private List<Yuequ> yuequList;
    private QupuLiebiaoActivity myContext;
    private String serverUrl;
    private static final String TAG = "wenbo";


    public YuequAdapter(QupuLiebiaoActivity context) {
        myContext = context;
        // Endpoint names are appended to this resource value without a separator, so the value
        // itself must supply any trailing slash.
        serverUrl = myContext.getResources().getString(R.string.ServerUrl);
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView txt_group_title;

        public GroupViewHolder(View view){
            super(view);
            txt_group_title = view.findViewById(R.id.txt_group_title);
        }
    }



    static class ViewHolder extends RecyclerView.ViewHolder{
        View yuequView;
        TextView yuequName;
        TextView yuequQudiao;

        public ViewHolder(View view){
            super(view);
            yuequView = view;
            yuequName = view.findViewById(R.id.yuequ_name);
            yuequQudiao = view.findViewById(R.id.yuequ_qudiao);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载布局
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        // Headers are created without a click listener, so only item rows react to clicks.
        if (viewType == 0){
            View v = inflater.inflate(R.layout.group_item,parent,false);
            return new GroupViewHolder(v);
        }
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.yuequ_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.yuequView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not captured at creation. A recycled holder
                // bound to another item therefore opens that item.
                int position = holder.getAdapterPosition();
                Yuequ yuequ = yuequList.get(position);
                // The banzou path starts its activity later, from the parse step. If the fetch
                // fails, it starts nothing.
                if(yuequ.getLeibie().equals("banzou")){
                    Intent intent = new Intent(view.getContext(),BanzouPracticeActivity.class);
                    intent.putExtra("yuequ",yuequ);
                    getBanzouYuepu(yuequ.getName(), intent);
                }else {
                    Intent intent = new Intent(view.getContext(), PracticeActivity.class);
                    intent.putExtra("yuequ", yuequ);
                    myContext.startActivityForResult(intent, 2);
                }
            }
        });
        return holder;
    }
    @Override
    public int getItemViewType(int position) {
        return yuequList.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type, decides which fields are filled.
        if (holder instanceof GroupViewHolder) {
        Yuequ yuequ = yuequList.get(position);
        ((GroupViewHolder) holder).txt_group_title.setText(yuequ.getName());

        } else if (holder instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder)holder;
            Yuequ yuequ = yuequList.get(position);
            vh.yuequName.setText(yuequ.getName());
            vh.yuequQudiao.setText(yuequ.getQudiao());
        }



    }

    @Override
    public int getItemCount() {
        return yuequList.size();
    }

    public void setYuequList(List<Yuequ> list) {
        // Only the reference is replaced. The caller must notify the adapter for the rows to
        // refresh.
        yuequList = list;
    }

    /**
     * Runs on a new thread because Android forbids network calls on the main thread. The title is
     * sent as a UTF-8 form-encoded POST body with 8 s connect and read timeouts; on any error no
     * activity is started and a message says so.
     */
    private void getBanzouYuepu(String title, Intent intent){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(serverUrl+"searchbanzouyuepu");
                    conn= (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    String en_title = URLEncoder.encode(title, "UTF-8");
                    // URLEncoder form-encodes spaces as plus signs, so the title A B is sent as
                    // title=A+B.
                    out.writeBytes("title="+en_title);
                    // Reading the response sends the request. Timeouts and HTTP error statuses
                    // throw here and end in the catch.
                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    parseBanzouYuepuJSON(response.toString(), intent);


                }catch(Exception e){
                    // Showing the message is UI work, so it is posted to the main thread.
                    myContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ShowMsg(myContext).show("获取伴奏曲谱失败");
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread and expects a JSON array of objects that each have a yuepu string.
     * Each element overwrites the intent's extra and starts the activity, so an empty array starts
     * nothing. Bad JSON or a missing key is only logged.
     */
    private void parseBanzouYuepuJSON(String json, Intent intent) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String yuepu = jsonObject.getString("yuepu");
                // Collapses doubled asterisks left to right: a**b becomes a*b, and *** becomes **.
                yuepu = yuepu.replace("**", "*");
                intent.putExtra("banzouYuepu", yuepu);
                myContext.startActivityForResult(intent, 2);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

}
