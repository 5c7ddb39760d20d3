/*
 * Renders learning records from a JSON array as a timeline; each row shows a date, an icon and a
 * title built from labels read once in the constructor. The record's "type" picks the row's look.
 * Its "status" picks overdue wording when it is 4 and completed wording otherwise. While binding,
 * getView also posts a character of the row's date to the handler given at construction. Each
 * row's tap listener opens a course detail or test result screen for records that are not overdue.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.gikoomlp.phone.CourseDetailActivity;
import com.android.gikoomlp.phone.TestResultActivity;
import com.androidquery.AQuery;

import ralrano.core.R;
import ralrano.core.utils.Trace;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 时间线
 *
 */
public class TimeLineAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private JSONArray records;
    private Context context;
    private String credit;
    private String completeCourse;
    private String overdueCourse;
    private String completeExam;
    private String overdueExam;
    private String completeTask;
    private String overdueTask;
    /**
     * Gets a what=1 message with arg1 and arg2 set to -1 and a one-character string each time a
     * row is bound.
     */
    private Handler handler;

    /**
     * Labels come from the core library's R, while the layout, ids and drawables in getView come
     * from the app's R, so both resource sets must define them.
     */
    public TimeLineAdapter(Context context, JSONArray records, Handler handler) {
        this.inflater = LayoutInflater.from(context);
        this.credit = context.getResources().getString(R.string.learn_record_credit);
        this.completeCourse = context.getResources().getString(R.string.learn_record_complete_course);
        this.overdueCourse = context.getResources().getString(R.string.learn_record_overdue_course);
        this.completeExam = context.getResources().getString(R.string.learn_record_complete_exam);
        this.overdueExam = context.getResources().getString(R.string.learn_record_overdue_exam);
        this.completeTask = context.getResources().getString(R.string.learn_record_complete_task);
        this.overdueTask = context.getResources().getString(R.string.learn_record_overdue_task);

        this.records = records;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject gives null for an index outside the array or an element that is not an
        // object.
        return records.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each element must be a JSON object whose "time" has at least ten characters, because the
        // code below uses it and slices it without checks.
        final JSONObject object = records.optJSONObject(position);
        MyViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = inflater.inflate(com.galnotec.phone.xmz.R.layout.time_line_adapter, null);
            viewHolder.timeLineDate = (TextView) convertView.findViewById(com.galnotec.phone.xmz.R.id.time_line_date);
            viewHolder.date = (TextView) convertView.findViewById(com.galnotec.phone.xmz.R.id.date);
            viewHolder.timeLineIcon = (ImageView) convertView.findViewById(com.galnotec.phone.xmz.R.id.time_line_icon);
            viewHolder.coursePic = (ImageView) convertView.findViewById(com.galnotec.phone.xmz.R.id.course_pics);
            viewHolder.itemTitle = (TextView) convertView.findViewById(com.galnotec.phone.xmz.R.id.item_title);
            viewHolder.credit = (TextView) convertView.findViewById(com.galnotec.phone.xmz.R.id.credit);
            viewHolder.rl1 = convertView.findViewById(com.galnotec.phone.xmz.R.id.rl1);
            viewHolder.right_rl = convertView.findViewById(com.galnotec.phone.xmz.R.id.right_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        // Only "course", "exam" and "plan" set the views. Any other type leaves the title, icon
        // and visibilities the recycled row had before. Course rows show the cover and credit: a
        // credit of 3 shows the credit label followed by 3, and a missing credit shows 0.
        String type = object.optString("type");
        if ("course".equals(type)) {
            viewHolder.credit.setVisibility(View.VISIBLE);
            viewHolder.rl1.setVisibility(View.VISIBLE);
            String url = object.optString("big_cover");
            // AQuery loads the cover into this row's image view; the two true flags turn on its
            // memory and file caches.
            new AQuery(viewHolder.coursePic).image(url, true, true);
            int status = object.optInt("status");
            if (4 == status) {
                viewHolder.itemTitle.setText(overdueCourse + ":" + object.optString("name"));
            } else {
                viewHolder.itemTitle.setText(completeCourse + ":" + object.optString("name"));
            }
            viewHolder.credit.setText(credit + object.optInt("credit"));
            viewHolder.timeLineIcon.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.task_course_buble);
        } else if ("exam".equals(type)) {
            // Hiding rl1 and the credit here matters because a recycled course row left them
            // visible.
            viewHolder.credit.setVisibility(View.GONE);
            viewHolder.rl1.setVisibility(View.GONE);
            int status = object.optInt("status");
            if (4 == status) {
                viewHolder.itemTitle.setText(overdueExam + ":" + object.optString("name"));
            } else {
                viewHolder.itemTitle.setText(completeExam + ":" + object.optString("name"));
            }
            viewHolder.timeLineIcon.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.task_test_buble);
        } else if ("plan".equals(type)) {
            viewHolder.credit.setVisibility(View.GONE);
            viewHolder.rl1.setVisibility(View.GONE);
            int status = object.optInt("status");
            if (4 == status) {
                viewHolder.itemTitle.setText(overdueTask + ":" + object.optString("name"));
            } else {
                viewHolder.itemTitle.setText(completeTask + ":" + object.optString("name"));
            }
            viewHolder.timeLineIcon.setBackgroundResource(com.galnotec.phone.xmz.R.drawable.time_line_research);
        }

        // A new listener is set on every bind so it captures this position's record, replacing the
        // one from the row's earlier use.
        viewHolder.right_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("tbp", "click item");
                String type = object.optString("type");
                Trace.i("点击item的信息：" + object);
                // Only a course whose status is not 4 opens the detail screen. It passes the
                // record's "user_task" as course_id, marks from_record, and adds cover,
                // description and name. Overdue courses and plan rows do nothing on tap.
                if ("course".equals(type)) {
                    int status = object.optInt("status");
                    if (4 == status) {

                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, CourseDetailActivity.class);
                        String url = object.optString("big_cover");
                        String description = object.optString("description");
                        String name = object.optString("name");
                        bundle.putString("course_id", object.optString("user_task"));
                        bundle.putBoolean("from_record", true);
                        bundle.putString("big_cover", url);
                        bundle.putString("description", description);
                        bundle.putString("course_name", name);
                        intent.putExtras(bundle);
                        context.startActivity(intent);

                    }

                }

                // An exam that is not overdue opens the result screen with an empty bundle, so
                // that screen gets no record data from here.
                if ("exam".equals(type)) {
                    int status = object.optInt("status");
                    if (4 == status) {

                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(context, TestResultActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }

            }
        });

        viewHolder.timeLineDate.setVisibility(View.VISIBLE);
        // Takes characters 5 to 9 of "time"; for a value laid out as year-month-day with dashes,
        // this is the month-day part.
        String daString = object.optString("time").substring(5, 10);
        viewHolder.timeLineDate.setText(daString);

        // Reports the month digit of the date to the handler
        String firstDate = "";
        // At position 0, firstDate equals currentDate, so the second send is skipped. At any other
        // position, firstDate stays empty while currentDate has one character, so the send always
        // happens. Each bind therefore posts exactly one message, again whenever a row is rebound
        // during scrolling. The character taken is the second, so months 01 and 11 both report
        // "1".
        if (position == 0) {
            firstDate = daString.substring(1, 2);
            handler.obtainMessage(1, -1, -1, firstDate).sendToTarget();
        }
        String currentDate = daString.substring(1, 2);
        if (!currentDate.equals(firstDate))
            handler.obtainMessage(1, -1, -1, currentDate).sendToTarget();

        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter; it caches the row's views found
     * once at inflation.
     */
    static class MyViewHolder {
        TextView timeLineDate;
        TextView date;
        ImageView timeLineIcon;
        ImageView coursePic;
        TextView itemTitle;
        TextView credit;
        View rl1;
        View right_rl;

    }

}
