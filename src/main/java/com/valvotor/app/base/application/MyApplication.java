/*
 * An Application subclass that sets up JPush when the process starts, with debug mode on and only
 * the latest notification kept in the status bar. It also keeps a static reference to itself.
 * Activities register in a shared static stack, and finishAllActivity closes them all at once and
 * empties the stack. It holds in-memory session state: the logged-in TeacherBean, the advert list
 * and three "need change" flags. logout clears the saved credentials, drops the user, resets the
 * push alias and closes every tracked activity.
 */
package com.valvotor.app.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.valvotor.app.common.config.Config;
import com.valvotor.app.model.bean.TeacherBean;
import com.valvotor.app.model.bean.advertBean;
import com.valvotor.app.vc.jpush.JPushSetAlias;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Application
 */
public class MyApplication extends Application {
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;
	private ArrayList<advertBean> adverList = new ArrayList<advertBean>();
	private boolean managerNeedChange;
	private boolean circleNeedChange;
	private boolean mineNeedChange;
	private TeacherBean Teacheruser;
	/**
	 * Assigned in onCreate, so it stays null until the Application has been created.
	 */
	public static MyApplication myApplication;

	/**
	 * Static and created lazily by either getActivityStackInstance or addActivity, so all callers
	 * share one stack.
	 */
	private static Stack<Activity> activityStack;

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// 极光推送 状态栏只保留最近一条通知
		JPushInterface.setLatestNotificationNumber(this, 1);

	}

	public static Stack<Activity> getActivityStackInstance() {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		return activityStack;
	}

	/**
	 * 入栈
	 * 
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		// There is no duplicate check, so an activity added twice has finish called twice by
		// finishAllActivity.
		activityStack.add(activity);
	}

	/**
	 * 关闭栈中所有activity并清空栈
	 */
	public static void finishAllActivity() {
		if (activityStack != null) {
			// The size is read once before the loop, and null entries are skipped. The stack is
			// cleared only after every entry has been finished, so it no longer holds finished
			// activities.
			int size = activityStack.size();
			for (int i = 0; i < size; i++) {
				if (activityStack.get(i) != null) {
					activityStack.get(i).finish();
				}
			}
			activityStack.clear();
		}
	}

	/**
	 * 退出APP
	 */
	public static void AppExit() {
		// Any exception thrown while finishing activities is swallowed, so the caller never sees a
		// failure.
		try {
			finishAllActivity();
		} catch (Exception e) {
		}
	}

	public TeacherBean getTeacherUser() {
		return Teacheruser;
	}

	public void setUser(TeacherBean user) {
		this.Teacheruser = user;
	}

	public boolean isLogin() {
		// Login state depends only on this in-memory field. After a process restart it is false
		// until setUser is called again.
		return Teacheruser != null;
	}

	public void logout() {
		mShared = this.getSharedPreferences(Config.SharedPreferences_valvotor,
				MODE_APPEND);
		mEditor = mShared.edit();
		// Writes empty strings under the stored account and password keys rather than removing
		// them. The commit is synchronous, so the values are saved before the user is dropped and
		// the activities close.
		mEditor.putString(Config.valvotor_accounts, "");
		mEditor.putString(Config.valvotor_password, "");
		mEditor.commit();
		Teacheruser = null;
		// Points push delivery back at the fixed "teacher0" alias so the logged-out device no
		// longer receives the previous teacher's alias messages; setAliasZero does the same on its
		// own.
		new JPushSetAlias(
				getApplicationContext()).setAlias("teacher0");
		finishAllActivity();
	}

	/**
	 * 设置推送别名为 teacher0
	 */
	public void setAliasZero() {
		new JPushSetAlias(
				getApplicationContext()).setAlias("teacher0");
	}
	public ArrayList<advertBean> getAdverList() {
		return adverList;
	}

	public void setAdverList(ArrayList<advertBean> adverList) {
		this.adverList = adverList;
	}

	public boolean isManagerNeedChange() {
		return managerNeedChange;
	}

	public void setManagerNeedChange(boolean managerNeedChange) {
		this.managerNeedChange = managerNeedChange;
	}

	public boolean isCircleNeedChange() {
		return circleNeedChange;
	}

	public void setCircleNeedChange(boolean circleNeedChange) {
		this.circleNeedChange = circleNeedChange;
	}

	public boolean isMineNeedChange() {
		return mineNeedChange;
	}

	public void setMineNeedChange(boolean mineNeedChange) {
		this.mineNeedChange = mineNeedChange;
	}
	/**
	 * Sets all three change flags to the same value in one call, for example true after data
	 * changes so the circle, mine and manager screens each see a pending refresh.
	 */
	public void setDataChangeState(boolean ischange){
		setCircleNeedChange(ischange);
		setMineNeedChange(ischange);
		setManagerNeedChange(ischange);
	}
}
