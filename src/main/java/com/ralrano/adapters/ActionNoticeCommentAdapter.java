/*
 * Binds a list of comment JSON objects to rows showing the author's icon or a default header, the
 * display name, a formatted time and the comment text. getView reuses rows through a ViewHolder
 * tag and reads user_info, create_time and comment from each item. Subclasses can pass their own
 * layout, which must carry the same view ids, and can override showComment to change how the text
 * is rendered.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;

import org.json.JSONObject;

import java.util.List;

/**
 * 活动通知的评论列表：头像、姓名、时间、评论
 */
public class ActionNoticeCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<JSONObject> mDatas;
	private int mLayoutId;

	public ActionNoticeCommentAdapter(Context context, List<JSONObject> datas) {
		this(context, datas, R.layout.act_notice_comment_items);
	}

	/** 同样字段的其它评论列表, 布局中的 id 相同 */
	protected ActionNoticeCommentAdapter(Context context, List<JSONObject> datas, int layoutId) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
		mLayoutId = layoutId;
	}

	/** 评论的显示文字 */
	protected CharSequence showComment(String comment) {
		return comment;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated. Recycled rows get their holder
		// back from the tag, so every field must be reset on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(mLayoutId, null);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.act_notice_usericon);
			holder.userIconDefault = (TextView) convertView.findViewById(R.id.act_notice_usericon2);
			holder.userName = (TextView) convertView.findViewById(R.id.act_notice_username);
			holder.createTime = (TextView) convertView.findViewById(R.id.act_notice_createtime);
			holder.comment = (TextView) convertView.findViewById(R.id.act_notice_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject obj = getItem(position);
		JSONObject userInfo = obj.optJSONObject("user_info");
		// A missing or non-object user_info becomes an empty object, so the optString calls below
		// return empty strings instead of failing.
		if (userInfo == null) {
			userInfo = new JSONObject();
		}
		// 没有姓名时显示账号
		String name = userInfo.optString("real_name");
		// The check for the text "null" covers a JSON null value, which optString turns into that
		// string. In that case the account_name is shown instead.
		if (GeneralTools.isEmpty(name) || "null".equals(name)) {
			name = userInfo.optString("account_name");
		}
		holder.userName.setText(name);
		String icon = userInfo.optString("icon");
		// With no usable icon URL, the image is hidden and a generated header is shown from the
		// name, or from "#" when the name is empty.
		if (!GeneralTools.isEmpty(icon) && !"null".equals(icon)) {
			holder.userIcon.setVisibility(View.VISIBLE);
			holder.userIconDefault.setVisibility(View.GONE);
			MPSImageLoader.showHttpImage(icon, holder.userIcon, R.drawable.user_default_icon,
					R.drawable.user_default_icon, R.drawable.user_default_icon);
		} else {
			holder.userIcon.setVisibility(View.GONE);
			holder.userIconDefault.setVisibility(View.VISIBLE);
			GeneralTools.showDefaultHeader(holder.userIconDefault, GeneralTools.isEmpty(name) ? "#" : name, true);
		}
		holder.createTime.setText(GeneralTools.formatDate(obj.optString("create_time")));
		holder.comment.setText(showComment(obj.optString("comment")));
		return convertView;
	}

	static class ViewHolder {
		ImageView userIcon;
		TextView userIconDefault;
		TextView userName;
		TextView createTime;
		TextView comment;
	}
}
