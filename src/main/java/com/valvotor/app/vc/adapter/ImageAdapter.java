/*
 * Pages through a list of image URLs without end. The pager is told there are Integer.MAX_VALUE
 * pages, and each position maps back to a URL by modulo, so with three URLs position 4 shows the
 * second. Each page is a new ImageView filled by ImagLoader with a default picture, added to the
 * container and removed again when the page is destroyed.
 */
package com.valvotor.app.vc.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.views.imagloader.ImagLoader;
import com.valvotor.app.R;

import java.util.List;

/**
 * 图片查看(无限循环)
 */
public class ImageAdapter extends PagerAdapter {
	private Context context;
	private List<String> imageUrls;

	public ImageAdapter(Context context, List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so comparing identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// An empty list makes the modulo divide by zero, so the adapter needs at least one URL.
		new ImagLoader(context, R.mipmap.defaultimage).showPic(
				imageUrls.get(position % imageUrls.size()), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
