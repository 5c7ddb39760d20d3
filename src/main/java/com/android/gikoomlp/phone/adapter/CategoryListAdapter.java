/*
 * Shows a list of category names and marks each row with an indicator image when that category has
 * child entries. The adapter keeps the list it was given and reads it directly in getCount,
 * getItem and getView, so changes to that list appear after the list view refreshes. getView
 * reuses rows through a holder in the view tag and sets the indicator's visibility on each bind of
 * a non-null entry.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.galnotec.phone.entity.CategoryEntity;
import com.galnotec.phone.xmz.R;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

    private List<CategoryEntity.Result> mListData;

    private LayoutInflater mInflater;

    public CategoryListAdapter(Context context, List<CategoryEntity.Result> list) {
        mListData = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows and getView is not called.
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Log.v("sample", "*****************,POS:" + position);
        CategoryEntity.Result rslt = mListData.get(position);
        MyViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new MyViewHolder();
            view = mInflater.inflate(R.layout.category_list_item, null);
            viewHolder.category = (TextView) view.findViewById(R.id.title);
            viewHolder.indicator = (ImageView) view.findViewById(R.id.second_level_indicator);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) view.getTag();
        }

        // A null entry skips binding, so a recycled row keeps the name and indicator it showed for
        // its previous position.
        if (rslt != null) {
            viewHolder.category.setText(rslt.getName());
            List<CategoryEntity.Children> childrens = rslt.getChildren();
            // Only a non-null, non-empty children list shows the indicator: 3 children give
            // VISIBLE, while an empty or null list gives GONE, which also removes the indicator's
            // space from the row.
            if (childrens != null) {
                if (childrens.size() > 0) {
                    Log.v("sample", "size=" + childrens.size() + " ,should visible");
                    viewHolder.indicator.setVisibility(View.VISIBLE);
                } else {
                    Log.v("sample", "size = 0, should gone");
                    viewHolder.indicator.setVisibility(View.GONE);
                }
            } else {
                viewHolder.indicator.setVisibility(View.GONE);
            }

         }

        return view;
    }

    class MyViewHolder {
        TextView category;
        ImageView indicator;
    }
}
