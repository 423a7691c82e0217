package com.valvotor.app.model.bean;

/**
 * 家长会未签到的家长
 */
public class Index_NotSign_Bean {
	private String childName;
	private String parentName;

	public String getChildName() {
		return childName;
	}

	public String getParentName() {
		return parentName;
	}
}
