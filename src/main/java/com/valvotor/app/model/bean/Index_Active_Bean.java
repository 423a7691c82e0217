package com.valvotor.app.model.bean;

/**
 * 学校活动
 */
public class Index_Active_Bean {
	private String title;
	/** 活动类型名称 */
	private String name;
	/** 图片路径，前面拼接 HOST */
	private String logoPath;
	private String createTime;
	/** 活动页面的完整地址 */
	private String linkUrl;

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
