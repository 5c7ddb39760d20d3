package ralrano.core.imgresizer.opers;

/**
 * This class is an enum class to describe the rotation in degrees of an image
 * in an operation.
 */
public enum ImageRotation {
	/**
	 * FLIP_HORIZONTAL and FLIP_VERTICAL are mirror operations, not rotations, so inDegrees returns
	 * 0 for them.
	 */
	CW_90, CW_180, CW_270, FLIP_HORIZONTAL, FLIP_VERTICAL;
	
	/**
	 * Gets the angle of the rotation in degrees
	 * 
	 * @param type
	 *            The enum type
	 * @return The angle in degrees
	 */
	static public int inDegrees(ImageRotation type) {
		// Anything that is not a clockwise quarter-turn, including a flip, maps to 0. Null also
		// gives 0 because == comparisons never dereference.
		return type == CW_90 ? 90 : type == CW_180 ? 180 : type == CW_270 ? 270 : 0;
	}
}
