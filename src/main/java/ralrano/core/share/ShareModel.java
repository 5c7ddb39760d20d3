/*
 * Serializable holder for share content: link, title, image, description and a PDF flag, each
 * written through a setter.
 */
package ralrano.core.share;

import java.io.Serializable;

/**
 * 分享内容: 链接、标题、图片、描述, 以及是否为PDF文档(1是, 0否)。
 * 随Intent和PDFParams传递, 所以必须可序列化。
 */
public class ShareModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 4093812270151462317L;
	private String url;
	private String title;
	private String pic;
	private String description;
	private int isPdf;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsPdf(int isPdf) {
		this.isPdf = isPdf;
	}
}
