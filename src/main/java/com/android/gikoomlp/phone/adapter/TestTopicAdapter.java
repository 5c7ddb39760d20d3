/*
 * Shows question attachments in a grid, one image view per item. The constructor reads a fixed
 * cell size and sets up the shared Universal Image Loader with placeholder options. getView reuses
 * cached holders and hands each view to loadImage. There, the item's category alone picks a
 * bundled icon or a network download.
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

import com.android.gikoomlp.phone.util.QuestionEntity;
import com.galnotec.phone.xmz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ralrano.core.component.RoundedImageView;
import ralrano.core.utils.Trace;

import java.util.List;

public class TestTopicAdapter extends ArrayAdapter<QuestionEntity.QuestionImage> {
    private LayoutInflater mInflater;
    private int width;
    private int height;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public TestTopicAdapter(final Context context, List<QuestionEntity.QuestionImage> datas) {
        super(context, 0, datas);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cell size is read once from dimension resources in pixels and truncated to int.
        width = (int) context.getResources().
                getDimension(R.dimen.airplane_gridview_item_width);
        height = (int) context.getResources().
                getDimension(R.dimen.airplane_gridview_item_height);
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // One placeholder drawable covers loading, an empty URI and failure. Nothing is cached in
        // memory or on disk, so each bind downloads again. RGB_565 uses 2 bytes per pixel and has
        // no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.exam_pic)
                .showImageForEmptyUri(R.drawable.exam_pic)
                .showImageOnFail(R.drawable.exam_pic).cacheInMemory(false)
                .cacheOnDisc(false).considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        QuestionEntity.QuestionImage entity = getItem(position);
        GridHolder holder = null;
        // A new row inflates the layout and stores its image view in a holder set as the tag. A
        // recycled row gets the holder back from the tag instead of searching again.
        if (convertView == null) {
            holder = new GridHolder();
            convertView = mInflater.inflate(R.layout.airplane_pics_item, null);
            holder.picImg = (RoundedImageView) convertView.findViewById(R.id.pic_item);
            convertView.setTag(holder);
        } else {
            holder = (TestTopicAdapter.GridHolder) convertView.getTag();
        }
        // Size and scale type are applied on every bind. FIT_XY stretches the picture to the cell
        // without keeping its aspect ratio.
        holder.picImg.setLayoutParams(new AbsListView.LayoutParams(width, height));
        holder.picImg.setScaleType(ImageView.ScaleType.FIT_XY);
        loadImage(entity, holder.picImg);
        return convertView;
    }


    private void loadImage(QuestionEntity.QuestionImage entity, ImageView view) {
        String url = entity.getImageUrl();
        int category = entity.getImageCategory();
        Trace.i("mzw", "the category == " + category);
        // Cancelling first stops a download started for a recycled view from finishing later and
        // replacing what is set below.
        imageLoader.cancelDisplayTask(view);
        // Categories 1, 2 and 4 show fixed video, audio and file icons and ignore the URL. Only 3
        // loads the URL, and any other value hides the view. Each shown branch sets VISIBLE again
        // because an earlier item may have hidden this recycled view.
        if (1 == category) {  //视频
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.exam_video);

        } else if (2 == category) {  //音频
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.exam_audio);
        } else if (4 == category) {//文件
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.exam_pdf);
        } else if (3 == category) {
            view.setVisibility(View.VISIBLE);
            // All four callbacks are empty, so the placeholder options are the only reaction to
            // start, failure or cancel.
            imageLoader.displayImage(url, view, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            view.setVisibility(View.GONE);

        }

    }

    private class GridHolder {
        RoundedImageView picImg;
    }


}
