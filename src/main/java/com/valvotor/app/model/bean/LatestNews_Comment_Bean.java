package com.valvotor.app.model.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 最新消息-我的班级圈消息：教师自己发布的动态
 */
public class LatestNews_Comment_Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String content;
	private String createTime;
	private String commentAmount;
	private String praiseAmount;
	private ArrayList<String> pathList;
	private ArrayList<Index_classcircle_Bean.CommentBean> commentResults;

	/**
	 * 列表：data.gradeCircles
	 */
	public static ArrayList<LatestNews_Comment_Bean> getListByJsonArrayStr(JSONObject resultJson) throws JSONException {
		JSONArray array = resultJson.getJSONObject("data").getJSONArray("gradeCircles");
		ArrayList<LatestNews_Comment_Bean> list = new Gson().fromJson(array.toString(),
				new TypeToken<ArrayList<LatestNews_Comment_Bean>>() {
				}.getType());
		if (list == null) {
			list = new ArrayList<LatestNews_Comment_Bean>();
		}
		for (LatestNews_Comment_Bean bean : list) {
			bean.initObject();
		}
		return list;
	}

	/** 空列表置为空集合，空数量置为 "0" */
	public void initObject() {
		if (pathList == null) {
			pathList = new ArrayList<String>();
		}
		if (commentResults == null) {
			commentResults = new ArrayList<Index_classcircle_Bean.CommentBean>();
		}
		if (commentAmount == null) {
			commentAmount = "0";
		}
		if (praiseAmount == null) {
			praiseAmount = "0";
		}
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCommentAmount() {
		return commentAmount;
	}

	public String getPraiseAmount() {
		return praiseAmount;
	}

	public ArrayList<String> getPathList() {
		return pathList;
	}

	public ArrayList<Index_classcircle_Bean.CommentBean> getCommentResults() {
		return commentResults;
	}
}
