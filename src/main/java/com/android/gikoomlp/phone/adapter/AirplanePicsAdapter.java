/*
 * Fills a grid with the images of AirPlaneGetEntity.AirPlaneImages items, each shown in a
 * RoundedImageView of fixed size. Cell width and height are read once from dimension resources in
 * the constructor and applied on every bind, and each cell's image is fetched through AQuery from
 * the item's path. A holder kept in the view tag lets recycled cells skip inflation.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.galnotec.phone.entity.AirPlaneGetEntity;
import com.androidquery.AQuery;
import com.galnotec.phone.xmz.R;

import ralrano.core.component.RoundedImageView;

import java.util.List;

public class AirplanePicsAdapter extends ArrayAdapter<AirPlaneGetEntity.AirPlaneImages> {

    private LayoutInflater mInflater;
    private int width;
    private int height;

    public AirplanePicsAdapter(Context ctx, List<AirPlaneGetEntity.AirPlaneImages> list) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default view creation is never used.
        super(ctx, 0, list);
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getDimension returns pixels as a float and the cast truncates, so 120.6 px becomes 120.
        width = (int) ctx.getResources().getDimension(R.dimen.airplane_gridview_item_width);
        height = (int)ctx.getResources().getDimension(R.dimen.airplane_gridview_item_height);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AirPlaneGetEntity.AirPlaneImages ap = getItem(position);
        GridHolder holder;
        if (convertView == null) {
            holder = new GridHolder();
            convertView = mInflater.inflate(R.layout.airplane_pics_item, null);
            holder.picImg = (RoundedImageView) convertView.findViewById(R.id.pic_item);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }

        // Layout params are set on every bind, recycled or not, and FIT_XY then stretches the
        // image to exactly this size whatever its aspect ratio.
        holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
        holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
        String path = ap.getImage();
        // A fresh AQuery per bind targets this cell's image view; the image is loaded from the
        // item's path. A fresh AQuery has no cache policy until one is set.
        AQuery aqListIcon = new AQuery(holder.picImg).policy(AQuery.CACHE_DEFAULT);
        // The two flags turn off AQuery's memory cache and keep its file cache for this image.
        aqListIcon.image(path,false,true);

        return convertView;
    }

    private class GridHolder {
        RoundedImageView picImg;
    }
}
