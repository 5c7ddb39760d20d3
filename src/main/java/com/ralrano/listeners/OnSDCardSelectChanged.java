/*
 * Callback that carries a group id, a list of unchecked integers and SD card child beans.
 */
package com.ralrano.listeners;

import com.ralrano.entities.SDCardChildBean;

import java.util.List;

/**
 * SDCard 展开菜单选择后
 * 
 */
public interface OnSDCardSelectChanged {

	public void onSelectChanged(String groupId, List<Integer> uncheckedList, final List<SDCardChildBean> sdCardChildList);

}
