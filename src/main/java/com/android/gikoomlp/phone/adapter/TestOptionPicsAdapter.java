/*
 * Fills a grid of option attachments from OptionEntity.ImageUrl items, with one rounded image per
 * cell sized from two dimension resources. getView recycles cells through a GridHolder tag and
 * passes each entry to loadImage. loadImage shows a fixed drawable for categories 1, 2 and 4 and
 * loads the entry's URL through the shared ImageLoader for category 3. It hides the image for any
 * other category.
 */
package com.android.gikoomlp.phone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.gikoomlp.phone.util.OptionEntity;
import com.galnotec.phone.xmz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ralrano.core.component.RoundedImageView;

import java.util.List;

public class TestOptionPicsAdapter extends
        ArrayAdapter<OptionEntity.ImageUrl> {
    private LayoutInflater mInflater;
    /**
     * Cell size in pixels, read from dimension resources; the int cast truncates any fractional
     * pixels.
     */
    private int width;
    private int height;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public TestOptionPicsAdapter(Context context, List<OptionEntity.ImageUrl> dataList) {
        // Passes resource id 0 because getView inflates its own layout; the superclass keeps the
        // list for getItem and getCount.
        super(context, 0, dataList);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        width = (int) context.getResources().getDimension(
                R.dimen.airplane_gridview_item_width);
        height = (int) context.getResources().getDimension(
                R.dimen.airplane_gridview_item_height);
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Images are cached on disk but not in memory, and the exam_pic drawable stands in while
        // loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.exam_pic)
                .showImageForEmptyUri(R.drawable.exam_pic)
                .showImageOnFail(R.drawable.exam_pic)
                .cacheInMemory(false).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        OptionEntity.ImageUrl entity = getItem(position);
        if (convertView == null) {
            holder = new GridHolder();
            convertView = mInflater.inflate(R.layout.airplane_pics_item,
                    null);
            holder.picImg = (RoundedImageView) convertView.findViewById(
                    R.id.pic_item);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // Size and FIT_XY are set on every bind, so each image is stretched to exactly width by
        // height whatever its aspect ratio.
        holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width,
                height));
        holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
        loadImage(entity, holder.picImg);
        return convertView;
    }

    private void loadImage(OptionEntity.ImageUrl entity, ImageView img) {
        String picUrl = entity.getImageUrl();
        int type = entity.getImageCategory();
        // Cancels any load still bound to this recycled view, so an earlier entry's image cannot
        // land in a cell that now shows another entry.
        imageLoader.cancelDisplayTask(img);
        // Each shown branch sets VISIBLE again because a recycled view may have been hidden by the
        // last branch; for example, category 5 hides the view.
        if (1 == type) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.exam_video);
        } else if (2 == type) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.exam_audio);
        } else if (4 == type) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(R.drawable.exam_pdf);
        } else if (3 == type) {
            img.setVisibility(View.VISIBLE);
            imageLoader.displayImage(picUrl, img, options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1,
                                                    FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1,
                                                      Bitmap arg2) {
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });
        } else {
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Tag-stored holder that keeps the cell's image view, so recycled cells skip findViewById.
     */
    private class GridHolder {
        RoundedImageView picImg;
    }
}
