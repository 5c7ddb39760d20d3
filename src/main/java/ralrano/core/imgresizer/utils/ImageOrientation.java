package ralrano.core.imgresizer.utils;

/**
 * This is a helper class to determine if an image is in landscape mode or
 * portrait mode.
 */
public enum ImageOrientation {
	PORTRAIT, LANDSCAPE;
	
	/**
	 * Determines the orientation of an image based on its width and height.
	 * 
	 * @param width
	 *            The width of the image in pixels
	 * @param height
	 *            The height of the image in pixels
	 * @return The orientation of the image
	 */
	static public ImageOrientation getOrientation(int width, int height) {
		// A square image (width == height) counts as LANDSCAPE. For example, 800x800 gives
		// LANDSCAPE and 600x800 gives PORTRAIT.
		return width >= height ? LANDSCAPE : PORTRAIT;
	}
}
