/*
 * Shows a year, month and day wheel picker and reports the chosen date as year-MM-dd text. The
 * fields year, month and day hold the selection. getCurrentDate seeds them from the "y-m-d" text
 * passed in, or from today's date, as a year, a zero-based month and a zero-based day index.
 * setUpData turns the month and day into 1-based values. onChanged keeps the fields and the day
 * wheel's range in step as the wheels move. onCreate runs getCurrentDate before setUpViews and
 * setUpData, so the fields are filled before the wheels are positioned. The confirm button formats
 * the three fields and passes the text to the OnSelected listener.
 */
package com.valvotor.app.vc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.views.wheelview.OnWheelChangedListener;
import com.common.views.wheelview.WheelView;
import com.common.views.wheelview.adapter.NumericWheelAdapter;
import com.valvotor.app.R;

import java.util.Calendar;

public class TimeDialog extends Dialog implements View.OnClickListener,OnWheelChangedListener{
	
	private String TAG = "TimeDialog";
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
    private TextView tv_queding;
    private TextView tv_qvxiao;
	
    //Default
	private int initYear = 1999;
	/**
	 * The year wheel covers initYear through endYear inclusive, and item index equals year minus
	 * initYear.
	 */
	private int endYear = 2065;
	
    private Context mContext;
    /**
     * Captured when the dialog is built and used only for today's defaults.
     */
    Calendar calendar = Calendar.getInstance();  
    private OnSelected onSelected;
    private String oldTime;
    /**
     * Between getCurrentDate and setUpData, month and day are zero-based. After setUpData both are
     * 1-based, and they are 1-based for confirm.
     */
    private int year,month,day;
    
	public TimeDialog(Context context,String oldTime) {
		super(context, R.style.DialogDefalut);
		this.mContext = context;
		this.oldTime=oldTime;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time);
		
		getCurrentDate();
		
		setUpViews();
		setUpData();
		
		//致底部 全屏
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(p);
	}
	
	private void setUpViews() {
		wv_year = (WheelView) findViewById(R.id.wv_year);
		wv_month = (WheelView) findViewById(R.id.wv_month);
		wv_day = (WheelView) findViewById(R.id.wv_day);
		wv_year.setWheelBackground(R.color.white);
		wv_year.addChangingListener(this);
		wv_month.addChangingListener(this);
		wv_day.addChangingListener(this);
		
		tv_qvxiao = (TextView) findViewById(R.id.tv_qvxiao);
		tv_queding = (TextView) findViewById(R.id.tv_queding);
		
		tv_qvxiao.setOnClickListener(this);
		tv_queding.setOnClickListener(this);
	}
	
	private void setUpData() {
		
		wv_year.setViewAdapter(new NumericWheelAdapter(mContext, initYear, endYear));// 设置"年"的显示数据  
		// Example: with year 2024 the index is 2024 - 1999 = 25.
		wv_year.setCurrentItem(year - initYear); 
		
		// 月
		wv_month.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12));
		wv_month.setCurrentItem(month);
		// Reads the wheel back and adds 1, which turns the zero-based month from getCurrentDate
		// into 1..12 for the checks below.
		month = wv_month.getCurrentItem() + 1;

		// 日
		if (1 == month || 3 == month || 5 == month || 7 == month || 8 == month || 10 == month || 12 == month) {
			wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
		} else if (2 == month) {
			// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. Example:
			// 2024 and 2000 get 29 days, and 2023 gets 28.
			if (year % 4 == 0 && year % 100 != 0 || year % 100 == 0 && year % 400 == 0) {
				Log.i(TAG, "year="+year);
				wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
			} else {
				wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
			}
			
		} else {
			wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
		}
		wv_day.setCurrentItem(day);
		// Converts the zero-based day index into the 1-based day used when formatting.
		day = wv_day.getCurrentItem() + 1;
		
		wv_year.setVisibleItems(5);
		wv_month.setVisibleItems(5);
		wv_day.setVisibleItems(5);
		
		// Cyclic wheels wrap around, so scrolling past the last value returns to the first.
		wv_year.setCyclic(true);
		wv_month.setCyclic(true);
		wv_day.setCyclic(true);
	}

	/**
	 * Looks up the real month length with Calendar for (year, month - 1) and clamps the day wheel
	 * into it. Example: Feb 2023 has 28 days, so index 30 (the 31st) becomes 27.
	 */
	public void updateDays() {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		int maxDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (wv_day.getCurrentItem() >= maxDays) {
			wv_day.setCurrentItem(maxDays - 1);
		}
	}
	public interface OnSelected{
		public void onSureSelected(String time);
		public void onNotSureSelected();
	}
	
	public void cancel(View v) {
		dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
          case R.id.tv_qvxiao:
				dismiss();
				break;
			case R.id.tv_queding:
				String time="";
				// Pads a one-digit month or day with a leading zero; the year is not padded.
				// Example: 2024, 3, 7 gives "2024-03-07", and 2024, 11, 7 gives "2024-11-07".
				if ((String.valueOf(month).length()==1) && (String.valueOf(day).length()==1)) {
					time =  year+ "-0" +month+ "-0" +day;
				}else 
				if ((String.valueOf(month).length()==1) && (String.valueOf(day).length()>1)) {
					time =  year+ "-0" +month+ "-" +day;
				}else 
				if ((String.valueOf(month).length()>1) && (String.valueOf(day).length()==1)) {
					time =  year+ "-" +month+ "-0" +day;
				}else {
					time =  year+ "-" +month+ "-" +day;
				}
				if (onSelected!=null) {
					onSelected.onSureSelected(time);
				}
				// The dialog closes after a confirm even when no listener is set.
				dismiss();
				break;
			}
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		Log.i(TAG, "oldValue="+oldValue+",newValue="+newValue);
		Log.i(TAG, "wheel.getCurrentItem()="+wheel.getCurrentItem());
		
		if (wheel == wv_year) {
			// Maps the wheel index back to a calendar year, e.g. index 25 gives 2024.
			year = initYear+ newValue;
			if (year % 4 == 0 && year % 100 != 0 || year % 100 == 0 && year % 400 == 0) {
				// The day range depends on the year only in February, so other months keep their
				// adapter.
				if (2==wv_month.getCurrentItem()+1) {
					wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
				}
			}else{
				if (2==wv_month.getCurrentItem()+1) {
					wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
				}
			}
			// Runs after year is updated, because updateDays reads the year field.
			updateDays();
		}
		else if (wheel == wv_month) {
			// The month wheel shows 1..12 at indexes 0..11.
			month = wv_month.getCurrentItem() + 1;
			
			if (1 == month || 3 == month || 5 == month || 7 == month || 8 == month || 10 == month || 12 == month) {
				wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31));
			} else if (2 == month) {
				if (year % 4 == 0 && year % 100 != 0 || year % 100 == 0 && year % 400 == 0) {
					Log.i(TAG, "year="+year);
					wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29));
				} else {
					wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28));
				}
				
			} else {
				wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30));
			}
			// Clamps the selected day when the new month is shorter, e.g. moving from Jan 31 to
			// April.
			updateDays();
		}else if (wheel == wv_day) {
			// Only this branch updates the day field.
			day = wv_day.getCurrentItem() + 1;
		}

	}
	
	//获取年月日
	private int getCurrentYear(){  
	    return calendar.get(Calendar.YEAR);  
	}  
	  
	private int getCurrentMonth(){  
	    return calendar.get(Calendar.MONTH);  
	}  
	  
	private int getCurrentDay(){  
	    return calendar.get(Calendar.DAY_OF_MONTH); 
	}  
	
	public void getCurrentDate() {
		// Expects "year-month-day" text. A part that is empty or "0" falls back to today's value
		// for that part.
		if (oldTime!=null&&!oldTime.equals("")) {
			String[] timeStr = oldTime.split("-");
			
			if (timeStr[0].equals("")||timeStr[0].equals("0")) {
			   year=getCurrentYear();
			}else {
				year=Integer.parseInt(timeStr[0]);
			}
			if (timeStr[1].equals("")||timeStr[1].equals("0")) {
				// Calendar.MONTH is already zero-based, so no subtraction is needed here, unlike
				// the parsed branch.
				month=getCurrentMonth();
			}else {
				// Example: "2024-05-07" gives month 4 and day 6, both zero-based until setUpData.
				month=Integer.parseInt(timeStr[1])-1;
			}
			if (timeStr[2].equals("")||timeStr[2].equals("0")) {
				// Today's day of month minus 1 gives the day wheel index.
				day=getCurrentDay()-1;
			}else {
				day=Integer.parseInt(timeStr[2])-1;
			}
		}else {
			year=calendar.get(Calendar.YEAR);
			month=calendar.get(Calendar.MONTH);
			day=calendar.get(Calendar.DAY_OF_MONTH)-1;
		}
	}

	public void setOnSelected(OnSelected onSelected) {
		this.onSelected = onSelected;
	}
}
