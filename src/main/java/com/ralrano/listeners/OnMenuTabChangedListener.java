/*
 * Callback interface that passes a fragment tag string to changeMenuTab.
 */
package com.ralrano.listeners;

public interface OnMenuTabChangedListener {

	public void changeMenuTab(String fragmentTag);

}
