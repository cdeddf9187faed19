/*
 * Shows practice durations in a RecyclerView. The ViewHolder caches each row's sequence number,
 * nickname and hours TextViews. Binding fills them from the LianxiShijian at that position, with
 * the hours formatted to two decimals.
 */
package wwb.xuanqu.singleversion.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.LianxiShijian;
import wwb.xuanqu.singleversion.R;

public class LianxiShijianAdapter extends RecyclerView.Adapter<LianxiShijianAdapter.ViewHolder>{

	private List<LianxiShijian> lianxiShijianList = new ArrayList<>();

	public class ViewHolder extends RecyclerView.ViewHolder{
		TextView xuhao;
		TextView nickname;
		TextView shichang;

		public ViewHolder(View view){
			super(view);
			xuhao = view.findViewById(R.id.xuhao);
			nickname = view.findViewById(R.id.nickname);
			shichang = view.findViewById(R.id.shichang);
		}
	}


	/**
	 * The given list is used directly. Its size is what getItemCount reports, and positions index
	 * straight into it.
	 */
	public LianxiShijianAdapter(List<LianxiShijian> lianxiShijianList) {
		this.lianxiShijianList = lianxiShijianList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		//加载布局
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lianxishijian_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		LianxiShijian lianxiShijian = lianxiShijianList.get(position);
		// Appending "" makes a String. The number is then shown as text, not passed to the int
		// overload of setText, which looks up a string resource.
		holder.xuhao.setText(lianxiShijian.getXuhao() + "");
		holder.nickname.setText(lianxiShijian.getNickname());
		// Two decimals in the default locale, so 1.5 becomes 1.50 before the hours unit is
		// appended.
		String shichang = String.format("%.2f", lianxiShijian.getShichang());
		holder.shichang.setText(shichang + "小时");
		}

	@Override
	public int getItemCount() {
		return lianxiShijianList.size();
	}

}
