/*
 * Turns Chinese names into sort keys and index letters. Each character is encoded as GB2312,
 * gbCode reads its two-byte code, and letterOf places that code among the codes of the
 * BOUNDARY_CHARS. The boundary table is built once and cached in sBoundaries.
 */
package ralrano.core.utils;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母。GB2312一级汉字(0xB0A1-0xD7F9)按拼音排列,
 * 所以用每个声母的第一个汉字作边界即可查出首字母; 二级汉字按部首排列, 查不出, 归为"#"。
 */
public class PinYin {

	private static final Charset GB2312 = Charset.forName("GB2312");
	/** 各首字母在GB2312中的第一个汉字, 与LETTERS一一对应(无I、U、V) */
	private static final String BOUNDARY_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	/** 一级汉字之后的第一个编码 */
	private static final int LEVEL1_END = 0xD7FA;
	private static int[] sBoundaries;

	/**
	 * 姓名的拼音排序串: 每个汉字写成首字母加它的GB2312编码(同一首字母内保持拼音顺序),
	 * 字母和数字原样大写, 其它字符忽略。
	 */
	public static String getPinYin(String name) {
		StringBuilder sb = new StringBuilder();
		if (name == null) {
			return "";
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// ASCII letters and digits are kept in upper case and other ASCII is dropped;
			// non-ASCII characters with no level-1 initial are appended unchanged.
			if (c < 0x80) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(Character.toUpperCase(c));
				}
				continue;
			}
			int code = gbCode(c);
			char letter = letterOf(code);
			if (letter != 0) {
				// The code is at least 0xB0A1 here, so toHexString always gives four lowercase
				// digits, and keys under one letter sort by code, e.g. "b0a1" before "b0a2".
				sb.append(letter).append(Integer.toHexString(code));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 姓名第一个字的首字母(大写), 不是字母或查不出时为"#"
	 */
	public static String getFirstSpell(String name) {
		if (name == null) {
			return "#";
		}
		name = name.trim();
		if (name.length() == 0) {
			return "#";
		}
		char c = name.charAt(0);
		if (c < 0x80) {
			// Only ASCII letters count here, so a leading digit gives "#", unlike getPinYin, which
			// keeps digits.
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				return String.valueOf(Character.toUpperCase(c));
			}
			return "#";
		}
		char letter = letterOf(gbCode(c));
		return letter != 0 ? String.valueOf(letter) : "#";
	}

	/** 汉字的GB2312双字节编码, 不在GB2312中的返回0 */
	private static int gbCode(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		// Anything that does not encode to exactly two bytes gives 0, which is below bounds[0] and
		// so maps to no letter.
		if (bytes.length != 2) {
			return 0;
		}
		return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
	}

	/** 编码所在的首字母区间, 不在一级汉字内返回0 */
	private static char letterOf(int code) {
		int[] bounds = boundaries();
		// Rejects codes below the first boundary or at LEVEL1_END and above, which covers 0 from
		// gbCode and every level-2 character.
		if (code < bounds[0] || code >= LEVEL1_END) {
			return 0;
		}
		// Walks from the highest boundary down and takes the first one at or below the code, so
		// bounds must ascend; a code equal to bounds[2], or between it and bounds[3], yields
		// LETTERS.charAt(2), 'C'.
		for (int i = bounds.length - 1; i >= 0; i--) {
			if (code >= bounds[i]) {
				return LETTERS.charAt(i);
			}
		}
		return 0;
	}

	/**
	 * Synchronized, so concurrent first calls build the table only once and every caller gets the
	 * finished array.
	 */
	private static synchronized int[] boundaries() {
		if (sBoundaries == null) {
			int[] bounds = new int[BOUNDARY_CHARS.length()];
			for (int i = 0; i < bounds.length; i++) {
				bounds[i] = gbCode(BOUNDARY_CHARS.charAt(i));
			}
			sBoundaries = bounds;
		}
		return sBoundaries;
	}
}
