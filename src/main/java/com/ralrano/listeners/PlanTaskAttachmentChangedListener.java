/*
 * Callback interface passing a plan task's new attachment and cover URLs.
 */
package com.ralrano.listeners;

/**
 * 计划任务附件改变后的回调，收到附件地址和封面地址
 */
public interface PlanTaskAttachmentChangedListener {

	public void onAttachmentChanged(String resUrl, String big_cover);

}
