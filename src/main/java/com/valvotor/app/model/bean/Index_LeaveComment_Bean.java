package com.valvotor.app.model.bean;

/**
 * 请假（type "1"）与评价（type "2"）记录
 */
public class Index_LeaveComment_Bean {
	private String id;
	private String type;
	/** "1" 已查看，"0" 未查看 */
	private String status;
	private String childName;
	private String gradeName;
	private String detail;
	private String createTime;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChildName() {
		return childName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getDetail() {
		return detail;
	}

	public String getCreateTime() {
		return createTime;
	}
}
