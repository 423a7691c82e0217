package com.valvotor.app.model.bean;

/**
 * 我的班级：学生及其家长
 */
public class Index_MyClass_Bean {
	private String id;
	private String name;
	private String logoPath;
	private String parentName;
	/** 家长电话 */
	private String phone;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public String getParentName() {
		return parentName;
	}

	public String getPhone() {
		return phone;
	}
}
