// Stand-in for the PDF reader's PDFConfig: which way the reader last slid between sections.
package org.ebookdroid.ui.viewer;

public class PDFConfig {

	/** 切换上一节/下一节的方向 */
	public enum Direct {
		None, ToPrevious, ToNext
	}

	/** 最近一次切换章节的方向, 打开新文档时据此决定停在第一页还是最后一页 */
	public static Direct currentSlideMode = Direct.None;
}
