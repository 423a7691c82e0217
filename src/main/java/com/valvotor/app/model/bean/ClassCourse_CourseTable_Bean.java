package com.valvotor.app.model.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 课程表：一天的上午、下午课程
 */
public class ClassCourse_CourseTable_Bean {
	/** 星期几，如 "星期一" */
	private String week;
	private ArrayList<SubjectBean> morningList;
	private ArrayList<SubjectBean> afternoonList;

	/**
	 * 课程表：data.courses
	 */
	public static ArrayList<ClassCourse_CourseTable_Bean> getListByJsonStr(JSONObject resultJson) throws JSONException {
		JSONArray array = resultJson.getJSONObject("data").getJSONArray("courses");
		ArrayList<ClassCourse_CourseTable_Bean> list = new Gson().fromJson(array.toString(),
				new TypeToken<ArrayList<ClassCourse_CourseTable_Bean>>() {
				}.getType());
		if (list == null) {
			list = new ArrayList<ClassCourse_CourseTable_Bean>();
		}
		for (ClassCourse_CourseTable_Bean bean : list) {
			if (bean.morningList == null) {
				bean.morningList = new ArrayList<SubjectBean>();
			}
			if (bean.afternoonList == null) {
				bean.afternoonList = new ArrayList<SubjectBean>();
			}
		}
		return list;
	}

	public String getWeek() {
		return week;
	}

	public ArrayList<SubjectBean> getMorningList() {
		return morningList;
	}

	public ArrayList<SubjectBean> getAfternoonList() {
		return afternoonList;
	}

	/** 一节课 */
	public static class SubjectBean {
		/** 上课时间，如 "08:00-08:45" */
		private String timeArea;
		/** 科目编号，见 DataUtil.toSubjectStrByInt */
		private String subject;

		public String getTimeArea() {
			return timeArea;
		}

		public String getSubject() {
			return subject;
		}
	}
}
