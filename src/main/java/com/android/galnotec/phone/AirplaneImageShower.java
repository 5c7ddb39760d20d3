/*
 * Full-screen viewer for the image at the "image_url" extra, loaded with AQuery and drawn through
 * an image matrix. One finger drags the image and two fingers pinch-zoom it. A short tap closes
 * the screen, as does a "close_other_activity" broadcast, whose receiver is registered in onCreate
 * and removed in onDestroy. Each gesture rebuilds matrix from savedMatrix, the snapshot taken when
 * the gesture starts.
 */
package com.android.galnotec.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.galnotec.phone.xmz.R;

@SuppressLint("FloatMath")
public class AirplaneImageShower extends Activity{
	
	private ImageView showImg;
    // 这三个状态
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * DRAG is set on the first finger and ZOOM on a second finger; NONE after a second finger
     * lifts, which ignores moves until the next down.
     */
    private int mode = NONE;
    private Matrix matrix = new Matrix();
    /**
     * Snapshot at gesture start; each move resets matrix to it before applying the total offset,
     * so deltas do not accumulate.
     */
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist;
    /**
     * Touch timestamps used to tell a closing tap from a drag.
     */
    private long mLastTime = 0;
    private long mCurTime = 0;
    private long mMoveTime = 0;
    /**
     * Stays true only for a single-finger touch; a second finger or a late move clears it.
     */
    private boolean flag = true;
    private String imageUrl;
    private CloseActivityReceiver closeReceiver;
    private int width = 0;
    private int height = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airplane_imageshower);
		
		registerCloseReceiver();
		imageUrl = getIntent().getStringExtra("image_url");
		
		showImg = (ImageView) findViewById(R.id.airplane_image_show);
		
		showImg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				// Masking drops the pointer index so second-finger events match the POINTER cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:				
						Log.v("tbp", "on down");
						mLastTime = System.currentTimeMillis();
						flag = true;
						savedMatrix.set(matrix);
						start.set(event.getX(), event.getY());
						mode = DRAG;
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						flag = false;
						oldDist = spacing(event);
						// Fingers closer than 10 px do not start a zoom, which keeps the scale
						// from blowing up when divided by a tiny distance.
						if(oldDist>10f){
							savedMatrix.set(matrix);
							midPoint(mid, event);
							mode = ZOOM;
						}
						break;
					case MotionEvent.ACTION_UP:
						mCurTime = System.currentTimeMillis();
						// A move more than 200 ms after touch-down marks the gesture as a drag,
						// not a tap.
						if((mMoveTime-mLastTime)>200){
							flag = false;
						}
						// A release within 1 s of touch-down that is still a tap closes the
						// viewer.
						if((mCurTime-mLastTime)<1000&&flag){
							finish();
						}
						break;
					case MotionEvent.ACTION_POINTER_UP:
						mode = NONE;
						break;
					case MotionEvent.ACTION_MOVE:
						mMoveTime = System.currentTimeMillis();
						if(mode == DRAG){
							matrix.set(savedMatrix);
							matrix.postTranslate(event.getX()-start.x, event.getY()-start.y);
						}else if(mode == ZOOM){
							float newDist = spacing(event);
							if(newDist>10f){
								matrix.set(savedMatrix);
								// Scale is relative to the starting spread: 100 px growing to 150
								// px gives 1.5, centred on the midpoint between the fingers.
								float scale = newDist/oldDist;
								Log.v("tbp","scale="+scale);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
						}
						break;
				}
				// The matrix is applied after every event, including those that left it unchanged.
				view.setImageMatrix(matrix);
				return true;
			}
			
			//处理两点手指间的距离
			private float spacing(MotionEvent event) {
				   float x = event.getX(0) - event.getX(1);
				   float y = event.getY(0) - event.getY(1);
				   // Straight-line distance between the first two pointers.
				   return FloatMath.sqrt(x * x + y * y);
			  }
				  //计算两个手指间的中点
			  private void midPoint(PointF point, MotionEvent event) {
				   float x = event.getX(0) + event.getX(1);
				   float y = event.getY(0) + event.getY(1);
				   point.set(x / 2, y / 2);
			  }
		});
		AQuery aq_descpScroll = new AQuery(AirplaneImageShower.this).id(R.id.airplane_image_show).progress(ralrano.core.R.id.progress);
		aq_descpScroll.image(imageUrl, false, false, 0, 0,
				new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// A failed load leaves the image untouched.
						if(bm == null){
							return;
						}
						width = getWindowManager().getDefaultDisplay().getWidth();
						height = getWindowManager().getDefaultDisplay().getHeight();
						// Centres the bitmap: a 720 px screen and a 480 px bitmap give an offset
						// of 120; larger bitmaps clamp to 0 so the top-left corner stays visible.
						int tran_x = (width - bm.getWidth())/2;
						int tran_y = (height-bm.getHeight())/2;
						if(tran_x<0){
							tran_x = 0;
						}
						if(tran_y<0){
							tran_y = 0;
						}
						showImg.setImageBitmap(bm);
						// Post-translates the current matrix, so the offset is added to any
						// transform already applied.
						matrix.postTranslate(tran_x, tran_y);
						showImg.setImageMatrix(matrix);
					}
				});
	}
	
	   /**
     * 注册关闭界面的广播
     */
    private void registerCloseReceiver(){
    	closeReceiver = new CloseActivityReceiver();
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("close_other_activity");
    	// Paired with unregisterReceiver in onDestroy.
    	registerReceiver(closeReceiver, filter);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(closeReceiver);
    }
    
    private class CloseActivityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("close_other_activity")){
				AirplaneImageShower.this.finish();
			}
		}
    	
    }
}
