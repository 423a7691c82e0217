/*
 * Sends a teacher's notice to one of their classes. On open it posts the logged-in teacher's id to
 * fetch their classes and builds two parallel lists of class beans and names. updateViews selects
 * the first class by default and lets the user pick another from a drop-down popup. The chosen id
 * is kept in GradeId, which onClick checks along with the title and content before commitNotice
 * posts the notice. Until the class response arrives GradeId stays empty, so publishing is
 * refused.
 */
package com.valvotor.app.vc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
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
import com.valvotor.app.common.util.FilterPopupView;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新资讯-发通知
 */
public class LatestNews_PublishNotice_Activity extends BaseActivity implements View.OnClickListener{

	private TextView tv_topTitle;
	private TextView tv_class;
	private EditText et_title;
	private EditText et_inputcontent;
	private Button btn_publish;
	
	private PopupWindow popupWindow;
	
	/**
	 * Set only by updateViews or a popup pick. onClick checks it with DataUtil.isnotnull before
	 * any request is sent.
	 */
	private String GradeId = "";	//选择的班级Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latestnews_publishnotice);
		initTitle();
		initViews();
		initData();
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		tv_topTitle.setText("发通知");
	}

	private void initViews() {
		tv_class = (TextView) findViewById(R.id.tv_class);
		et_title = (EditText) findViewById(R.id.et_title);
		et_inputcontent = (EditText) findViewById(R.id.et_inputcontent);
		btn_publish = (Button) findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
	}

	private void initData() {
		getClazzData();
	}
	
	/**
	 * Runs from the class-list response and closes the loading dialog opened in getClazzData.
	 * Index i of hasClazzNameList names entry i of hasClazzList, and that pairing is how a tapped
	 * name maps back to its id.
	 */
	private void updateViews(final ArrayList<Mine_Clazz_Bean> hasClazzList,final ArrayList<String> hasClazzNameList) {
		closeDlg();
		
		if (hasClazzList.size() == 0) {
			tv_class.setText("");
		}else {
			tv_class.setText(hasClazzNameList.get(0));
			// Example: grades [{name A, id 7}, {name B, id 9}] shows A in the label and sets
			// GradeId to "7".
			GradeId = hasClazzList.get(0).getId();
		}
		// 选择班级
		tv_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasClazzList.size() != 0) {
					// A new popup is built on every tap and stored in popupWindow. The row
					// callback below dismisses that stored instance.
					popupWindow = FilterPopupView.getFilterPopupView(LatestNews_PublishNotice_Activity.this, hasClazzNameList,
							"1", R.layout.item_list_single_string, R.id.layout_string, R.id.tv_string, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tv_class.setText(((TextView) v).getText().toString());
									// The row's position is read from the tag stored under
									// R.id.layout_string and used to index hasClazzList. Tapping B
									// in the example above sets GradeId to "9".
									GradeId = hasClazzList.get((Integer) v.getTag(R.id.layout_string)).getId();
									if (popupWindow != null && popupWindow.isShowing()) {
										popupWindow.dismiss();
									}
								}
							}, tv_class.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.showAsDropDown(tv_class);
				} else {
					showToast(LatestNews_PublishNotice_Activity.this,"您还没有对应的班级");
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_publish:	//提交发布的通知
			// The checks run in order and stop at the first failure: class, then title, then
			// content, then length. Only input that passes all four is posted.
			if (!DataUtil.isnotnull(GradeId)) {
				showToast(LatestNews_PublishNotice_Activity.this, "请选择班级");
			}else if (!DataUtil.isnotnull(et_title.getText().toString())) {
				showToast(LatestNews_PublishNotice_Activity.this, "请填写标题");
			}else if (!DataUtil.isnotnull(et_inputcontent.getText().toString())) {
				showToast(LatestNews_PublishNotice_Activity.this, "请填写内容");
			}else if (et_inputcontent.getText().toString().length() > 1000) {
				showToast(LatestNews_PublishNotice_Activity.this, "通知内容不能多余1000字");
			}else {
				commitNotice(GradeId,et_title.getText().toString(),et_inputcontent.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取班级信息
	 */
	private void getClazzData() {
		showDlg();
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
			showDlg();
			// The response must carry status "10001" and data.grades, an array of objects each
			// with name and id. A missing key throws, and the catch below closes the dialog and
			// shows the exception text.
			http.send(HttpRequest.HttpMethod.POST, MyInterface.SEARCH_GRADE, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
						if (jsonObject.getString("status").equals("10001")) {
							JSONArray array = jsonObject.getJSONObject("data").getJSONArray("grades");
							final ArrayList<Mine_Clazz_Bean> hasClazzList = new ArrayList<Mine_Clazz_Bean>();
							final ArrayList<String> hasClazzNameList = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
								bean.setName(obj.getString("name"));
								bean.setId(obj.getString("id"));
								hasClazzList.add(bean);
								hasClazzNameList.add(bean.getName());
							}
							updateViews(hasClazzList,hasClazzNameList);
						} else {
							// On any other status updateViews never runs, so tv_class gets no
							// click listener and GradeId stays empty.
							String msg = jsonObject.getString("msg");
							closeDlg();
							showToast(LatestNews_PublishNotice_Activity.this, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						closeDlg();
						showToast(LatestNews_PublishNotice_Activity.this, e
								.toString());
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					closeDlg();
					showToast(LatestNews_PublishNotice_Activity.this, msg);
				}
			});
	}
	
	/**
	 * 提交发送的通知
	 * @param title 通知标题
	 * @param detail 通知内容
	 */
	private void commitNotice(String gradeId,String title,String detail) {
		// The grade id, title and content are sent as POST body fields, together with the
		// logged-in teacher's id from MyApplication.
		RequestParams params = new RequestParams();
		params.addBodyParameter("gradeId", gradeId);
		params.addBodyParameter("title", title);
		params.addBodyParameter("detail", detail);
		params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
		
		HttpUtils http = new HttpUtils();
		showDlg();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.Publish_Notice, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The dialog is closed before parsing, so it goes away on every server reply,
				// including one that fails to parse.
				closeDlg();
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					int status = Integer.valueOf(resultJson.getString("status"));
					if (status == 10001) {
						showToast(LatestNews_PublishNotice_Activity.this, "提交成功");
						// On success the screen finishes itself. On any other status the server's
						// msg is shown and the form stays filled for another try.
						finishMySelf(LatestNews_PublishNotice_Activity.this);
					} else {
						showToast(LatestNews_PublishNotice_Activity.this, resultJson.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showToast(LatestNews_PublishNotice_Activity.this, e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDlg();
				// Network failures show a fixed message rather than the library's msg.
				showToast(LatestNews_PublishNotice_Activity.this,"连接服务器失败，请检查你的网络");
			}
		});
	}
	
}
