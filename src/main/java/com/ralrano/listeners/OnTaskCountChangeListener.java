/*
 * Callback interface that delivers one int count to onTaskCountChanged.
 */
package com.ralrano.listeners;

/**
 * 
 * 任务数量改变后的回调
 * 
 */
public interface OnTaskCountChangeListener {
	public void onTaskCountChanged(int count);
}
