package com.valvotor.app.model.bean;

/**
 * 作业
 */
public class Index_HomeWork_Bean {
	private String id;
	private String title;
	/** 布置作业的教师名称 */
	private String name;
	private String detail;
	private String createTime;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public String getCreateTime() {
		return createTime;
	}
}
