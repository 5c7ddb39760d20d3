package com.ralrano.listeners;

/**
 * 请求刷新计划任务数据的回调；isAll 为 true 时刷新全部任务，否则只刷新当前任务详情
 */
public interface PlanTaskRefreshListener {

	/**
	 * true asks for all tasks, false only for the open task's details.
	 */
	public void onRefresh(boolean isAll);

}
