package com.valvotor.app.model.bean;

import java.io.Serializable;

/**
 * 通知
 */
public class LatestNews_Notice_Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 发送人名称 */
	private String name;
	private String title;
	private String detail;
	private String createTime;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getCreateTime() {
		return createTime;
	}
}
