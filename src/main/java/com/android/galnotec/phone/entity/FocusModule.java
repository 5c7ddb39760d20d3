package com.android.galnotec.phone.entity;

/*
 * 首页焦点模块
 */
public class FocusModule {
	/**
	 * Both fields are public and may be null until filled.
	 */
	public String title;		//焦点模块-标题
	public String android_pic;	//焦点模块-图片pic地址
}
