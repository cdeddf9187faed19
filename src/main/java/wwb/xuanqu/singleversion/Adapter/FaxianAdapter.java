/*
 * Builds list rows for Faxian entries, each an icon and a name. The icon is tinted with one of two
 * fixed colors, picked from the theme id stored in the private "user" preferences.
 */
package wwb.xuanqu.singleversion.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import wwb.xuanqu.singleversion.Faxian;
import wwb.xuanqu.singleversion.R;

public class FaxianAdapter extends ArrayAdapter<Faxian> {

    private int resourceId;
    private SharedPreferences prefs=null;
    private static final String TAG = "wenbo";
    public FaxianAdapter(Context context, int resource, List<Faxian> objects) {
        super(context, resource, objects);
        // The preferences are opened once here but read on every getView call. A theme change
        // therefore shows on rows drawn after it.
        prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        resourceId=resource;
    }

    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        Faxian faxian = getItem(position);

        //将item布局加载进来
        View view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);

        //根据id找到相应的控件
        ImageView imageView=view.findViewById(R.id.faxian_image);
        TextView textView=view.findViewById(R.id.faxian_name);

        // With nothing stored, the default equals R.style.AppTheme, so the first tint is used. Any
        // other stored id gets the second tint.
        int themeColor = prefs.getInt("themeColor", R.style.AppTheme);
        if(themeColor==R.style.AppTheme) {
            imageView.setColorFilter(0xfff05656);
        }else{
            imageView.setColorFilter(0xff21ba45);
        }

        imageView.setImageResource(faxian.getImageId());
        textView.setText(faxian.getName());

        return view;
    }

}
