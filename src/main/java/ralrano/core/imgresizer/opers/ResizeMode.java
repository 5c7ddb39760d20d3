package ralrano.core.imgresizer.opers;

/**
 * This enum class dictates how the source image is resized.
 */
public enum ResizeMode {
	/**
	 * Only the constants are defined here; how each mode behaves is decided by the code that reads
	 * it.
	 */
	AUTOMATIC, FIT_TO_WIDTH, FIT_TO_HEIGHT, FIT_EXACT
}
