// Stand-in for the ShowDialogUtil helper: shows an AlertDialog whose content is the given layout,
// sized width x height in pixels (0 keeps the default size), cancelable or not.
package com.common.views.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.WindowManager;

public class ShowDialogUtil {

	public static AlertDialog getShowDialog(Activity activity, int layout, int width, int height, boolean cancelable) {
		AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCancelable(cancelable);
		dlg.show();
		dlg.setContentView(layout);
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		if (width > 0) {
			lp.width = width;
		}
		if (height > 0) {
			lp.height = height;
		}
		dlg.getWindow().setAttributes(lp);
		return dlg;
	}
}
