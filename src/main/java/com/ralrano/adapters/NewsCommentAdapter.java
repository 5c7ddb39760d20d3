/*
 * Reuses the comment row binding of ActionNoticeCommentAdapter with a news layout that has the
 * same ids, rendering each comment through FaceConversionUtil's expression conversion.
 */
package com.ralrano.adapters;

import android.content.Context;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.FaceConversionUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 资讯评论列表：头像、姓名、时间、评论（评论中的表情文字显示为图片）
 */
public class NewsCommentAdapter extends ActionNoticeCommentAdapter {

	private Context mContext;

	public NewsCommentAdapter(Context context, List<JSONObject> datas) {
		super(context, datas, R.layout.news_comment_items);
		mContext = context;
	}

	@Override
	protected CharSequence showComment(String comment) {
		// Passes the context kept at construction to the conversion.
		return FaceConversionUtil.getInstace().getExpressionString(mContext, comment);
	}
}
