/*
 * Lists micro-class videos from Index_Video_Bean entries; each row shows a logo image and a title.
 * The logo and video paths in a bean are relative and get MyInterface.HOST put in front of them.
 * Tapping the logo or the play icon passes HOST plus the video path to the system with type
 * video/mp4, or shows a toast when DataUtil.isnotnull rejects the path.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.views.imagloader.ImagLoader;
import com.valvotor.app.R;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Index_Video_Bean;

import java.util.List;

public class Index_MicroClassroom_Adapter extends BaseAdapter {
	private Context context;
	private List<Index_Video_Bean> vi_list;

	public Index_MicroClassroom_Adapter(Context context, List<Index_Video_Bean> vi_list) {
		this.context = context;
		this.vi_list = vi_list;
	}

	@Override
	public int getCount() {
		return vi_list.size();
	}

	@Override
	public Object getItem(int position) {
		return vi_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Index_Video_Bean vi = vi_list.get(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_microclassroom, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_video_name = (TextView) convertView.findViewById(R.id.tv_video_name);
			holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		// A new loader is built on each bind with the default image resource, and it shows the
		// logo from HOST joined to the bean's logo path.
		ImagLoader imagLoader = new ImagLoader(context, R.mipmap.defaultimage);
        imagLoader.showPic(MyInterface.HOST + vi.getLogoPath(), holder.iv_logo);

        MyLog.i("testinfo", MyInterface.HOST + vi.getLogoPath());
        MyLog.i("testinfo", "url=" + vi.getUrl());
        holder.tv_video_name.setText(vi.getTitle());
        
        // Built again on each bind so it captures this row's bean; a recycled row would otherwise
        // play the video of the item it showed before.
        View.OnClickListener playVideo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataUtil.isnotnull(vi.getUrl())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    MyLog.i("json", vi.getUrl());
                    // setDataAndType sets the URI and the MIME type together; the MIME type lets
                    // the system match apps that handle video/mp4.
                    intent.setDataAndType(Uri.parse(MyInterface.HOST + vi.getUrl()), "video/mp4");
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "无法获取视频地址", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // The logo and the play icon share one listener, so both start the same video.
        holder.iv_logo.setOnClickListener(playVideo);
        holder.iv_play.setOnClickListener(playVideo);

		return convertView;
	}

	class ViewHolder {
		private ImageView iv_logo;
		private TextView tv_video_name;
		private ImageView iv_play;
	}
}
