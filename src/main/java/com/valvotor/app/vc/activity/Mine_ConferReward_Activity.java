/*
 * Lets a teacher award a certificate to one pupil. It loads the teacher's classes, then the pupils
 * of the chosen class, and posts the class id, pupil id, typed text and one of five award codes to
 * the server. Data flows through a chain of xUtils POST callbacks: getClazzData feeds updateViews,
 * which picks the first class and calls initStudentData, and that response feeds
 * updateStudentViews. GradeId and StudentId hold the current choice; the pop-ups overwrite them
 * and the commit button checks them before sending. A successful commit sets isChange and returns
 * it in the result intent, which the back button also returns.
 */
package com.valvotor.app.vc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.valvotor.app.common.util.FilterPopupView;
import com.valvotor.app.model.bean.Mine_Clazz_Bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 授予奖状界面
 * 
 */
public class Mine_ConferReward_Activity extends BaseActivity implements
		OnClickListener {
	private TextView tv_topTitle;// 顶部title
	private PopupWindow popupWindow;
	private PopupWindow studentPopupWindow;
	private Context context;
	private LinearLayout layout_select_clazz;
	private LinearLayout layout_select_student;
	private TextView tv_clazz;
	/**
	 * Id of the chosen class. It stays empty until a class list with at least one entry arrives,
	 * so commit refuses to send before then.
	 */
	private String GradeId = "";
	private TextView tv_student;
	/**
	 * Id of the chosen pupil. It is cleared whenever another class is picked, then refilled from
	 * that class's first pupil when its list loads.
	 */
	private String StudentId = "";

	private RadioButton rbtn_1;
	private RadioButton rbtn_2;
	private RadioButton rbtn_3;
	private RadioButton rbtn_4;
	private RadioButton rbtn_5;
	/**
	 * Award code sent as honorType, "1" to "5" for rbtn_1 to rbtn_5. It starts at "1", so a commit
	 * without touching the buttons sends the first award.
	 */
	private String rbRewardSelected = "1";

	private EditText et_input;
	private Button bt_commit;

	/**
	 * Sent back to the caller under the extra "isChange"; only a successful commit sets it to
	 * true.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_conferreward);
		context = this;
		// 初始化标题相关
		initTitle();
		// 初始化视图
		initView();
		// Starts the class request. The pupil request follows from its response, so no pupil is
		// shown until both calls return.
		initData();
	}

	private void initTitle() {
		tv_topTitle = (TextView) findViewById(R.id.tv_topTitle);
		tv_topTitle.setText("授予奖状");
	}

	private void initView() {
		layout_select_clazz = (LinearLayout) findViewById(R.id.layout_select_clazz);
		layout_select_student = (LinearLayout) findViewById(R.id.layout_select_student);
		tv_clazz = (TextView) findViewById(R.id.tv_clazz);
		tv_student = (TextView) findViewById(R.id.tv_student);

		rbtn_1 = (RadioButton) findViewById(R.id.rbtn_1);
		rbtn_2 = (RadioButton) findViewById(R.id.rbtn_2);
		rbtn_3 = (RadioButton) findViewById(R.id.rbtn_3);
		rbtn_4 = (RadioButton) findViewById(R.id.rbtn_4);
		rbtn_5 = (RadioButton) findViewById(R.id.rbtn_5);

		// The activity handles the radio clicks itself in onClick, which leaves only the tapped
		// one checked.
		rbtn_1.setOnClickListener(this);
		rbtn_2.setOnClickListener(this);
		rbtn_3.setOnClickListener(this);
		rbtn_4.setOnClickListener(this);
		rbtn_5.setOnClickListener(this);

		et_input = (EditText) findViewById(R.id.et_input);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);
	}

	private void initData() {
		getClazzData();
	}

	/**
	 * Fills the class row from a freshly loaded list and installs its click handler. The two lists
	 * run in parallel: name i is the name of bean i.
	 */
	private void updateViews(
			final ArrayList<Mine_Clazz_Bean> hasClazzList,
			final ArrayList<String> hasClazzNameList) {
		if (hasClazzList.size() == 0) {
			tv_clazz.setText("");
		} else {
			// Preselects the first class. With classes A and B, the row shows A, GradeId takes A's
			// id and A's pupils are requested at once.
			tv_clazz.setText(hasClazzNameList.get(0));
			GradeId = hasClazzList.get(0).getId();
			initStudentData(GradeId);
		}
		// The handler captures these lists, so each new class response replaces the previous
		// handler and its data.
		layout_select_clazz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasClazzList.size() != 0) {
					popupWindow = FilterPopupView.getFilterPopupView(
							Mine_ConferReward_Activity.this, hasClazzNameList,
							"1", R.layout.item_list_single_string,
							R.id.layout_string, R.id.tv_string,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The tapped item's text becomes the label. The Integer stored
									// under R.id.layout_string indexes hasClazzList: picking the
									// second row gives tag 1, so GradeId becomes
									// hasClazzList.get(1).getId().
									tv_clazz.setText(((TextView) v).getText()
											.toString());
									GradeId = hasClazzList.get(
											(Integer) v.getTag(R.id.layout_string))
											.getId();
									// The old pupil belongs to the old class, so it is dropped.
									// The pupil row then only prompts for a class until the new
									// pupils arrive and updateStudentViews installs a real
									// handler.
									StudentId = "";
									tv_student.setText("");
									// 学生列表重新加载前，点击学生提示选择班级
									layout_select_student
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													showToast(
															Mine_ConferReward_Activity.this,
															"请选择班级");
												}
											});
									// Reloads the pupils of the newly picked class; on success the
									// first pupil is preselected again.
									initStudentData(GradeId);
									if (popupWindow != null
											&& popupWindow.isShowing()) {
										popupWindow.dismiss();
									}
								}
							}, layout_select_clazz.getWidth(),
							LayoutParams.WRAP_CONTENT);
					// The pop-up is built anew on every tap, sized to the row's width and shown
					// below it.
					popupWindow.showAsDropDown(layout_select_clazz);
				} else {
					showToast(Mine_ConferReward_Activity.this, "您还没有对应的班级");
				}

			}
		});
	}

	private void initStudentData(String GradeId) {
		getClazzStudentData(GradeId);

	}

	/**
	 * Mirrors updateViews for pupils: the first pupil becomes StudentId, and the row's handler
	 * opens the pupil pop-up.
	 */
	private void updateStudentViews(
			final ArrayList<Mine_Clazz_Bean> hasClazzStuList,
			final ArrayList<String> hasClazzStuNameList) {
		// With no pupils the label is cleared but StudentId keeps its value. After a class change
		// that value is already empty, so commit then asks for a pupil.
		if (hasClazzStuList.size() == 0) {
			tv_student.setText("");
		} else {
			tv_student.setText(hasClazzStuNameList.get(0));
			StudentId = hasClazzStuList.get(0).getId();
		}
		layout_select_student.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasClazzStuList.size() != 0) {
					studentPopupWindow = FilterPopupView.getFilterPopupView(
							Mine_ConferReward_Activity.this,
							hasClazzStuNameList, "1",
							R.layout.item_list_single_string,
							R.id.layout_string, R.id.tv_string,
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									tv_student.setText(((TextView) v).getText()
											.toString());

									// Same index lookup as for classes: the position tag picks the
									// pupil bean whose id is sent as childId.
									StudentId = hasClazzStuList
											.get((Integer) v.getTag(R.id.layout_string))
											.getId();
									if (studentPopupWindow != null
											&& studentPopupWindow.isShowing()) {
										studentPopupWindow.dismiss();
									}
								}
							}, layout_select_student.getWidth(),
							LayoutParams.WRAP_CONTENT);
					studentPopupWindow.showAsDropDown(layout_select_student);
				} else {
					showToast(Mine_ConferReward_Activity.this, "该班级还没有对应的学生");
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_select_student:
			showToast(Mine_ConferReward_Activity.this, "请选择班级");
			break;
		case R.id.rbtn_1:
			// clearCheck runs first so only the tapped button stays checked; rbRewardSelected then
			// holds its code.
			clearCheck();
			rbtn_1.setChecked(true);
			rbRewardSelected = "1";
			break;
		case R.id.rbtn_2:
			clearCheck();
			rbtn_2.setChecked(true);
			rbRewardSelected = "2";
			break;
		case R.id.rbtn_3:
			clearCheck();
			rbtn_3.setChecked(true);
			rbRewardSelected = "3";
			break;
		case R.id.rbtn_4:
			clearCheck();
			rbtn_4.setChecked(true);
			rbRewardSelected = "4";
			break;
		case R.id.rbtn_5:
			clearCheck();
			rbtn_5.setChecked(true);
			rbRewardSelected = "5";
			break;
		case R.id.bt_commit:
			// Checks run in a fixed order and stop at the first gap with a prompt: class, pupil,
			// text, award. The request is sent only when DataUtil.isnotnull passes for all four.
			if (!DataUtil.isnotnull(GradeId)) {
				showToast(this, "请选择班级");
				break;
			}
			if (!DataUtil.isnotnull(StudentId)) {
				showToast(this, "请选择学生");
				break;
			}
			if (!DataUtil.isnotnull(et_input.getText().toString())) {
				showToast(this, "请填写表彰内容");
				break;
			}
			if (!DataUtil.isnotnull(rbRewardSelected)) {
				showToast(this, "请选择表彰奖项");
				break;
			}
			// The text is read again here, so what is sent is the field's content at the moment of
			// the tap.
			commitRewarData(GradeId, StudentId, et_input.getText().toString(),
					rbRewardSelected);
			break;

		default:
			break;
		}
	}

	// 对radiobutton清空选择状态
	private void clearCheck() {
		rbtn_1.setChecked(false);
		rbtn_2.setChecked(false);
		rbtn_3.setChecked(false);
		rbtn_4.setChecked(false);
		rbtn_5.setChecked(false);
	}

	/**
	 * The title-bar back action returns the current isChange, which is false unless a commit
	 * succeeded, then closes.
	 */
	@Override
	public void onTitleLeft(View v) {
		settingResult();
		finish();
	}

	/**
	 * Always reports RESULT_OK; callers tell a change from none by the boolean extra.
	 */
	private void settingResult() {
		Intent intent = new Intent();
		intent.putExtra("isChange", isChange);
		setResult(RESULT_OK, intent);
	}

	/**
	 * 得到班级列表
	 */
	private void getClazzData() {
		// Both callbacks call closeDlg before doing anything else, pairing with this call.
		showDlg();
		RequestParams params = new RequestParams();
		// The class list is requested for the teacher held by MyApplication.
		params.addBodyParameter("teacherId",
				MyApplication.myApplication.getTeacherUser().getInfo().getId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.SEARCH_GRADE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDlg();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							// Only status "10001" counts as success. Any other value shows the
							// server's msg and leaves the class row as it was.
							if (jsonObject.getString("status").equals("10001")) {
								JSONArray array = jsonObject.getJSONObject(
										"data").getJSONArray("grades");
								ArrayList<Mine_Clazz_Bean> hasClazzList = new ArrayList<Mine_Clazz_Bean>();
								ArrayList<String> hasClazzNameList = new ArrayList<String>();
								// Each entry of data.grades yields a bean with its name and id,
								// plus the same name in the name list, keeping the two lists
								// index-aligned.
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									Mine_Clazz_Bean bean = new Mine_Clazz_Bean();
									bean.setName(obj.getString("name"));
									bean.setId(obj.getString("id"));
									hasClazzList.add(bean);
									hasClazzNameList.add(bean.getName());
								}
								updateViews(hasClazzList, hasClazzNameList);
							} else {
								String msg = jsonObject.getString("msg");
								showToast(Mine_ConferReward_Activity.this, msg);
							}
						} catch (Exception e) {
							// A malformed body or missing key lands here and is shown to the user
							// as the exception text.
							e.printStackTrace();
							showToast(Mine_ConferReward_Activity.this,
									e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Mine_ConferReward_Activity.this, msg);
					}
				});
	}

	/**
	 * 得到学生列表
	 */
	private void getClazzStudentData(String gradeId) {
		showDlg();
		RequestParams params = new RequestParams();
		// Pupils are requested by class id, so this runs once per class chosen, including the
		// preselected first one.
		params.addBodyParameter("gradeId", gradeId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.Search_Child, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDlg();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());

							// Same status rule as the class request; data.childs becomes the pupil
							// lists.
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

								updateStudentViews(hasClazzStuList,
										hasClazzStuNameList);
							} else {
								String msg = jsonObject.getString("msg");
								showToast(Mine_ConferReward_Activity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(Mine_ConferReward_Activity.this,
									e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Mine_ConferReward_Activity.this, msg);
					}
				});
	}

	/**
	 * 提交内容
	 */
	private void commitRewarData(String gradeId, String childId,
			String content, String honorType) {
		// Sends the teacher, class, pupil, text and award code as one POST.
		showDlg();
		RequestParams params = new RequestParams();
		params.addBodyParameter("teacherId",
				MyApplication.myApplication.getTeacherUser().getInfo().getId());
		params.addBodyParameter("gradeId", gradeId);
		params.addBodyParameter("childId", childId);
		params.addBodyParameter("content", content);
		params.addBodyParameter("honorType", honorType);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				MyInterface.Reward_Honor, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						closeDlg();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							if (jsonObject.getString("status").equals("10001")) {
								showToast(Mine_ConferReward_Activity.this,
										"授予奖状成功");
								// isChange is set before settingResult so the result carries true;
								// then the screen closes.
								isChange = true;
								settingResult();
								finishMySelf(Mine_ConferReward_Activity.this);
							} else {
								String msg = jsonObject.getString("msg");
								showToast(Mine_ConferReward_Activity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(Mine_ConferReward_Activity.this,
									e.toString());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						closeDlg();
						showToast(Mine_ConferReward_Activity.this, msg);
					}
				});
	}

}
