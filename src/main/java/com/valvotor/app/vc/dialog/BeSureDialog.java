/*
 * A yes/no dialog. The constructor stores the message; onCreate sets the layout, centres a
 * full-width window and wires both buttons to this dialog's onClick. That method calls the
 * matching OnSelected method and then dismisses the dialog.
 */
package com.valvotor.app.vc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvotor.app.R;

/**
 * 确认对话框
 */
public class BeSureDialog extends Dialog implements View.OnClickListener{
	private TextView tv_message;
	private TextView tv_sure;
	private TextView tv_notsure;
	private String message;
	/**
	 * Optional; when it is unset, either button still dismisses the dialog.
	 */
	private OnSelected onSelected;

	public BeSureDialog(Context context,String message) {
		super(context, R.style.DialogQuestion);
		this.message=message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_besure);
		// Touches outside do not close the dialog, but the back key still cancels it without
		// calling either callback.
		setCanceledOnTouchOutside(false);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Stretches the window to full width; the attributes object is edited and written back so
		// the change takes effect.
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(p);

		initViews();
	}

	private void initViews() {
		tv_message=(TextView) findViewById(R.id.tv_message);
		tv_sure=(TextView) findViewById(R.id.tv_sure);
		tv_notsure=(TextView) findViewById(R.id.tv_notsure);

		tv_message.setText(message!=null?message:"");
		tv_sure.setOnClickListener(this);
		tv_notsure.setOnClickListener(this);
	}

	public interface OnSelected{
		public void onSureSelected();
		public void onNotSureSelected();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_notsure:
			if (onSelected!=null) {
				onSelected.onNotSureSelected();
			}
			dismiss();
			break;
		case R.id.tv_sure:
			if (onSelected!=null) {
				onSelected.onSureSelected();
			}
			dismiss();
			break;
		}
	}

	/**
	 * Can be set before or after show, because onClick reads the field at the moment a button is
	 * tapped.
	 */
	public void setOnSelected(OnSelected onSelected) {
		this.onSelected = onSelected;
	}
}
