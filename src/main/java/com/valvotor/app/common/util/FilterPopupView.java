/*
 * Builds a drop-down list from strings. Each string becomes one row inflated from a layout, the
 * rows are stacked vertically inside a scroll view, and the result is wrapped in a PopupWindow
 * that is focusable and closes on an outside touch. Each row's TextView carries the caller's tag
 * and its own index, so a single click listener can tell which popup and which row was clicked.
 */
package com.valvotor.app.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class FilterPopupView {

	/**
	 * 
	 * @param activity
	 *            this
	 * @param list
	 *            需要传递的数据
	 * @param tag
	 *            在activity定义的 用来区分popupWindow的tag
	 * @param layoutId
	 *            布局
	 * @param layoutID_item
	 *            布局里面的控件container
	 * @param textId_item
	 *            container里面的文本控件id
	 * @param listener
	 *            监听，点击的条目位置为 v.getTag(layoutID_item)
	 * @param width
	 * @param height
	 * @return 其中list里面的值逐条插入 返回一个popupWindow
	 */
	public static PopupWindow getFilterPopupView(Activity activity, ArrayList<String> list, String tag,
			int layoutId, int layoutID_item, int textId_item, View.OnClickListener listener, int width, int height) {
		ScrollView scrollLayout = showView(activity,list, tag, layoutId, layoutID_item, textId_item,
				listener,width,height);
		scrollLayout.setBackgroundColor(Color.WHITE);
		// The same width and height size both the popup and the scroll view's layout params.
		PopupWindow popupWindow = new PopupWindow(scrollLayout, width, height);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// On older Android versions, outside touches dismiss the popup only when it has a
		// background drawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		return popupWindow;
	}

	public static ScrollView showView(Activity activity,ArrayList<String> list, String tag,
										int layoutId, int layoutID_item, int textId_item,
										View.OnClickListener listener,int width, int height) {

		ScrollView scrollview = new ScrollView(activity);
		LinearLayout layout = new LinearLayout(activity);//外部布局
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
		scrollview.setLayoutParams(layoutParams);
		layout.setBackgroundColor(Color.WHITE);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(activity);
		//开始添加内容
		for (int i = 0; i < list.size(); i++) {
			// Inflating with a null parent means the item layout's root layout params are ignored,
			// so rows take the LinearLayout defaults.
			ViewGroup itemView = (ViewGroup) inflater.inflate(layoutId, null);//内部布局
			View container = itemView.findViewById(layoutID_item);//内部条目的container
			// textId_item must identify a TextView inside the layoutID_item view, otherwise the
			// cast or the setText call fails.
			TextView textView = (TextView) container.findViewById(textId_item);//内部条目的textview,不创建对象，需要从已有的control中取值

			textView.setText(list.get(i));
			textView.setTag(tag);
			// A keyed setTag needs a resource id as its key, and layoutID_item meets that. With
			// the list ["A","B","A"], the rows carry 0, 1 and 2, so the two "A" rows can still be
			// told apart.
			textView.setTag(layoutID_item, i);//条目位置，同名的条目也能区分
			textView.setOnClickListener(listener);
			layout.addView(itemView);
			Log.i("FilterPopupView", "layout=" + layout.getChildCount() + ",tag=" + tag + ",list.get(i)=" + list.get(i));
		}
		// An empty list produces a popup with an empty white scroll view.
		scrollview.addView(layout);
		Log.i("FilterPopupView", "layout="+layout.getChildCount()+",tag="+tag);
		return scrollview;
	}
}
