/*
 * Hosts the three-tab home screen, with daily-management, class-circle and personal fragments each
 * in its own FrameLayout, and drives the title bar and red-dot badges. whichFragment sets the
 * title widgets and calls showWhichView so one container is visible. It then shows a fragment that
 * is already added, or places it in its container on first use. Other methods read which container
 * is visible to decide what the top-right icon does and whether the pending-audit badge appears.
 * getRedDotsMessage runs on each resume and tab click and feeds updateRedDotsView, which also
 * stores the pending count as tv_auditreddot's text.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.vc.fragment.Index_Mine_Fragment;
import com.valvotor.app.vc.fragment.Index_classcircle_Fragment;
import com.valvotor.app.vc.fragment.Index_daymanager_Fragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class Index_Activity extends BaseActivity implements View.OnClickListener
{
	private Index_daymanager_Fragment index_fragment; // 日常管理
	private Index_classcircle_Fragment index_classcircle_fragment; // 班级圈
	private Index_Mine_Fragment indext_mine_fragment; // 我

	// 各个按钮
	private RadioButton rb_daymanager, rb_classcircle, rb_mine;
	private FrameLayout fl_daymanager, fl_classcircle, fl_mine;

	// 标题
	private TextView tv_topTitle,tv_auditreddot;
	private Button btn_topRight;
	private ImageView iv_topLeft, iv_topRight;

	/**
	 * Back presses in the current two-second window, 0 or 1; QuitThread sets it back to 0.
	 */
	private int quitCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_index);
		initTitle();
		initViews();
		initFragments();
		// The screen opens on the daily-management tab.
		whichFragment(0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Container visibility decides the current tab, so on resume the matching radio button is
		// checked again.
		if (fl_daymanager.getVisibility() == View.VISIBLE)
		{
			rb_daymanager.setChecked(true);
		}

		if (fl_classcircle.getVisibility() == View.VISIBLE)
		{
			rb_classcircle.setChecked(true);
		}

		if (fl_mine.getVisibility() == View.VISIBLE)
		{
			rb_mine.setChecked(true);
		}
		
		/**获取未读消息，更新UI */
		getRedDotsMessage();
		
	}

	private void initTitle()
	{
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		btn_topRight = (Button) findViewById(R.id.btn_topRight);
		iv_topRight = (ImageView) findViewById(R.id.iv_topRight);
		// Its text holds the pending-audit count as a number string, which whichFragment and
		// updateRedDotsView parse back.
		tv_auditreddot = (TextView) findViewById(R.id.tv_auditreddot);
		btn_topRight.setText("待审核");
		btn_topRight.setOnClickListener(this);
		iv_topRight.setOnClickListener(this);
		btn_topRight.setVisibility(View.VISIBLE);
	}

	private void initViews()
	{
		rb_daymanager = (RadioButton) findViewById(R.id.rb_daymanager);
		rb_classcircle = (RadioButton) findViewById(R.id.rb_classcircle);
		rb_mine = (RadioButton) findViewById(R.id.rb_mine);
		rb_daymanager.setOnClickListener(this);
		rb_classcircle.setOnClickListener(this);
		rb_mine.setOnClickListener(this);

		fl_daymanager = (FrameLayout) findViewById(R.id.fl_daymanager);
		fl_classcircle = (FrameLayout) findViewById(R.id.fl_classcircle);
		fl_mine = (FrameLayout) findViewById(R.id.fl_mine);
	}

	private void initFragments()
	{
		index_fragment = new Index_daymanager_Fragment();
		index_classcircle_fragment = new Index_classcircle_Fragment();
		indext_mine_fragment = new Index_Mine_Fragment();
	}

	private void whichFragment(int which)
	{
		// The left icon is hidden on every tab switch.
		iv_topLeft = (ImageView) findViewById(R.id.iv_topLeft);
		iv_topLeft.setVisibility(View.GONE);

		switch (which)
		{
		case 0:
			// Clicking the tab that is already shown returns here, so its fragment is neither
			// shown again nor resumed.
			if (fl_daymanager.isShown())
				return;
			tv_topTitle.setText("日常管理");

			
			btn_topRight.setVisibility(View.VISIBLE);
			iv_topRight.setVisibility(View.GONE);
			
			// The badge reuses the count last written by updateRedDotsView, so it appears before
			// the new request returns; e.g. text "2" shows it and "0" hides it.
			if(Integer.parseInt(tv_auditreddot.getText().toString())>0){
				tv_auditreddot.setVisibility(View.VISIBLE);
			}else{
				tv_auditreddot.setVisibility(View.GONE);
			}
			
			/**显示和隐藏不同的View*/
			showWhichView(View.VISIBLE, View.GONE, View.GONE);

			// An added fragment is only shown, and its onResume is called directly so it can
			// refresh when revealed again.
			if (index_fragment.isAdded())
			{
				getSupportFragmentManager().beginTransaction().show(index_fragment).commit();
				index_fragment.onResume();
			}
			else
			{
				// On the first visit, replace places the fragment in its own container; containers
				// are separate, so fragments of other tabs stay added and are hidden only through
				// their container's visibility.
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_daymanager, index_fragment).commit();
			}
			break;

		case 1:
			if (fl_classcircle.isShown())
				return;
			tv_topTitle.setText("班级圈");

			
			btn_topRight.setVisibility(View.GONE);
			tv_auditreddot.setVisibility(View.GONE);
			iv_topRight.setImageResource(R.mipmap.release);
			iv_topRight.setVisibility(View.VISIBLE);
			
			/**显示和隐藏不同的View*/
			showWhichView(View.GONE, View.VISIBLE, View.GONE);

			if (index_classcircle_fragment.isAdded())
			{
				getSupportFragmentManager().beginTransaction().show(index_classcircle_fragment).commit();
				index_classcircle_fragment.onResume();
			}
			else
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_classcircle, index_classcircle_fragment).commit();
			}
			break;

		case 2:
			if (fl_mine.isShown())
				return;
			tv_topTitle.setText("个人中心");

			
			btn_topRight.setVisibility(View.GONE);
			tv_auditreddot.setVisibility(View.GONE);
			iv_topRight.setVisibility(View.VISIBLE);
			iv_topRight.setImageResource(R.mipmap.setup);
			
			/**显示和隐藏不同的View*/
			showWhichView(View.GONE, View.GONE, View.VISIBLE);

			if (indext_mine_fragment.isAdded())
			{
				getSupportFragmentManager().beginTransaction().show(indext_mine_fragment).commit();
				indext_mine_fragment.onResume();
			}
			else
			{
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_mine, indext_mine_fragment).commit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 根据序号，显示和隐藏不同的View
	 * @param dayManagerVisibility
	 * @param classCircleVisibility
	 * @param mineVisibility
	 */
	private void showWhichView(int dayManagerVisibility, int classCircleVisibility, int mineVisibility)
	{
		fl_daymanager.setVisibility(dayManagerVisibility);
		fl_classcircle.setVisibility(classCircleVisibility);
		fl_mine.setVisibility(mineVisibility);
	}
	
	/**
	 * Each value turns its badge on only when DataUtil.isnotnull accepts it and it parses to a
	 * positive int; otherwise the badge is hidden.
	 */
	private void updateRedDotsView(String noticeStatus,String courseStatus,String pendingAuditAmount)
	{
		/**根据数据显示小圆点*/
		if(index_fragment != null)
		{
			// The fragment's badge views may not exist until its view is built, so each is skipped
			// while null.
			if(index_fragment.iv_reddot != null)
			{
				if(DataUtil.isnotnull(noticeStatus) && Integer.parseInt(noticeStatus)> 0)
				{
					index_fragment.iv_reddot.setVisibility(View.VISIBLE);
				}
				else
				{
					index_fragment.iv_reddot.setVisibility(View.GONE);
				}
			}
			
			if(index_fragment.iv_mycoursereddot != null)
			{
				if(DataUtil.isnotnull(courseStatus) && Integer.parseInt(courseStatus)> 0)
				{
					index_fragment.iv_mycoursereddot.setVisibility(View.VISIBLE);
				}
				else
				{
					index_fragment.iv_mycoursereddot.setVisibility(View.GONE);
				}
			}
			
		}
		
		/**右上角“待审核”*/
		if(tv_auditreddot != null)
		{
			// Sets the stored count; e.g. "3" is kept as "3", while null or "0" becomes "0".
			if(DataUtil.isnotnull(pendingAuditAmount) && Integer.parseInt(pendingAuditAmount)> 0)
			{
				tv_auditreddot.setText(pendingAuditAmount);
			}
			else
			{
				tv_auditreddot.setText("0");
			}
			
			// The badge shows only on the daily-management tab, so counts that arrive on another
			// tab are stored but stay hidden.
			if(fl_daymanager.getVisibility() == View.VISIBLE && Integer.parseInt(tv_auditreddot.getText().toString()) > 0)
			{
				tv_auditreddot.setVisibility(View.VISIBLE);
			}
			else
			{
				tv_auditreddot.setVisibility(View.GONE);
			}
			
			
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rb_daymanager: // 日常管理
			whichFragment(0);
			getRedDotsMessage();
			break;
		case R.id.rb_classcircle: // 班级圈
			whichFragment(1);
			getRedDotsMessage();
			break;
		case R.id.rb_mine: // 我
			whichFragment(2);
			getRedDotsMessage();
			break;
		case R.id.btn_topRight: // 右侧按钮
			// Only a teacher whose headmasterGradeId parses to a positive number opens the audit
			// screen; anyone else gets a toast.
			String headMasterGradeId = MyApplication.myApplication.getTeacherUser().getInfo().getHeadmasterGradeId();
			if (DataUtil.isnotnull(headMasterGradeId) && Integer.parseInt(headMasterGradeId) > 0)
			{
				Intent intentAudit = new Intent(this, Index_Audit_Activity.class);
				startActivity(intentAudit);
			}
			else
			{
				showToast(this, "只有班主任才能设置");
			}
			break;
		case R.id.iv_topRight: // 右侧按钮，添加
			// The same icon opens publishing on the class-circle tab and settings on the personal
			// tab; on the first tab it is hidden.
			if (fl_classcircle.getVisibility() == View.VISIBLE)
			{
				Intent intentPublish = new Intent(this, CircleClass_Publish_Activity.class);
				// The result comes back through onActivityResult under this request code.
				startActivityForResult(intentPublish, Index_classcircle_Fragment.REQUEST_INT_FABU);
			}
			if (fl_mine.getVisibility() == View.VISIBLE)
			{

				Intent intentSettings = new Intent(this, Mine_Settings_Activity.class);
				startActivity(intentSettings);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.i("testinfo", "requestCode=" + requestCode + ",resultCode=" + resultCode);
		// Only RESULT_OK results are passed on: code 1000 and the two class-circle codes go to
		// that fragment, and Confer_Reward goes to the personal fragment.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 1000:
			case Index_classcircle_Fragment.REQUEST_INT_FABU: // 班级圈，发布成功
			case Index_classcircle_Fragment.REQUEST_INT_FABULISHI:
				index_classcircle_fragment.onResultFromActivity(requestCode, data);
				break;
			case Index_Mine_Fragment.Confer_Reward:
				indext_mine_fragment.onResultFromActivity(requestCode, data);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// Back is consumed here; other keys return false without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			flag = true;
			// A second press inside the window clears the alias and exits the app.
			if (quitCount == 1)
			{
				MyApplication.myApplication.setAliasZero();
				MyApplication.AppExit();
				
			}
			else
			{
				quitCount++;
				showToast(this, "再点击一次将退出校博士哦！");
				// Each first press starts a thread that restores the counter after two seconds.
				new QuitThread().start();
			}
		}

		return flag;
	}

	/**
	 * 获取新消息，显示或隐藏小红点
	 */
	private void getRedDotsMessage()
	{
		// Nothing is requested when no teacher or teacher info is present.
		if (!DataUtil.isnotnull(MyApplication.myApplication.getTeacherUser()) 
				|| !DataUtil.isnotnull(MyApplication.myApplication.getTeacherUser().getInfo()))
		{
			return;
		}
		
		// 获取FormData 主要参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
		
		// 启动请求数据
		MyLog.i("testinfo", MyInterface.Index_RedDot + "?teacherId=" + MyApplication.myApplication.getTeacherUser().getInfo().getId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.Index_RedDot, params, new RequestCallBack<String>()
			{
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					// Failures are ignored in onFailure, so the badges keep their previous state.
					closeDlg();
					try
					{
						JSONObject resultJson = new JSONObject(responseInfo.result.toString());
						MyLog.i("testinfo", responseInfo.result.toString());
						// All three counts must be present under data; if any is missing, a
						// JSONException is thrown and caught, and the badges stay unchanged.
						if (Integer.valueOf(resultJson.getString("status")) == 10001)
						{
							String noticeStatus = resultJson.getJSONObject("data").getString("noticeStatus");
							String courseStatus = resultJson.getJSONObject("data").getString("courseStatus");
							String pendingAuditAmount = resultJson.getJSONObject("data").getString("pendingAuditAmount");
							
							updateRedDotsView(noticeStatus, courseStatus, pendingAuditAmount);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
				}
			});
	}
	
	
	/**
	 * 两秒后重置返回键计数
	 */
	private class QuitThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				// Waits 2000 ms; the finally block resets the counter even if the sleep is
				// interrupted.
				sleep(2000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				quitCount = 0;
			}
		}
	}
}
