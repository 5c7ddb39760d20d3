/*
 * Opens a single image in a gesture-enabled view with a back button. The intent's "image_type"
 * chooses the source: 1 loads "image_path" over HTTP through MPSImageLoader, and 0, the default
 * when the extra is missing, decodes a local file through ThumbnailTools. Both are requested at
 * 640 by 960. Any other type leaves the view empty.
 */
package com.ralrano.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.MPSImageLoader;
import com.ralrano.common.ThumbnailTools;

import ralrano.core.component.gestureimage.GestureImageView;

public class MPSGestureImagePager extends Activity {

    private ImageView mBack;
    private GestureImageView mGestureImage;

    private String mImagePath;
    private int mImageType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_image_pager);
        init();
    }

    protected void init() {
        mImagePath = getIntent().getStringExtra("image_path");
        mImageType = getIntent().getIntExtra("image_type", 0);

        mBack = (ImageView)this.findViewById(R.id.title_back_btn);
        mGestureImage = (GestureImageView)this.findViewById(R.id.gesture_image);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (1 == mImageType) {
            MPSImageLoader.showHttpImage(mImagePath, mGestureImage, 640, 960);
        } else if (mImageType == 0) {
        	Bitmap bitmap = ThumbnailTools.getInstance().getImageThumbnail(mImagePath, 640, 960);
            // A null bitmap, for example when the file cannot be read, leaves the view blank
            // instead of failing.
            if (bitmap != null) {
            	mGestureImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        finish();
    }
}
