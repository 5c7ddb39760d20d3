// Stand-in for the PDF reader's PageIndex: a page's index in the document and in the view,
// written "[doc:view]"; NONE ("[-1:-1]") is no page.
package org.ebookdroid.core;

public class PageIndex {

	public static final PageIndex NONE = new PageIndex(-1, -1);

	private final int docIndex;
	private final int viewIndex;

	public PageIndex(int docIndex, int viewIndex) {
		this.docIndex = docIndex;
		this.viewIndex = viewIndex;
	}

	public int getDocIndex() {
		return docIndex;
	}

	@Override
	public String toString() {
		return "[" + docIndex + ":" + viewIndex + "]";
	}
}
