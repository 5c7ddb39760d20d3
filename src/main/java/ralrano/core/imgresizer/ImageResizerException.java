/*
 * Checked exception for image resizing failures, with or without a detail message.
 */
package ralrano.core.imgresizer;

public class ImageResizerException extends Exception {
	private static final long serialVersionUID = 1262011614025164641L;
	
	public ImageResizerException(String detailMessage) {
		super(detailMessage);
	}
	
	public ImageResizerException() {
		super();
	}
	
}
