/*
 * Converts HTML to plain text with the platform Html parser and returns an empty string for null
 * input.
 */
package ralrano.core.utils;

import android.text.Html;

public class CoreUtils {

	/**
	 * 把html内容转成纯文本(去掉标签, 解码实体), null返回空串
	 */
	public static String convertHtmlToText(String html) {
		if (html == null) {
			return "";
		}
		// fromHtml把段落变成换行和U+FFFC(图片), 去掉图片占位后再去首尾空白
		String text = Html.fromHtml(html).toString();
		return text.replace("\uFFFC", "").trim();
	}
}
