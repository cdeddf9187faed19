/*
 * Builds the score-category tab with one row per entry of YuepuView.yuepu, shown through
 * CategoryAdapter. A tap starts QupuLiebiaoActivity with the tapped row's position as the int
 * extra "index".
 */
package wwb.xuanqu.singleversion.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.Adapter.CategoryAdapter;
import wwb.xuanqu.singleversion.Category;
import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.activity.QupuLiebiaoActivity;
import wwb.xuanqu.singleversion.views.YuepuView;

/**
 * Lists the score categories; a tap opens QupuLiebiaoActivity on that category.
 */
public class QupuLeibieFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qupu_leibie, container, false);

        // Row positions equal the indexes of YuepuView.yuepu, which QupuLiebiaoActivity expects.
        List<Category> categoryList = new ArrayList<>();
        // Rebuilt on each view creation, so the row count always equals the array length; five
        // entries give positions 0 to 4.
        for (String name : YuepuView.yuepu) {
            categoryList.add(new Category(name));
        }
        CategoryAdapter adapter = new CategoryAdapter(getContext(), R.layout.category_item, categoryList);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), QupuLiebiaoActivity.class);
                // Only the position travels, under the key "index"; the tests open
                // QupuLiebiaoActivity directly with 3 and 4 in this same extra.
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });
        return view;
    }
}
