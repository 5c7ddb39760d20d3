// Stand-in for the PDF reader's Application base: the app's Application extends it, and the main
// screen tells it when it closes.
package org.ebookdroid;

import android.app.Application;

import org.ebookdroid.ui.viewer.PDFConfig;

public class EBookDroidApp extends Application {

	/**
	 * @param finishing true when the app itself is closing: the reader forgets the last section
	 *            slide, so the next document opens without a direction
	 */
	public static void onActivityClose(boolean finishing) {
		if (finishing) {
			PDFConfig.currentSlideMode = PDFConfig.Direct.None;
		}
	}
}
