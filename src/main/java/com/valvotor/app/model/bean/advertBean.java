package com.valvotor.app.model.bean;

/**
 * 首页轮播广告
 */
public class advertBean {
	private String id;
	/** 图片路径，前面拼接 HOST */
	private String path;

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
