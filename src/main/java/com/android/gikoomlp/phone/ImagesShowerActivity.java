/*
 * Shows a question's images full screen in a ViewFlipper, one image view per URL in the
 * QuestionEntity passed as the extra question_entity, and lets the user swipe between them and
 * delete them. The flipper's children and the imageUrls list are built in the same order, so the
 * displayed child index also indexes the list; the delete handler removes from both to keep them
 * aligned. After each delete the remaining URLs are returned in a new QuestionEntity under
 * IMAGE_REFRESH_DATA with result code 5, and the screen closes when none remain. A
 * close_other_activity broadcast also closes it.
 */
package com.android.gikoomlp.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.gikoomlp.phone.util.QuestionEntity;
import com.galnotec.phone.xmz.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ralrano.core.utils.Trace;

import java.util.List;

public class ImagesShowerActivity extends Activity implements GestureDetector.OnGestureListener{

	private GestureDetector detector;
	private ViewFlipper imageShower;
	private QuestionEntity entity;
	private List<QuestionEntity.imageUrl> imageUrls;
	private ImageListener imageListener;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageButton deleteBtn;
    DisplayImageOptions options;
    /**
     * Extra key under which the remaining image list is returned to the caller.
     */
    public static final String IMAGE_REFRESH_DATA = "image_refresh_data";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_shower);
		initUI();
	}
	
	private void initUI(){
		// Registered here and unregistered in onDestroy, so the pair spans the activity's life.
		registerCloseReceiver();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Each image shows exam_pic while loading, for an empty URI and on failure; images are
		// cached on disk but not in memory and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.exam_pic).showImageForEmptyUri(R.drawable.exam_pic).showImageOnFail(R.drawable.exam_pic).cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		entity = (QuestionEntity)getIntent().getSerializableExtra("question_entity");
		Trace.e("mzw", "url == " + entity.getImageUrls().get(0).getImageUrl());
		
		imageUrls = entity.getImageUrls();
		// The detector reports to this activity through the OnGestureListener methods below.
		detector = new GestureDetector(this);
		imageShower = (ViewFlipper)findViewById(R.id.images_show);
		for (int i = 0; i < imageUrls.size(); i++) {
			imageShower.addView(AddImageView(imageUrls.get(i)));
		}
		deleteBtn = (ImageButton)findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same index is used for the view and the list because both were filled in the
				// same order.
				int index = imageShower.getDisplayedChild();  
				imageShower.removeViewAt(index);  
				imageUrls.remove(index);
				if (imageListener != null) {
					imageListener.freshImage(imageUrls);
				}
				//回传数据
				QuestionEntity entity = new QuestionEntity();
				entity.setImageUrls(imageUrls);
				Intent intent = new Intent();
				intent.putExtra(IMAGE_REFRESH_DATA, entity);
				// The result is replaced on every delete, so the caller receives the latest list.
				setResult(5, intent);
				
				if (imageUrls.size() == 0) {
					finish();	
				}
			}
		});
	}
	
	/**
	 * Loading is asynchronous: the empty view is returned at once and filled when the bitmap
	 * arrives; the listener callbacks do nothing.
	 */
	private View  AddImageView(QuestionEntity.imageUrl imageUrl){
		ImageView imageView = new ImageView(this);
		imageLoader.displayImage(imageUrl.getImageUrl(), imageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
		return imageView;
	}
	
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Forwarding touches to the detector is what lets onFling see swipes.
        return detector.onTouchEvent(event);  
    }

	@Override 
	public boolean onDown(MotionEvent e) {  
	    Log.v("mzw", "on touch");  
	    // Returning true here lets the detector keep tracking the gesture through to a fling.
	    return true;  
	}
	@Override  
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
	        float velocityY) {  
	     // Only horizontal distance counts: from x=300 to x=150 gives 150 > 120, a left swipe, so
	     // the next image slides in; from 100 to 250 gives -150, showing the previous.
	     if (e1.getX() - e2.getX() > 120) {  
	         imageShower.setInAnimation(AnimationUtils.loadAnimation(this,  
	                 R.anim.push_left_in));  
	         imageShower.setOutAnimation(AnimationUtils.loadAnimation(this,  
	                 R.anim.push_left_out));  
	         this.imageShower.showNext();  
	         return true;  
	    } else if (e1.getX() - e2.getX() < -120) {
	         imageShower.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));  
	         imageShower.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));  
	         this.imageShower.showPrevious();  
	         return true;  
	     }  
	     // Swipes of 120 pixels or less either way are not consumed.
	     return false;  

	} 
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {	
		return false;
	}
	
	private CloseActivityReceiver closeReceiver;
	private void registerCloseReceiver(){
	    closeReceiver = new CloseActivityReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("close_other_activity");
	    registerReceiver(closeReceiver, filter);
	}
	private class CloseActivityReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // The filter already limits delivery to this action; the check repeats it before
	        // closing.
	        if (intent.getAction().equals("close_other_activity")) {
	            finish();
	        }
	    }
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}
	/**
	 * The listener is told the remaining list after each delete; with none set, the delete still
	 * proceeds.
	 */
	public void setOnImageListener(ImageListener imageListener) {
		this.imageListener = imageListener;
	}
	public interface ImageListener{
		public void freshImage(List<QuestionEntity.imageUrl> imageUrls);
	}
}
