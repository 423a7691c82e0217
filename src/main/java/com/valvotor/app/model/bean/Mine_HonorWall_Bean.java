package com.valvotor.app.model.bean;

/**
 * 荣誉墙：教师授予学生的奖状
 */
public class Mine_HonorWall_Bean {
	private String childName;
	private String gradeName;
	/** 奖项名称 */
	private String honorName;
	private String content;
	private String createTime;

	/** 空字段置为 "" */
	public void initObject() {
		if (childName == null) {
			childName = "";
		}
		if (gradeName == null) {
			gradeName = "";
		}
		if (honorName == null) {
			honorName = "";
		}
		if (content == null) {
			content = "";
		}
		if (createTime == null) {
			createTime = "";
		}
	}

	public String getChildName() {
		return childName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public String getHonorName() {
		return honorName;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
