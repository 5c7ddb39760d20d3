package galnotec.core.pdf;

import java.io.Serializable;
import java.util.List;

/**
 * A .gkp document: JSON {"gkp":{"pre":"http://host/dir","detail":[{"fn":"p1.jpg"}, ...]}}.
 * Page i is downloaded from pre + "/" + detail[i].fn; the page count is the size of detail.
 * Passed between screens as an intent extra, so every part is serializable.
 */
public class PDFGkp implements Serializable {

	/**
	 * Fixed, so an extra serialized by one build still reads back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -6217408339284416823L;
	private Gkp gkp;

	public Gkp getGkp() {
		return gkp;
	}

	public static class Gkp implements Serializable {

		private static final long serialVersionUID = 3389226117702573841L;
		/** Base URL of the page files */
		private String pre;
		/** Page files, in reading order */
		private List<PdfUrl> detail;

		public String getPre() {
			return pre;
		}

		/**
		 * Null until filled; its size is the page count.
		 */
		public List<PdfUrl> getDetail() {
			return detail;
		}
	}

	public static class PdfUrl implements Serializable {

		private static final long serialVersionUID = -1735064512394875201L;
		/** File name of the page under pre */
		private String fn;

		public String getFn() {
			return fn;
		}
	}
}
