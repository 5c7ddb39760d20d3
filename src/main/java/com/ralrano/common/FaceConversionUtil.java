/*
 * Replaces bracketed face codes such as [xx] in text with image spans. The lookup table maps each
 * code to a drawable name; it is read from the "emoji" asset into the instance returned by
 * getInstace. getExpressionString loads the table on first use, then scans the text with
 * FACE_PATTERN. Each match whose code is in the table, and whose drawable name resolves to a
 * resource, has its characters covered by an ImageSpan.
 */
package com.ralrano.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: 把文字中的 [xx] 换成对应的表情图片.
 * 表情表在 assets/emoji 中, 每行 "drawable名,[文字]"
 */
public class FaceConversionUtil {

	/**
	 * Matches one bracket pair with no bracket inside, so "[[a]]" yields "[a]" and "[]" yields
	 * nothing.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil sInstance;

	/** 表情文字 -> drawable 名 */
	private final Map<String, String> mFaceMap = new LinkedHashMap<String, String>();

	public static synchronized FaceConversionUtil getInstace() {
		if (sInstance == null) {
			sInstance = new FaceConversionUtil();
		}
		return sInstance;
	}

	/**
	 * 读取表情表
	 */
	public synchronized void getFileText(Context context) {
		// The table loads only once; if reading failed or no line was valid, the map stays empty
		// and the next call reads the file again.
		if (!mFaceMap.isEmpty()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Splits at the first comma only, so "face_01,[smile]" gives key "[smile]" and
				// value "face_01"; a later line with the same key replaces the earlier one.
				String[] parts = line.trim().split(",", 2);
				if (parts.length == 2) {
					mFaceMap.put(parts[1], parts[0]);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把文字中认识的表情文字换成图片, 不认识的保持原样
	 */
	public SpannableString getExpressionString(Context context, String text) {
		getFileText(context);
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = FACE_PATTERN.matcher(text);
		while (matcher.find()) {
			String name = mFaceMap.get(matcher.group());
			// getIdentifier returns 0 for an unknown name, so both an unlisted code and a missing
			// drawable leave the matched text as it is.
			int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				// ImageSpan draws with the drawable's bounds, which are empty until set here to
				// its natural size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
