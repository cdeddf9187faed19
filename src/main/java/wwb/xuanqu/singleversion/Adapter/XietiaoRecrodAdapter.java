/*
 * Lists XietiaoRecord entries in a RecyclerView, one row per record with its rank, nickname, time
 * taken and date. The ViewHolder looks up the four TextViews once, and binding copies the record's
 * values in by position.
 */
package wwb.xuanqu.singleversion.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.R;
import wwb.xuanqu.singleversion.XietiaoRecord;

public class XietiaoRecrodAdapter extends RecyclerView.Adapter<XietiaoRecrodAdapter.ViewHolder>{

	private List<XietiaoRecord> xietiaoRecordList = new ArrayList<>();

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView mingci;
		TextView nickname;
		TextView yongshi;
		TextView date;

		public ViewHolder(View view){
			super(view);
			mingci = view.findViewById(R.id.mingci);
			nickname = view.findViewById(R.id.nickname);
			yongshi = view.findViewById(R.id.yongshi);
			date = view.findViewById(R.id.date);
		}
	}


	/**
	 * The list reference is kept rather than copied. Later changes to it show only after the
	 * adapter is notified.
	 */
	public XietiaoRecrodAdapter(List<XietiaoRecord> xietiaoRecordList) {
		this.xietiaoRecordList = xietiaoRecordList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		//加载布局
		View view =
				LayoutInflater.from(parent.getContext()).inflate(R.layout.xietiao_record_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		XietiaoRecord xietiaoRecord = xietiaoRecordList.get(position);

		// Concatenating with "" hands the rank to setText as a String rather than as a resource
		// id.
		holder.mingci.setText(xietiaoRecord.getMingci() + "");
		holder.nickname.setText(xietiaoRecord.getNickname());
		// The time is shown with two decimals followed by the seconds unit, so 12.3 becomes 12.30.
		String miao = String.format("%.2f", xietiaoRecord.getYongshi());
		holder.yongshi.setText(miao + "秒");
		holder.date.setText(xietiaoRecord.getDate());
	}

	@Override
	public int getItemCount() {
		return xietiaoRecordList.size();
	}
}
