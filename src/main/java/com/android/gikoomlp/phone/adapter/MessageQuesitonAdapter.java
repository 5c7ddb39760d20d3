/*
 * Lists message entries for the question view, with rows built exactly like the other message
 * lists. Each row shows the plane_info content, the first 10 characters of the creation time, an
 * unread dot and a reply count formatted from a string resource. Views are inflated from
 * my_message_item once and reused through MyViewHolder tags. The adapter keeps the caller's list
 * reference, so counts track that list directly.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.MyMessageEntity;
import com.galnotec.phone.xmz.R;

import ralrano.core.utils.Trace;

import java.util.List;

public class MessageQuesitonAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MyMessageEntity.Results> listData;

	public MessageQuesitonAdapter(Context context, List<MyMessageEntity.Results> data) {
		this.context = context;
		this.inflater  = LayoutInflater.from(context);
		this.listData = data;
	}


	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Text fields come from plane_info, and the unread number from the outer Results entry.
		MyMessageEntity.PlaneInfos itemInfo = listData.get(position).getPlane_info();
		MyMessageEntity.Results result = listData.get(position);
		MyViewHolder holder;
		if (convertView == null) {
			holder = new MyViewHolder();
			//加载布局文件
			convertView = inflater.inflate(R.layout.my_message_item, null);
			//给item中的控件赋值
			holder.description = (TextView) convertView.findViewById(R.id.box_description); //消息
			holder.time = (TextView) convertView.findViewById(R.id.box_time); //时间
			holder.new_reply = (TextView) convertView.findViewById(R.id.new_reply); //新消息数
			holder.new_dot = (ImageView) convertView.findViewById(R.id.new_dot); //红点
			
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		
		// An empty value here or for the time below keeps the text a recycled row already showed.
		String description = itemInfo.getContent();
		String time = itemInfo.getCreate_time();
		int new_reply = result.getNew_message_num();
		Trace.e(new_reply+"");
		//给view设置数据
		if(!TextUtils.isEmpty(description)){
			holder.description.setText(description);
		}
		if(!TextUtils.isEmpty(time)){
			// Takes the date prefix, e.g. YYYY-MM-DD hh:mm gives YYYY-MM-DD; any non-empty time
			// needs at least 10 characters.
			holder.time.setText(time.substring(0, 10));
		}
		// The dot appears only for a positive count; zero or negative hides it while keeping its
		// space.
		if(new_reply > 0){
			holder.new_dot.setVisibility(View.VISIBLE);
		}else{
			holder.new_dot.setVisibility(View.INVISIBLE);
		}
		
		// Formats the count through the reply-count string resource; for example, 5 fills its
		// placeholder with 5.
		holder.new_reply.setText(context.getString(ralrano.core.R.string.zhiliao_reply_count, new_reply));
		
		
		return convertView;
	}
	
	/**
	 * Caches the four row views per inflated layout.
	 */
	class MyViewHolder{
		TextView description;
		TextView time;
		TextView new_reply;
		ImageView new_dot;
	}
}
