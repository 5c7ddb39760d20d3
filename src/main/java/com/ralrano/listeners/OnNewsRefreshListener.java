/*
 * Callback interface whose one method triggers a news list refresh.
 */
package com.ralrano.listeners;

/**
 * 资讯列表需要刷新时的回调
 */
public interface OnNewsRefreshListener {

	public void onNewsRefresh();

}
