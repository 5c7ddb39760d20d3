/*
 * Lists extra profile attributes from a JSON array, one row per element, reusing the main profile
 * list's row layout. Each element gives a label in "attribute" and a value in "content". Rows are
 * display-only, with the arrow hidden and the image removed.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoFootAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private JSONArray array;

    public UserInfoFootAdapter(Context context, JSONArray array) {
        this.array = array;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw element, which can be any JSON value, or null past the end.
        return array.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each element must be an object, and for the gender attribute its "content" must be an
        // array, or the lookups below fail.
        JSONObject jsonObject = array.optJSONObject(position);
        MyViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.user_info_item, null);
            viewHolder.textHead = (TextView) convertView.findViewById(R.id.text_head);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.text_content);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow_right);
            viewHolder.imageContent = (ImageView) convertView.findViewById(R.id.image_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        // The gender attribute keeps its value as an array, so only the first entry shows; e.g.
        // content ["x","y"] shows "x". Other attributes show "content" as text, or "" when it is
        // missing.
        if ("性别".equals(jsonObject.optString("attribute"))) {
            viewHolder.textContent.setText(jsonObject.optJSONArray("content").optString(0));
        } else {
            viewHolder.textContent.setText(jsonObject.optString("content"));
        }
        viewHolder.textHead.setText(jsonObject.optString("attribute"));
        // Set on every bind so recycled rows always look the same.
        viewHolder.arrow.setVisibility(View.INVISIBLE);
        viewHolder.imageContent.setVisibility(View.GONE);
        return convertView;
    }

    class MyViewHolder {
        TextView textHead;
        TextView textContent;
        ImageView arrow;
        ImageView imageContent;
    }

}
