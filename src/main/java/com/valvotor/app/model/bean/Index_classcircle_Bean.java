package com.valvotor.app.model.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级圈动态
 */
public class Index_classcircle_Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	/** 发布人 */
	private String userId;
	/** "teacher" 或 "parent" */
	private String userType;
	private String userName;
	private String userLogoPath;
	private String content;
	private String createTime;
	private String commentAmount;
	private String praiseAmount;
	/** 当前用户对该动态的点赞id，大于0表示已点赞 */
	private String gcpId;
	/** 图片路径，前面拼接 HOST */
	private ArrayList<String> pathList;
	private ArrayList<CommentBean> commentResults;

	/**
	 * 列表：data.gradeCircles
	 */
	public static ArrayList<Index_classcircle_Bean> getListByJsonArrayStr(JSONObject resultJson) throws JSONException {
		JSONArray array = resultJson.getJSONObject("data").getJSONArray("gradeCircles");
		ArrayList<Index_classcircle_Bean> list = new Gson().fromJson(array.toString(),
				new TypeToken<ArrayList<Index_classcircle_Bean>>() {
				}.getType());
		if (list == null) {
			list = new ArrayList<Index_classcircle_Bean>();
		}
		for (Index_classcircle_Bean bean : list) {
			bean.initObject();
		}
		return list;
	}

	/**
	 * 详情：data.gradeCircle
	 */
	public static Index_classcircle_Bean getListByJsonObjectStr(JSONObject resultJson) throws JSONException {
		JSONObject object = resultJson.getJSONObject("data").getJSONObject("gradeCircle");
		Index_classcircle_Bean bean = new Gson().fromJson(object.toString(), Index_classcircle_Bean.class);
		if (bean != null) {
			bean.initObject();
		}
		return bean;
	}

	/** 空列表置为空集合，空数量置为 "0" */
	public void initObject() {
		if (pathList == null) {
			pathList = new ArrayList<String>();
		}
		if (commentResults == null) {
			commentResults = new ArrayList<CommentBean>();
		}
		if (commentAmount == null) {
			commentAmount = "0";
		}
		if (praiseAmount == null) {
			praiseAmount = "0";
		}
		if (gcpId == null) {
			gcpId = "";
		}
	}

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserLogoPath() {
		return userLogoPath;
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

	public void setPraiseAmount(String praiseAmount) {
		this.praiseAmount = praiseAmount;
	}

	public String getGcpId() {
		return gcpId;
	}

	public void setGcpId(String gcpId) {
		this.gcpId = gcpId;
	}

	public ArrayList<String> getPathList() {
		return pathList;
	}

	public ArrayList<CommentBean> getCommentResults() {
		return commentResults;
	}

	@Override
	public String toString() {
		return "Index_classcircle_Bean [id=" + id + ", userId=" + userId + ", userType=" + userType + ", userName="
				+ userName + ", content=" + content + ", createTime=" + createTime + ", commentAmount=" + commentAmount
				+ ", praiseAmount=" + praiseAmount + ", gcpId=" + gcpId + ", pathList=" + pathList + "]";
	}

	/**
	 * 评论：replyUser 评论了（或回复了 beReplyUser）
	 */
	public static class CommentBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String replyUserId;
		private String replyUserType;
		private String replyUserName;
		private String beReplyUserName;
		private String content;

		public String getReplyUserId() {
			return replyUserId;
		}

		public String getReplyUserType() {
			return replyUserType;
		}

		public String getReplyUserName() {
			return replyUserName;
		}

		public String getBeReplyUserName() {
			return beReplyUserName;
		}

		public String getContent() {
			return content;
		}
	}
}
