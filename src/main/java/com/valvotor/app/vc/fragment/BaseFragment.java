/*
 * Gives fragments small UI helpers: a short toast that ignores null input, a loading dialog that
 * the caller keeps and passes back in on each call, and ListView sizing that is delegated to
 * BaseActivity.
 */
package com.valvotor.app.vc.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Toast;

import com.common.views.dialog.ShowDialogUtil;
import com.valvotor.app.R;
import com.valvotor.app.vc.activity.BaseActivity;

/**
 * 所有fragment的基类
 */
public class BaseFragment extends Fragment {

	public void showToast(Context context, String str) {
		if (context != null && str != null) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 显示加载框,调用者需保存返回的dialog
	 */
	public AlertDialog showdlg(AlertDialog dlg, Activity activity) {
		// The first call builds a new dialog and returns it. Later calls get that dialog back and
		// only show it again if it is hidden. With a null activity, a null dlg stays null.
		if (dlg == null) {
			if (activity != null) {
				dlg = ShowDialogUtil.getShowDialog(activity, R.layout.dialog_progressbar, 0, 0, false);
			}
		} else {
			if (activity != null && !dlg.isShowing()) {
				dlg.show();
			}
		}
		return dlg;
	}

	/**
	 * 关闭加载框
	 */
	public void closedlg(AlertDialog dlg, Activity activity) {
		// Nothing happens when there is no activity or no dialog, or when the dialog is already
		// hidden.
		if (activity != null && dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}

	/**
	 * 按子项高度设置ListView的高度(ListView放在ScrollView中时使用)
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		BaseActivity.setListViewHeightBasedOnChildren(listView);
	}
}
