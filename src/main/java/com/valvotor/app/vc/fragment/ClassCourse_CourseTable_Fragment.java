/*
 * Shows the course table for one of the signed-in teacher's classes. On view creation it POSTs the
 * teacherId to SEARCH_GRADE and builds parallel lists of class beans and class names. updateViews
 * then selects the first class, stores its id and name on the host Index_ClassCourse_Activity, and
 * requests that class's table from COURSE_TABLE. The list header row opens a popup of class names,
 * and choosing one switches the class and fetches again. Course rows live in CourseTableList,
 * which the adapter shares, and the loading dialog dlg is shown before requests and closed on the
 * paths that end them.
 */
package com.valvotor.app.vc.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.valvotor.app.common.util.FilterPopupView;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.ClassCourse_CourseTable_Bean;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;
import com.valvotor.app.vc.activity.Index_ClassCourse_Activity;
import com.valvotor.app.vc.adapter.Index_CourseTable_Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：班级课程
 */
public class ClassCourse_CourseTable_Fragment extends BaseFragment {
	
	private Index_ClassCourse_Activity classCourseActivity;
	private ListView lv_course_table;
	private String TAG = "ClassCourse_CourseTable_Fragment";
	/**
	 * The adapter receives this same list instance, so it is refilled in place rather than
	 * reassigned.
	 */
	private ArrayList<ClassCourse_CourseTable_Bean> CourseTableList = new ArrayList<ClassCourse_CourseTable_Bean>();
	private Index_CourseTable_Adapter ctAdapter;
	private View view_listheadview;
	private RelativeLayout rl_class;
	private TextView tv_class_name;
	private TextView tv_date_setting;
	private ImageView iv_arraw_right;
	private PopupWindow popupWindow;
	/**
	 * Handle of the loading dialog, passed into and returned from showdlg/closedlg.
	 */
	AlertDialog dlg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View coursetable = inflater.inflate(
				R.layout.fragment_classcourse_coursetable, container, false);
		initViews(coursetable);
		initData();
		return coursetable;
	}
	
	private void initViews(View coursetable) {
		// The host must be an Index_ClassCourse_Activity, because this cast fails for any other
		// activity.
		classCourseActivity = (Index_ClassCourse_Activity)getActivity();
		lv_course_table = (ListView) coursetable.findViewById(R.id.lv_course);
	    ctAdapter = new Index_CourseTable_Adapter(getActivity(), CourseTableList);
	    
	    view_listheadview = LayoutInflater.from(getActivity()).inflate(R.layout.view_listheadview, null);
	    rl_class = (RelativeLayout) view_listheadview.findViewById(R.id.rl_class);
	    tv_class_name = (TextView) view_listheadview.findViewById(R.id.tv_class_name);
	    tv_date_setting = (TextView) view_listheadview.findViewById(R.id.tv_date_setting);
	    iv_arraw_right = (ImageView) view_listheadview.findViewById(R.id.iv_arraw_right);
	    // Fake bold draws the date text heavier without changing the typeface.
	    tv_date_setting.getPaint().setFakeBoldText(true);
	    
	    // The header is added before setAdapter, which ListView requires on older Android
	    // versions.
	    lv_course_table.addHeaderView(view_listheadview);
	    lv_course_table.setAdapter(ctAdapter);
	}
	
	private void initData() {
		getClazzData();
	}
	

	private void updateViews(final ArrayList<Mine_Clazz_Bean> hasClazzList,final ArrayList<String> hasClazzNameList) {
		if (classCourseActivity!=null) {
			// With no classes, the name is cleared and the loading dialog from getClazzData is
			// closed here, since no course request follows.
			if (hasClazzList.size() == 0) {
				tv_class_name.setText("");
				closedlg(dlg,getActivity());
			} else {
				tv_class_name.setText(hasClazzNameList.get(0));
				// Seeds the activity's grade state from the first class; getCourseTable then reads
				// classCourseActivity.GradeId.
				classCourseActivity.initGradeId(hasClazzList.get(0).getId(),hasClazzList.get(0).getId());
				classCourseActivity.GradeName=hasClazzList.get(0).getName();
				// The loading dialog stays up through the course-table request, and that request's
				// callbacks close it.
				dlg = showdlg(dlg,getActivity());
				getCourseTable(classCourseActivity.GradeId);
			}
			
			// Installed in both branches, with the lists from this load captured, so an empty load
			// gives a toast instead of a popup.
			rl_class.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (hasClazzList.size() != 0) {
						if (classCourseActivity!=null) {
							// The arrow points up while the popup is open and is reset on dismiss
							// below.
							iv_arraw_right.setImageResource(R.mipmap.arrow_up);
							popupWindow = FilterPopupView.getFilterPopupView(getActivity(), hasClazzNameList, "1", R.layout.item_list_single_string, 
									R.id.layout_string, R.id.tv_string,
									new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											tv_class_name.setText(((TextView)v).getText().toString());
											classCourseActivity.GradeName=((TextView)v).getText().toString();
											// The Integer tag under R.id.layout_string is used as
											// an index into hasClazzList. Names and beans were
											// added in the same loop, so the same index refers to
											// the same class in both lists.
											classCourseActivity.setGradeId(hasClazzList.get((Integer) v.getTag(R.id.layout_string)).getId());
											dlg = showdlg(dlg,getActivity());
											getCourseTable(classCourseActivity.GradeId);
											if (popupWindow!=null&&popupWindow.isShowing()) {
												popupWindow.dismiss();
											}
										}
								}, rl_class.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
							popupWindow.showAsDropDown(rl_class);
							popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									iv_arraw_right.setImageResource(R.mipmap.arrow_down);
								}
							});
						}
					}else {
						showToast(getActivity(), "您还没有对应的班级");
					}
				}
			});
		}
    }

	private void getClazzData() {
		// The dialog opened here is closed on every error path, or by updateViews or the
		// course-table callbacks.
		dlg = showdlg(dlg, getActivity());
		RequestParams params = new RequestParams();
		// Reads the teacher id from the application singleton, so a signed-in teacher must be
		// present before this fragment loads.
		params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.SEARCH_GRADE, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(
							responseInfo.result.toString());
					// The status is compared as the string "10001"; any other value shows the
					// server's msg text.
					if (jsonObject.getString("status").equals("10001")) {
						JSONArray array = jsonObject.getJSONObject("data")
								.getJSONArray("grades");
						ArrayList<Mine_Clazz_Bean> hasClazzList = new ArrayList<Mine_Clazz_Bean>();
						ArrayList<String> hasClazzNameList = new ArrayList<String>();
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
						String msg = jsonObject.getString("msg");
						closedlg(dlg,getActivity());
						showToast(getActivity(), msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					closedlg(dlg,getActivity());
					showToast(getActivity(), e.toString());
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				closedlg(dlg,getActivity());
				showToast(getActivity(), msg);
			}
		});
	}
	
	private void getCourseTable(String gradeId){
		RequestParams params = new RequestParams();
		params.addBodyParameter("gradeId", gradeId);
		params.addBodyParameter("teacherId", MyApplication.myApplication.getTeacherUser().getInfo().getId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.COURSE_TABLE, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject resultJson = new JSONObject(responseInfo.result.toString());
					MyLog.i(TAG, "responseInfo.result.toString()="+responseInfo.result.toString());
					// The status is parsed to an int here, unlike the string comparison in
					// getClazzData.
					if (Integer.valueOf(resultJson.getString("status"))==10001) {
						// Clearing and refilling the shared list, then calling
						// notifyDataSetChanged, refreshes the rows without creating a new adapter.
						CourseTableList.clear();
						ArrayList<ClassCourse_CourseTable_Bean> tempList = ClassCourse_CourseTable_Bean.getListByJsonStr(resultJson);
						CourseTableList.addAll(tempList);
						// The header shows the server's systemTime text.
						tv_date_setting.setText(resultJson.getJSONObject("data").getString("systemTime"));
						//刷新小红点
						if (getActivity()!=null) {
							((Index_ClassCourse_Activity)getActivity()).updateRedViews(resultJson.getJSONObject("data").getString("leaveEvaluateStatus"));
						}
						// The dialog is closed only after the adapter refresh, so it covers the
						// whole update.
						ctAdapter.notifyDataSetChanged();
						closedlg(dlg,getActivity());
					}else{
						closedlg(dlg,getActivity());
						showToast(getActivity(), resultJson.getString("msg"));
					}
				} catch (JSONException e) {
					closedlg(dlg,getActivity());
					e.printStackTrace();
					showToast(getActivity(), e.toString());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				closedlg(dlg,getActivity());
				// A fixed network message is shown here instead of the library's msg.
				showToast(getActivity(), "连接服务器失败，请检查你的网络");
			}
		});
	}
	
	
}
