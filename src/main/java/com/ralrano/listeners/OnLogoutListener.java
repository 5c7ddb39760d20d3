/*
 * Callback interface whose one method, onLogout, takes no arguments.
 */
package com.ralrano.listeners;

public interface OnLogoutListener {

	public void onLogout();

}
