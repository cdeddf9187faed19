/*
 * Turns a list of Category objects into rows for a list widget. Each row is inflated from the
 * layout passed to the constructor, and its category_name text shows the category's name.
 */
package wwb.xuanqu.singleversion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import wwb.xuanqu.singleversion.Category;
import wwb.xuanqu.singleversion.R;

public class CategoryAdapter extends ArrayAdapter<Category> {

    /**
     * This layout is inflated for every row. It must contain a TextView with id category_name, or
     * the lookup in getView finds nothing to set.
     */
    private int resourceId;
    public CategoryAdapter(Context context, int resource, List<Category> objects) {
        super(context, resource, objects);
        resourceId=resource;
    }

    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        Category category = getItem(position);

        //将item布局加载进来
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

        //根据id找到相应的控件
        TextView categoryName=view.findViewById(R.id.category_name);


        categoryName.setText(category.getName());



        return view;
    }

}
