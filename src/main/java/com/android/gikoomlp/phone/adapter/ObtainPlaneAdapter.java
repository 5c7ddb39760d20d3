/*
 * Shows replies as rows with a display name, a creation-time prefix and the reply content, reusing
 * inflated rows through a tagged ViewHolder. The display name falls back from real name to account
 * name to "#".
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.galnotec.phone.entity.AirPlaneGetReplyEntity;
import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;

import java.util.List;

/**
 * 已回复
 *
 */
public class ObtainPlaneAdapter extends ArrayAdapter<AirPlaneGetReplyEntity.ReplyResults> {

	private Context context;

	public ObtainPlaneAdapter(Context context, List<AirPlaneGetReplyEntity.ReplyResults> list) {
		super(context, 0, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item comes from the list passed to the ArrayAdapter constructor.
		AirPlaneGetReplyEntity.ReplyResults rslt = this.getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.airplane_obtain_item, null);
			holder = new ViewHolder();
			holder.replyAccountName = (TextView) convertView
					.findViewById(R.id.airplane_reply_accountname);
			holder.replyCreateTime = (TextView) convertView
					.findViewById(R.id.airplane_reply_createtime);
			holder.replyContent = (TextView) convertView
					.findViewById(R.id.airplane_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getUser_info() must not return null for any reply, or these calls throw.
		String realname = rslt.getUser_info().getReal_name();
		String accountname = rslt.getUser_info().getAccount_name();
		// The literal text "null" counts as missing, just like an empty name. For example, a real
		// name of "null" with account name "abc" shows "abc". If both are "null" or empty, the row
		// shows "#".
		if (GeneralTools.isEmpty(realname)||"null".equals(realname)) {
			realname = accountname;
		}
		if (GeneralTools.isEmpty(realname)||"null".equals(realname)) {
			realname="#";
		}
		holder.replyAccountName.setText(realname);
		String time = rslt.getCreate_time();
		// Shows the first eleven characters of the creation time. A time string shorter than
		// eleven characters makes substring throw.
		holder.replyCreateTime.setText(time.substring(0, 11));

		holder.replyContent.setText(rslt.getContent());

		return convertView;
	}

	public class ViewHolder {
		private TextView replyAccountName;
		private TextView replyCreateTime;
		private TextView replyContent;
	}

}
