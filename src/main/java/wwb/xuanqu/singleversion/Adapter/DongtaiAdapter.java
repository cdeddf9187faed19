/*
 * Feeds a RecyclerView with Dongtai entries. Each ViewHolder looks up the four TextViews of
 * dongtai_item once. Binding then fills them from the entry at that position: the nickname, one
 * combined line of title, speed and accuracy, the time, and a mode label mapped from the stored
 * mode.
 */
package wwb.xuanqu.singleversion.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import wwb.xuanqu.singleversion.Dongtai;
import wwb.xuanqu.singleversion.R;

public class DongtaiAdapter extends RecyclerView.Adapter<DongtaiAdapter.ViewHolder>{

	private List<Dongtai> dongtaiList = new ArrayList<>();

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView nickname;
		TextView lianxiContent;
		TextView lianxiTime;
		TextView lianxiMode;

		public ViewHolder(View view){
			super(view);
			nickname = view.findViewById(R.id.nickname);
			lianxiContent = view.findViewById(R.id.lianxiContent);
			lianxiTime = view.findViewById(R.id.lianxiTime);
			lianxiMode = view.findViewById(R.id.lianxiMode);
		}
	}


	public DongtaiAdapter(List<Dongtai> dongtaiList) {
		// The caller's list is kept as is, not copied. Its size drives getItemCount, and changes
		// to it appear only after the adapter is notified.
		this.dongtaiList = dongtaiList;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		//加载布局
		View view =
				LayoutInflater.from(parent.getContext()).inflate(R.layout.dongtai_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Dongtai dongtai = dongtaiList.get(position);
		holder.nickname.setText(dongtai.getNickname());
		// Example: title A, speed 60 and accuracy 90 produce one line with the three values, each
		// after its own label.
		String content ="练习曲目:" + dongtai.getTitle() + "，速度:" + dongtai.getSpeed() + "，准确度:" + dongtai.getZhunquedu();
		holder.lianxiContent.setText(content);
		holder.lianxiTime.setText(dongtai.getLianxiTime());
		String lianxiMode = dongtai.getLianxiMode();
		// Only the exact mode string 智能识别 gets the first label. Every other value, including
		// unknown ones, gets the second.
		if (lianxiMode.equals("智能识别")) {
			lianxiMode = "综合测试";
		} else {
			lianxiMode = "严格音准";
		}
		holder.lianxiMode.setText(lianxiMode);
	}

	@Override
	public int getItemCount() {
		return dongtaiList.size();
	}
}
