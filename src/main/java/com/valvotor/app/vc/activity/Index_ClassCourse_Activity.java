/*
 * Hosts three tabs (course table, leave comments, parent meetings), each in its own frame
 * container, and switches between them with radio buttons through whichFragment. Each fragment is
 * added with replace the first time its tab opens and shown again afterwards, while the visible
 * tab is chosen by container visibility. setGradeId compares the new grade with the previous one
 * and, when they differ, sets flags so the leave and meeting fragments reload the next time an
 * already added one is shown. The top-right button opens Index_Comment_Activity for the current
 * grade, and a returned result switches to the leave tab and reloads it.
 */
package com.valvotor.app.vc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valvotor.app.R;
import com.valvotor.app.common.util.DataUtil;
import com.valvotor.app.common.util.MyLog;
import com.valvotor.app.vc.fragment.ClassCourse_CourseTable_Fragment;
import com.valvotor.app.vc.fragment.ClassCourse_LeaveComment_Fragment;
import com.valvotor.app.vc.fragment.ClassCourse_ParentMeeting_Fragment;

public class Index_ClassCourse_Activity extends BaseActivity implements
		View.OnClickListener {

	private RadioButton rb_course_table, rb_leave_comment, rb_parent_meeting;
	private FrameLayout fl_coursetable, fl_leavecomment, fl_parentmeeting;
	/**
	 * Indicator views, one per tab: showWhichView makes the active tab's view VISIBLE and the
	 * other two INVISIBLE.
	 */
	private View view_1, view_2, view_3;
	private ClassCourse_CourseTable_Fragment courseTable_Fragment;
	private ClassCourse_LeaveComment_Fragment leaveComment_Fragment;
	private ClassCourse_ParentMeeting_Fragment parentMeeting_Fragment; 
	
	/**
	 * Red dot driven by updateRedViews; opening the leave-comment tab hides it.
	 */
	public ImageView iv_commentreddot;
	private Button btn_right;
	// 年级切换后置为true，已添加的fragment再次显示时重新加载数据
	public boolean  leaveChangeState = false, parentChangeState = false;
	/**
	 * The ids start as empty strings so isChangeState can call equals at once; an empty GradeId
	 * sent to the comment screen makes it show "请选择班级" and close.
	 */
	public String LastGradeId = "", GradeId = "", GradeName = "";
	/*
	 * 初始化所有状态
	 */
	public void initState(){
		leaveChangeState = true;
		parentChangeState = true;
	}	
	
	/**
	 * Sets both ids directly and clears the flags, so no reload is pending even when the two ids
	 * differ.
	 */
	public void initGradeId(String LastGradeId, String gradeId){
		this.LastGradeId = LastGradeId;
		this.GradeId = gradeId;
		leaveChangeState = false;
		parentChangeState = false;
	}
	
	/**
	 * Example: GradeId "A", then setGradeId("B") gives LastGradeId "A", GradeId "B" and both flags
	 * true; calling setGradeId("B") again makes the ids equal but leaves the flags set until the
	 * tabs consume them.
	 */
	public void setGradeId(String gradeId){
		this.LastGradeId = this.GradeId;//上一次的年级
		this.GradeId = gradeId;//传过来的年级
		if (isChangeState())
			initState();
	}
	
	public boolean isChangeState(){
		return !LastGradeId.equals(GradeId);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_course);
		initTitleBar();
		// Views must be found and fragments created before whichFragment(0), which reads
		// fl_coursetable and courseTable_Fragment.
		initView();
		initFragments();
		whichFragment(0);
	}
	
	@Override
	public void initTitleBar() {
		super.initTitleBar();
		btn_right = (Button) findViewById(R.id.btn_topRight);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		btn_right.setText("点评学生");
		tv_title.setText("班级课程");
	}
	
	private void initView() {
		rb_course_table = (RadioButton) findViewById(R.id.rb_course_table);
		rb_leave_comment = (RadioButton) findViewById(R.id.rb_leave_comment);
		rb_parent_meeting = (RadioButton) findViewById(R.id.rb_parent_meeting);
		// Matches the initial tab shown by whichFragment(0) in onCreate.
		rb_course_table.setChecked(true);

		iv_commentreddot = (ImageView)findViewById(R.id.iv_commentreddot);
		view_1 = findViewById(R.id.view_1);
		view_2 = findViewById(R.id.view_2);
		view_3 = findViewById(R.id.view_3);

		rb_course_table.setOnClickListener(this);
		rb_leave_comment.setOnClickListener(this);
		rb_parent_meeting.setOnClickListener(this);

		fl_coursetable = (FrameLayout) findViewById(R.id.fl_coursetable);
		fl_leavecomment = (FrameLayout) findViewById(R.id.fl_leavecomment);
		fl_parentmeeting = (FrameLayout) findViewById(R.id.fl_parentmeeting);
	}

	/**
	 * One instance per tab for the activity's lifetime, so isAdded can decide between show and
	 * first-time replace.
	 */
	private void initFragments() {
		courseTable_Fragment = new ClassCourse_CourseTable_Fragment();
		leaveComment_Fragment = new ClassCourse_LeaveComment_Fragment();
		parentMeeting_Fragment = new ClassCourse_ParentMeeting_Fragment();
	}

	/**
	 * Each case runs only when its container isn't already shown, so a tap on the active tab does
	 * nothing; tabs are hidden by container visibility, never by a hide transaction.
	 */
	private void whichFragment(int which) {
		switch (which) {
		case 0:
			if (!fl_coursetable.isShown()) {// 课程表
				showWhichView(View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE, View.GONE);
				
				if (courseTable_Fragment.isAdded()) {
					getSupportFragmentManager().beginTransaction()
							.show(courseTable_Fragment).commit();
				} else {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fl_coursetable, courseTable_Fragment)
							.commit();
				}
			}
			break;
		case 1:// 请假评语
			if (!fl_leavecomment.isShown()) {
				showWhichView(View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.GONE,
						View.VISIBLE, View.GONE);
				// Passing "0" always hides the red dot when this tab opens.
				updateRedViews("0");
				if (leaveComment_Fragment.isAdded()) {
					getSupportFragmentManager().beginTransaction()
							.show(leaveComment_Fragment).commit();
					// A pending grade change reloads only an already added fragment; the flag is
					// cleared so the reload happens once per change.
					if (leaveChangeState){
						leaveComment_Fragment.initData();
						leaveChangeState = false;
					}
					
				} else {
					getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fl_leavecomment,
									leaveComment_Fragment).commit();
				}

			}
			break;
		case 2:// 家长约见
			if (!fl_parentmeeting.isShown()) {
				showWhichView(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.GONE, View.GONE,
						View.VISIBLE);
				if (parentMeeting_Fragment.isAdded()) {
					getSupportFragmentManager().beginTransaction()
							.show(parentMeeting_Fragment).commit();
					MyLog.i("json", "LastGradeId=" + LastGradeId + " GradeId" + GradeId);
					if (parentChangeState){
						parentMeeting_Fragment.initData();
						parentChangeState = false;
					}
				} else {
					getSupportFragmentManager().beginTransaction()
							.replace(R.id.fl_parentmeeting,
									parentMeeting_Fragment).commit();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The first three arguments set the indicator views and the last three the tab containers, in
	 * course table, leave comment, parent meeting order.
	 */
	private void showWhichView(int view1, int view2, int view3,
			int course_table, int leave_comment, int parent_meeting) {

		view_1.setVisibility(view1);
		view_2.setVisibility(view2);
		view_3.setVisibility(view3);

		fl_coursetable.setVisibility(course_table);
		fl_leavecomment.setVisibility(leave_comment);
		fl_parentmeeting.setVisibility(parent_meeting);
		
	}
	
	/**
	 * 根据当前状态设置点评红点的显示
	 * @param leaveEvaluateStatus 这个字段的值大于0的时候显示红点，否则隐藏
	 */
	public void updateRedViews(String leaveEvaluateStatus){
        if (iv_commentreddot != null && leaveEvaluateStatus != null)
        {
            // Example: "3" shows the dot, "0" hides it; a null status leaves it as it is.
            if (DataUtil.isnotnull(leaveEvaluateStatus) && Integer.parseInt(leaveEvaluateStatus) > 0)
            {
            	iv_commentreddot.setVisibility(View.VISIBLE);
            } 
            else
            {
            	iv_commentreddot.setVisibility(View.GONE);
            }
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_course_table:
			whichFragment(0);
			break;
		case R.id.rb_leave_comment:
			whichFragment(1);
			break;
		case R.id.rb_parent_meeting:
			whichFragment(2);
			break;
		case R.id.btn_topRight:
		{  
			MyLog.i("json", "GradeId1=" + GradeId);
			Intent intent = new Intent(this, Index_Comment_Activity.class);
			intent.putExtra("gradeid",
					GradeId);
			// Request code 2000 is the one onActivityResult checks.
			startActivityForResult(intent, 2000);
		}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent counts, whatever the result code; the comment screen sends one only
		// after a successful submit. The radio button is checked first so the tab bar matches,
		// then initData reloads even when the tab was already visible.
		if (data != null && 2000 == requestCode){
			if (leaveComment_Fragment != null){
				rb_leave_comment.setChecked(true);
				whichFragment(1);
				leaveComment_Fragment.initData();
				
			}
		}
		
	}
}
