/*
 * Callback interface passing a plan task's changed data as a JSON array.
 */
package com.ralrano.listeners;

import org.json.JSONArray;

/**
 * 计划任务数据改变后的回调，收到新的数据列表
 */
public interface PlanTaskDataChangeListener {

	public void onPlanTaskDataChanged(JSONArray jsonArr);

}
