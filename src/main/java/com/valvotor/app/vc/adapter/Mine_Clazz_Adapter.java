/*
 * Lists the classes the user has joined, each with a delete button that reports its position to an
 * IDeleteClazz listener supplied by the caller. The adapter itself never removes anything from
 * clazzList, so the caller must change the list and refresh the view.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvotor.app.R;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;

import java.util.List;

/**
 * 已加入的班级(可删除)
 */
public class Mine_Clazz_Adapter extends BaseAdapter {
	private Context context;
	private List<Mine_Clazz_Bean> clazzList;
	/**
	 * Optional; when it is null, taps on delete do nothing.
	 */
	private IDeleteClazz iDeleteClazz;

	public Mine_Clazz_Adapter(Context context, List<Mine_Clazz_Bean> clazzList, IDeleteClazz iDeleteClazz) {
		this.context = context;
		this.clazzList = clazzList;
		this.iDeleteClazz = iDeleteClazz;
	}

	@Override
	public int getCount() {
		return clazzList.size();
	}

	@Override
	public Object getItem(int position) {
		return clazzList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_clazz, null);
			holder.tv_clazz_name = (TextView) convertView.findViewById(R.id.tv_clazz_name);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_clazz_name.setText(clazzList.get(position).getName());
		// A new listener is attached on every bind, so a recycled row's button reports the
		// position it is showing now, not the one it was first made for.
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iDeleteClazz != null) {
					iDeleteClazz.onClickDelete(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_clazz_name;
		TextView tv_delete;
	}

	/**
	 * 删除班级
	 */
	public interface IDeleteClazz {
		/**
		 * Receives the adapter position of the row whose delete button was tapped.
		 */
		void onClickDelete(int position);
	}
}
