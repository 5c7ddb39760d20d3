/*
 * Callback interface; implementers receive a file string through changerHead.
 */
package com.ralrano.listeners;

public interface OnChangeHeadListener {

	public void changerHead(String file);

}
