/*
 * Lists the students of one class taught by the logged-in teacher and lets the user switch between
 * that teacher's classes. getClazzData posts the teacher id, builds a list of grade beans and a
 * matching list of names, and passes both to updateViews. updateViews selects the first class and
 * calls getClassMessage, which clears the shared student list and refills it from the childs
 * array. Tapping the class row opens a popup of the names; choosing one sets GradeId from the
 * item's position and reloads the students. The progress dialog opened in getClazzData is closed
 * by whichever callback ends the chain.
 */
package com.valvotor.app.vc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvotor.app.R;
import com.valvotor.app.base.application.MyApplication;
import com.valvotor.app.common.myinterface.MyInterface;
import com.valvotor.app.common.util.FilterPopupView;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Index_MyClass_Bean;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;
import com.valvotor.app.vc.adapter.Index_MyClass_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**我的班级*/
public class Index_MyClass_Activity extends BaseActivity {

	private ListView lv_class_student; 
	
	private Index_MyClass_Adapter mcAdapter;
	
	private RelativeLayout rl_class;
	private TextView tv_class;
	
	/**
	 * Shared with the adapter; getClassMessage clears and refills it in place.
	 */
	private ArrayList<Index_MyClass_Bean> mc_list = new ArrayList<Index_MyClass_Bean>();
	
	/**
	 * Kept in a field so the item click inside the popup can dismiss it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Empty until the first class is selected in updateViews or a class is picked from the popup.
	 */
	private String GradeId = "";//点击时获取到的班级id
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_myclass);
		initTitleBar();
		initView();
		initData();
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText("我的班级");
	}

	private void initView() {
		rl_class = (RelativeLayout) findViewById(R.id.rl_class);
		tv_class = (TextView) findViewById(R.id.tv_class);
		lv_class_student = (ListView) findViewById(R.id.lv_class_student);
		mcAdapter = new Index_MyClass_Adapter(this, mc_list);
		lv_class_student.setAdapter(mcAdapter);
	}

	private void initData() {
		getClazzData();
	}
	
	/**更新View*/
	private void updateViews(final ArrayList<Mine_Clazz_Bean> hasClazzList,final ArrayList<String> hasClazzNameList) {
		// With no classes, getClassMessage is never called, so the dialog opened in getClazzData
		// has to be closed here.
		if(hasClazzList.size() == 0) {
			tv_class.setText("");
			closeDlg();
		}else {
			// Both lists are filled in the same loop, so the same index in each refers to the same
			// class.
			tv_class.setText(hasClazzNameList.get(0));
			GradeId = hasClazzList.get(0).getId();
			getClassMessage(GradeId);
		}
		
		// Set again after every successful grade load. The listener keeps these two lists, so the
		// popup always matches the latest response.
		rl_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasClazzList.size() != 0) {
					popupWindow = FilterPopupView.getFilterPopupView(Index_MyClass_Activity.this, 
							hasClazzNameList, "1",
							R.layout.item_list_single_string,R.id.layout_string, R.id.tv_string, 
							new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							tv_class.setText(((TextView)v).getText().toString());
							// Reads an Integer tag from the tapped view and uses it as an index
							// into hasClazzList. The tag must follow the order of
							// hasClazzNameList.
							GradeId = hasClazzList.get((Integer) v.getTag(R.id.layout_string)).getId();
							// getClassMessage closes this dialog in both its success and failure
							// callbacks.
							showDlg();
							getClassMessage(GradeId);
							if(null!=popupWindow && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
						
					}, rl_class.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
					popupWindow.showAsDropDown(rl_class);

				}else {
					showToast(Index_MyClass_Activity.this, "您还没有对应的班级");
				}		
			}
		});
	}

	/**获取老师所负责的班级及其学生*/
	private void getClazzData() {
		showDlg();
		RequestParams params = new RequestParams();
		// The teacher id comes from the application-wide logged-in user, so that user must be set
		// before this screen opens.
		params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
		HttpUtils http = new HttpUtils();
		showDlg();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.SEARCH_GRADE,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
							// Status is compared as the text "10001" here, while getClassMessage
							// converts it to a number.
							if(jsonObject.getString("status").equals("10001")) {
								
								JSONArray array = jsonObject.getJSONObject("data").getJSONArray("grades");
								
								//接收数据的两个List 一个接收name 一个接收整个对象
								ArrayList<Mine_Clazz_Bean> hasClazzList = new ArrayList<Mine_Clazz_Bean>();
								ArrayList<String> hasClazzNameList = new ArrayList<String>();
								
								// Each grade keeps only its name and id, and the order of the
								// array sets the order of the popup entries.
								for(int i=0;i<array.length();i++) {
									JSONObject obj = array.getJSONObject(i);
									Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
									bean.setName(obj.getString("name"));
									bean.setId(obj.getString("id"));
									hasClazzList.add(bean);
									hasClazzNameList.add(bean.getName());
								}
								// The dialog stays open here; updateViews or getClassMessage's
								// callback closes it.
								updateViews(hasClazzList,hasClazzNameList);
								
							}else{
								String msg = jsonObject.getString("msg");
								closeDlg();
								showToast(Index_MyClass_Activity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							closeDlg();
							showToast(Index_MyClass_Activity.this, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Index_MyClass_Activity.this, msg);
					}
				});
	}
	
	private void getClassMessage(String gradeId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gradeId",gradeId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.MyClass,
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDlg();
						// The list is cleared before parsing, so an error status or a parse
						// failure leaves an empty list instead of the previous class's students.
						mc_list.clear();
						mcAdapter.notifyDataSetChanged();
						try {
							JSONObject resultJson = new JSONObject(responseInfo.result.toString());
							MyLog.i("json", responseInfo.result.toString());
							if (!(Integer.valueOf(resultJson.getString("status")) == 10001)) {
								showToast(Index_MyClass_Activity.this, resultJson.getString("msg"));
							} else {
								JSONArray jsonArray = resultJson.getJSONObject(
										"data").getJSONArray("childs");
								// An empty childs array leaves the list empty, and the notify
								// below shows no students.
								if(jsonArray != null && jsonArray.length() > 0){
									Gson gson = new Gson();
									ArrayList<Index_MyClass_Bean> tempList = gson.fromJson(jsonArray.toString(),
											new TypeToken<ArrayList<Index_MyClass_Bean>>() {}.getType());
									mc_list.addAll(tempList);
								}
								mcAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast(Index_MyClass_Activity.this, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Index_MyClass_Activity.this, "连接服务器失败，请检查你的网络");
					}
				});
	}


}
