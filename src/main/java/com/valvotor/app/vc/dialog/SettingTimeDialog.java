/*
 * Collects a title and a date from the user and hands both to the caller through the OnSelected
 * listener. Tapping the date field opens a TimeDialog seeded with the field's current text, and a
 * confirmed pick is written back into that field. The confirm button checks that the title is not
 * blank and then that the date is not empty before calling onSureSelected and dismissing. Callers
 * should call setOnSelected before the user confirms.
 */
package com.valvotor.app.vc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvotor.app.R;

public class SettingTimeDialog extends Dialog implements View.OnClickListener{
	private TextView tv_sure;
	private TextView tv_notsure;
	private String TAG = "SettingTimeDialog";
	private Context mContext;
	private TextView et_time;
	private OnSelected onSelected;
	/**
	 * Date text to show when the dialog opens; null is shown as an empty field.
	 */
	private String oldTime;
	private EditText et_title;

	public SettingTimeDialog(Context context,String oldTime) {
		super(context, R.style.DialogQuestion);
		this.mContext=context;
		this.oldTime=oldTime;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_settingtime);
		// A tap outside the window does not close the dialog, so the user closes it with the two
		// buttons.
		setCanceledOnTouchOutside(false);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Stretches the centred window to full screen width.
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(p);

		// initViews must run first because initDatas writes into et_time, which it looks up.
		initViews();
		initDatas();
	}

	private void initDatas() {
		et_time.setText(oldTime!=null?oldTime:"");
	}

	private void initViews() {
		tv_sure=(TextView) findViewById(R.id.tv_sure);
		tv_notsure=(TextView) findViewById(R.id.tv_notsure);
		et_time=(TextView) findViewById(R.id.et_time);
		et_title=(EditText) findViewById(R.id.et_title);
		
		et_time.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		tv_notsure.setOnClickListener(this);
	}
	public interface OnSelected{
		public void onSureSelected(String title,String time);
		public void onNotSureSelected();
	}
	
	
	/**
	 * Closes the dialog without calling the listener; nothing in this class registers it.
	 */
	public void cancel(View v) {
		dismiss();
	}
	
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.et_time:
				// Passes the current date text so the wheels start on it; empty text makes
				// TimeDialog start on today's date.
				TimeDialog timeDialog=new TimeDialog(mContext,et_time.getText().toString());
				timeDialog.setOnSelected(new TimeDialog.OnSelected() {
					@Override
					public void onSureSelected(String time) {
						// Only a confirmed pick changes the field; cancelling the picker leaves
						// the old date in place.
						et_time.setText(time);
					}

					@Override
					public void onNotSureSelected() {
						
					}
					
				});
				timeDialog.show();
				break;
            case R.id.tv_notsure:
            	// The listener is optional for cancel; the dialog closes either way.
            	if (onSelected!=null) {
					onSelected.onNotSureSelected();
				}
            	dismiss();
				break;
			case  R.id.tv_sure:
				if ("".equals(et_title.getText().toString().trim())) {
					if (mContext!=null) {
						Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// Both branches need a listener, so with none set a tap on confirm neither
				// reports, warns nor dismisses.
				if (onSelected!=null&&et_time!=null&&!"".equals(et_time.getText().toString())) {
					onSelected.onSureSelected(et_title.getText().toString(),et_time.getText().toString());
					dismiss();
					
				}else if (onSelected!=null&&et_time!=null&&"".equals(et_time.getText().toString())) {
					if (mContext!=null) {
						Toast.makeText(mContext, "日期不能为空", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
		
		/**
		 * Holds the single callback; a later call replaces the earlier one.
		 */
		public void setOnSelected(OnSelected onSelected) {
			this.onSelected = onSelected;
		}
}
