/*
 * Builds the discovery tab as a fixed list of three tools, each with a title and an icon, shown in
 * a ListView through FaxianAdapter. A tap on a row starts the matching tool activity. The click
 * listener maps row positions to activities, so the order of the add calls and the order of the
 * switch cases must change together.
 */
package wwb.xuanqu.singleversion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.Adapter.FaxianAdapter;
import wwb.xuanqu.singleversion.Faxian;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.activity.BaweituActivity;
import wwb.xuanqu.singleversion.activity.CreateBanzouActivity;
import wwb.xuanqu.singleversion.activity.XietiaoLianxiActivity;

/**
 * 发现页：工具列表，每行打开一个工具
 */
public class FaxianFragment extends Fragment {

    /**
     * Belongs to the fragment instance, so it outlives the view and keeps its rows when the view
     * is rebuilt.
     */
    private List<Faxian> faxianList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faxian, container, false);

        // Emptied first because onCreateView can run again on the same instance; without this the
        // list would grow to six rows, then nine.
        faxianList.clear();
        faxianList.add(new Faxian("指序练习", R.drawable.ic_faxian_xietiao));
        faxianList.add(new Faxian("把位图", R.drawable.ic_faxian_baweitu));
        faxianList.add(new Faxian("创建伴奏", R.drawable.ic_faxian_banzou));

        // The adapter gets this same list object, so it shows exactly the three rows built above.
        FaxianAdapter adapter = new FaxianAdapter(getContext(), R.layout.faxian_item, faxianList);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are in the order they were added above.
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(getActivity(), XietiaoLianxiActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), BaweituActivity.class);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), CreateBanzouActivity.class);
                        break;
                    default:
                        // Any position outside the three rows starts nothing.
                        return;
                }
                startActivity(intent);
            }
        });
        return view;
    }
}
