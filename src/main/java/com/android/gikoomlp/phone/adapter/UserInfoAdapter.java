/*
 * Shows a fixed seven-row profile list by position: avatar, account, password, real name, email,
 * phone and organization. Text comes from the JSON object passed in. The avatar instead uses the
 * stored icon URL or setUserHead's value, and otherwise falls back to a lettered default made from
 * the stored real or account name. Because rows are recycled, each position branch resets the
 * visibility and color of the views it uses instead of relying on layout defaults.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.GeneralTools;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.Preferences;
import com.ralrano.oem.AppConfig;

import org.json.JSONObject;

public class UserInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private JSONObject rank;
    /**
     * setLocation builds this as province, a full-width comma, then city; e.g. city "A" and
     * province "B" give "B，A".
     */
    private String location = "";
    /**
     * Starts from the stored "icon" preference and can be replaced by setUserHead. An empty value
     * selects the lettered default avatar.
     */
    private String userHead = "";

    public UserInfoAdapter(Context context, JSONObject rank) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.rank = rank;
        userHead = Preferences.getString("icon", "");
    }

    /**
     * Only stores the value; row 0 shows it the next time it is bound, such as after
     * notifyDataSetChanged.
     */
    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public void setLocation(String city, String pronvice) {
        this.location = pronvice + "，" + city;
    }

    @Override
    public int getCount() {
        // The count is constant because the rows are fixed by position, not by the contents of
        // rank.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing item objects, so callers must act on the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(R.layout.user_info_item, null);
            viewHolder.textHead = (TextView) convertView.findViewById(R.id.text_head);
            viewHolder.textContent = (TextView) convertView.findViewById(R.id.text_content);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.arrow_right);
            viewHolder.imageContent = (ImageView) convertView.findViewById(R.id.image_content);
            viewHolder.imageDefaultContent = (TextView) convertView.findViewById(R.id.image_default_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // INVISIBLE keeps the text's space in the layout while the avatar shows, unlike GONE.
            viewHolder.textContent.setVisibility(View.INVISIBLE);
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.textHead.setTextColor(Color.BLACK);
            // With a stored URL, the image view loads it and shows the default icon while loading,
            // for an empty URL and on failure. Without one, the text avatar uses the real name,
            // then the account name, then "#" when both are empty.
            if (!GeneralTools.isEmpty(userHead)) {
                viewHolder.imageContent.setVisibility(View.VISIBLE);
                viewHolder.imageDefaultContent.setVisibility(View.GONE);
                MPSImageLoader.showHttpImage(userHead, viewHolder.imageContent, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
            } else {
                viewHolder.imageContent.setVisibility(View.GONE);
                viewHolder.imageDefaultContent.setVisibility(View.VISIBLE);
                String name = Preferences.getString("real_name","");
                String accountName = Preferences.getString("account_name","");
                if(GeneralTools.isEmpty(name)){
                    name = accountName;
                }
                if(GeneralTools.isEmpty(name)){
                    name = "#";
                }
                // The last argument is false only when the running package equals YIXIN_PACKAGE.
                if(AppConfig.YIXIN_PACKAGE.equals(AppConfig.getPackage()))
                    GeneralTools.showDefaultHeader(viewHolder.imageDefaultContent,name, false);
                else
                    GeneralTools.showDefaultHeader(viewHolder.imageDefaultContent,name, true);
            }
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_user_head);
        } else if (position == 1) {
            // Account and organization rows are gray with no arrow. Password, email and phone rows
            // show an arrow, and the real name row is black without one.
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_account);
            viewHolder.textHead.setTextColor(Color.GRAY);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.GRAY);
            viewHolder.textContent.setText(rank.optString("account_name"));
        } else if (position == 2) {
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_pwd);
            viewHolder.textHead.setTextColor(Color.BLACK);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.BLACK);
            // The password row shows only its label; the content is cleared so a recycled row
            // shows no earlier text.
            viewHolder.textContent.setText("");
        } else if (position == 3) {
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_name);
            viewHolder.textHead.setTextColor(Color.BLACK);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.BLACK);
            viewHolder.textContent.setText(rank.optString("real_name"));
        } else if (position == 4) {
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_email);
            viewHolder.textHead.setTextColor(Color.BLACK);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.BLACK);
            // optString gives "" for a missing key and the text "null" for a JSON null. The check
            // keeps that word off screen, and trimming first also catches it with spaces around
            // it.
            String email = rank.optString("email").trim();
            if (email != null && !email.equals("null")) {
                viewHolder.textContent.setText(email);
            } else {
                viewHolder.textContent.setText("");
            }
        } else if (position == 5) {
            viewHolder.arrow.setVisibility(View.VISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_phone);
            viewHolder.textHead.setTextColor(Color.BLACK);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.BLACK);
            String phone = rank.optString("phone").trim();
            if (phone != null && !phone.equals("null")) {
                viewHolder.textContent.setText(phone);
            } else {
                viewHolder.textContent.setText("");
            }
        } else if (position == 6) {
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            viewHolder.textHead.setText(ralrano.core.R.string.edit_user_org);
            viewHolder.textHead.setTextColor(Color.GRAY);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.GRAY);
            viewHolder.textContent.setText(rank.optString("organization"));
        } else if (position == 7) {
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            viewHolder.textHead.setTextColor(Color.GRAY);
            viewHolder.imageContent.setVisibility(View.GONE);
            viewHolder.imageDefaultContent.setVisibility(View.GONE);
            viewHolder.textContent.setVisibility(View.VISIBLE);
            viewHolder.textContent.setTextColor(Color.GRAY);
        } else if (position == 8) {
            viewHolder.arrow.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the five views found once per inflated row and kept in its tag.
     */
    class MyViewHolder {
        TextView textHead;
        TextView textContent;
        ImageView arrow;
        ImageView imageContent;
        TextView imageDefaultContent;
    }

}
