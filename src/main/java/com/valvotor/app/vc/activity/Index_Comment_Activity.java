/*
 * Lets the user pick one student of a grade and submit a text comment about them. onCreate reads
 * the grade id from the intent and closes the screen when it is null or empty; otherwise it POSTs
 * to Search_Child and fills a drop-down picker with the first student preselected. The commit
 * button checks that a student and some text are present, then POSTs to Comment_Child with the
 * logged-in teacher's id. On success it sets result 1000 with an empty intent and finishes, which
 * the calling screen uses as a signal to reload its leave-comment tab.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.FilterPopupView;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Index_Comment_Activity extends BaseActivity implements View.OnClickListener {

	private String GradeId;
	private PopupWindow classStuPopupWindow;
	/**
	 * Stays empty until the student list arrives and a student is picked or preselected; commit
	 * refuses to send while it is empty.
	 */
	private String StudentId = "";
	private TextView tv_name_stu, tv_commit;
	private ImageView tv_arrow_stud;
	private RelativeLayout rl_stud;//学生的布局
	private EditText et_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_student);
		initTitleBar();
		initGetIntent();
		// If initGetIntent has closed the screen, views and the network request are skipped.
		if (isFinishing()) {
			return;
		}
		initViews();
		initData();
	}
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		tv_title.setText("点评学生");
	}
	private void initGetIntent(){
		GradeId = getIntent().getStringExtra("gradeid");
		MyLog.i("json", "GradeId2=" + GradeId);
		// Null and empty get different messages; only one applies, because "".equals(null) is
		// false.
		if (GradeId == null) {
			showToast(this, "加载错误，请重新进入评价页面");
			finishMySelf(this);
		}
		if ("".equals(GradeId)){
			showToast(this, "请选择班级");
			finishMySelf(this);
		}
	}

	private void initViews() {
		rl_stud =  (RelativeLayout) findViewById(R.id.rl_stud);
		tv_name_stu = (TextView) findViewById(R.id.tv_name_stu);
		tv_arrow_stud = (ImageView) findViewById(R.id.tv_arrow_stud);
		
		et_content = (EditText)findViewById(R.id.et_content);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(this);
	}


	private void initData() {
		getClazzStudentData(GradeId);
	}
	/**
	 * The two lists are parallel, with the name at index i belonging to the bean at index i. An
	 * empty list clears the name and leaves StudentId as it was; otherwise index 0 is preselected.
	 */
	private void updateClassStudentsView(final ArrayList<Mine_Clazz_Bean> hasClazzStuList,
			final ArrayList<String> hasClazzStuNameList) {

		closeDlg();
		
		if (hasClazzStuList.size() == 0) {
			tv_name_stu.setText("");
		} else {
			tv_name_stu.setText(hasClazzStuNameList.get(0));
			StudentId = hasClazzStuList.get(0).getId();
		}

		// The listener is replaced on each load, so it always uses the latest lists.
		rl_stud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasClazzStuList.size() != 0) {
					// A new popup is built on every tap, as wide as the student row.
					classStuPopupWindow = FilterPopupView.getFilterPopupView(
							Index_Comment_Activity.this, hasClazzStuNameList, "1",
							R.layout.item_list_single_string,
							R.id.layout_string, R.id.tv_string,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									tv_name_stu.setText(((TextView) v)
											.getText().toString());
									// The tag under R.id.layout_string is read as the row's
									// position, which indexes the bean list in step with the
									// names.
									StudentId = hasClazzStuList.get(
											(Integer) v.getTag(R.id.layout_string)).getId();
									if (classStuPopupWindow != null && classStuPopupWindow.isShowing()) {
										classStuPopupWindow.dismiss();
									}
									
								}
							}, rl_stud.getWidth(),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					classStuPopupWindow.showAsDropDown(rl_stud);
				} else {
					showToast(Index_Comment_Activity.this, "您选择的班级没有对应的学生");
				}

			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_commit:
			// Example: with no student, "请选择需要评价的学生" is shown and nothing is sent; with a student
			// but empty text, "请填写评价内容".
			if (!DataUtil.isnotnull(StudentId)){
				showToast(this, "请选择需要评价的学生");
			}else if (!DataUtil.isnotnull(et_content.getText().toString())) {
				showToast(this, "请填写评价内容");
			}else {
				commitComment(GradeId, StudentId, et_content.getText().toString());
			}
			break;

		default:
			break;
		}
	}	
	
	/**
	 * 根据班级ID获取学生信息
	 * 
	 * @param gradeId
	 */
	private void getClazzStudentData(final String gradeId) {
		showDlg();
		RequestParams params = new RequestParams();
		params.addBodyParameter("gradeId", gradeId);

		HttpUtils http = new HttpUtils();
		showDlg();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.Search_Child, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							MyLog.i("testinfo", responseInfo.result.toString());
							// "10001" is the success status for both requests; data.childs holds
							// objects with name and id, each turned into a bean and a name at the
							// same index.
							if (jsonObject.getString("status").equals("10001")) {
								JSONArray array = jsonObject.getJSONObject(
										"data").getJSONArray("childs");
								ArrayList<Mine_Clazz_Bean> hasClazzStuList = new ArrayList<Mine_Clazz_Bean>();
								ArrayList<String> hasClazzStuNameList = new ArrayList<String>();

								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
									bean.setName(obj.getString("name"));
									bean.setId(obj.getString("id"));
									hasClazzStuList.add(bean);
									hasClazzStuNameList.add(bean.getName());
								}
								// On success the loading dialog is closed inside
								// updateClassStudentsView; the other paths close it here.
								updateClassStudentsView(hasClazzStuList, hasClazzStuNameList);
							} else {
								String msg = jsonObject.getString("msg");
								closeDlg();
								showToast(Index_Comment_Activity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							closeDlg();
							showToast(Index_Comment_Activity.this, e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Index_Comment_Activity.this, msg);
					}
				});

	}
	
	/**
	 * 提交评论
	 */
	private void commitComment(String gradeId, String childId, String detail){
		showDlg();
		RequestParams params = new RequestParams();		
		// The teacher id comes from the logged-in user held by MyApplication.
		params.addBodyParameter("teacherId", MyApplication.myApplication
				.getTeacherUser().getInfo().getId());
		params.addBodyParameter("gradeId", gradeId);
		params.addBodyParameter("childId", childId);
		params.addBodyParameter("detail", detail);
		
		HttpUtils http = new HttpUtils();
		showDlg();
		http.send(HttpRequest.HttpMethod.POST, MyInterface.Comment_Child, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Closing first dismisses the dialog on every outcome of onSuccess,
						// including parse errors.
						closeDlg();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							if (jsonObject.getString("status").equals("10001")) {
								showToast(Index_Comment_Activity.this, "评价成功");
								Intent intent=new Intent();
								// Result 1000 with an empty intent: the caller only checks for a
								// non-null intent and its own request code 2000.
								setResult(1000,intent);  
								finishMySelf(Index_Comment_Activity.this);
							}else{
								String msg = jsonObject.getString("msg");
								showToast(Index_Comment_Activity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();							
							showToast(Index_Comment_Activity.this, e.toString());
						}
					}					

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Index_Comment_Activity.this, msg);
					}
				});
	}
}
