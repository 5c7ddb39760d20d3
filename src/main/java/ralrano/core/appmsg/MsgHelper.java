/*
 * Builds AppMsg banners and Toasts without showing them, so the caller decides when to display the
 * returned object. One static reference is kept for the last normal message and one for the last
 * sticky message. Creating a message of either kind first cancels the previous one of that kind if
 * it is still showing, so these builders never leave two messages of the same kind showing at
 * once. The dismiss methods are meant to be called from activity lifecycle callbacks: pause clears
 * only the normal message, while destroy clears both.
 */
package ralrano.core.appmsg;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import ralrano.core.R;
import ralrano.core.appmsg.AppMsg.Style;

public class MsgHelper {

	/**
	 * Last message built by createSimpleMsg or createComplexMsg. It is static, so it is shared
	 * across every activity, and each new normal message replaces it.
	 */
	private static AppMsg sOldNormalMsg;
	/**
	 * Last message built by createStickyMsg, tracked separately so normal messages never cancel a
	 * sticky one.
	 */
	private static AppMsg sOldStickyMsg;
    
	public static AppMsg createSimpleMsg(Activity activity, CharSequence text, Style style){
		if(sOldNormalMsg != null && sOldNormalMsg.isShowing()){
			sOldNormalMsg.cancel();
		}
		AppMsg appmsg = AppMsg.makeText(activity, text, style);
		appmsg.setAnimation(R.anim.msg_top_in, R.anim.msg_top_out);
		sOldNormalMsg = appmsg;
		return appmsg;
	}
	
	public static AppMsg createSimpleMsg(Activity activity, int resId, Style style){
		if(sOldNormalMsg != null && sOldNormalMsg.isShowing()){
			sOldNormalMsg.cancel();
		}
		AppMsg appmsg = AppMsg.makeText(activity, resId, style);
		appmsg.setAnimation(R.anim.msg_top_in, R.anim.msg_top_out);
		sOldNormalMsg = appmsg;
		return appmsg;
	}
	
	public static AppMsg createComplexMsg(Activity activity, CharSequence text, Style style, int msgDuration,
			int msgGravity){
		if(sOldNormalMsg != null && sOldNormalMsg.isShowing()){
			sOldNormalMsg.cancel();
		}
		AppMsg appmsg = AppMsg.makeText(activity, text, style);
		appmsg.setAnimation(R.anim.msg_top_in, R.anim.msg_top_out);
		// A duration of zero or less falls back to 3000. For example, 0 becomes 3000 and 5000 is
		// kept.
		appmsg.setDuration(msgDuration > 0 ? msgDuration : 3000);
		// Only an exact TOP, CENTER or BOTTOM value is applied. A combined value such as TOP|LEFT
		// is ignored and AppMsg's default gravity stays in place.
		if(msgGravity == Gravity.TOP || msgGravity == Gravity.CENTER || msgGravity == Gravity.BOTTOM){
			appmsg.setLayoutGravity(msgGravity);
		}
		sOldNormalMsg = appmsg;
		return appmsg;
	}
    
	public static AppMsg createComplexMsg(Activity activity, int resId, Style style, int msgDuration,
			int msgGravity){
		if(sOldNormalMsg != null && sOldNormalMsg.isShowing()){
			sOldNormalMsg.cancel();
		}
		AppMsg appmsg = AppMsg.makeText(activity, resId, style);
		appmsg.setAnimation(R.anim.msg_top_in, R.anim.msg_top_out);
		appmsg.setDuration(msgDuration > 0 ? msgDuration : 3000);
		if(msgGravity == Gravity.TOP || msgGravity == Gravity.CENTER || msgGravity == Gravity.BOTTOM){
			appmsg.setLayoutGravity(msgGravity);
		}
		sOldNormalMsg = appmsg;
		return appmsg;
	}
	
	public static AppMsg createStickyMsg(Activity activity, CharSequence text, int msgGravity){
		if(sOldStickyMsg != null && sOldStickyMsg.isShowing()){
			sOldStickyMsg.cancel();
		}
		Style style = new Style(-1, R.color.msg_sticky);
		// The msg_sticky layout must contain a view with id remove_btn. Otherwise findViewById
		// returns null and setting the listener throws.
		AppMsg appmsg = AppMsg.makeText(activity, text, style, R.layout.msg_sticky);

		View layout = appmsg.getView().findViewById(R.id.remove_btn);
		// Tapping the remove button cancels this specific message instance, not whatever sticky
		// message is current later.
		layout.setOnClickListener(new CancelAppMsg(appmsg));
		appmsg.setAnimation(android.R.anim.fade_in, android.R.anim.fade_out);
		if(msgGravity == Gravity.TOP || msgGravity == Gravity.CENTER || msgGravity == Gravity.BOTTOM){
			appmsg.setLayoutGravity(msgGravity);
		}
		sOldStickyMsg = appmsg;
		return appmsg;
	}
	
	public static AppMsg createStickyMsg(Activity activity, int resId, int msgGravity){
		if(sOldStickyMsg != null && sOldStickyMsg.isShowing()){
			sOldStickyMsg.cancel();
		}
		Style style = new Style(-1, R.color.msg_sticky);
		AppMsg appmsg = AppMsg.makeText(activity, resId, style, R.layout.msg_sticky);
		
		View layout = appmsg.getView().findViewById(R.id.remove_btn);
		layout.setOnClickListener(new CancelAppMsg(appmsg));
		appmsg.setAnimation(android.R.anim.fade_in,
                android.R.anim.fade_out);
		if(msgGravity == Gravity.TOP || msgGravity == Gravity.CENTER || msgGravity == Gravity.BOTTOM){
			appmsg.setLayoutGravity(msgGravity);
		}
		sOldStickyMsg = appmsg;
		return appmsg;
	}
	
	/**
	 * Sticky messages survive a pause and are only cancelled by dismissMsgOnDestory.
	 */
	public static void dismissMsgOnPause(){
		if(sOldNormalMsg != null && sOldNormalMsg.isShowing()){
			sOldNormalMsg.cancel();
		}
	}
	
	public static void dismissMsgOnDestory(){
		if(sOldNormalMsg != null && sOldNormalMsg.isShowing()){
			sOldNormalMsg.cancel();
		}
		if(sOldStickyMsg != null && sOldStickyMsg.isShowing()){
			sOldStickyMsg.cancel();
		}
	}

	public static Toast createToast(Context context, String msg) {
		return createToast(context, msg, -1);
	}
	
	/**
	 * A gavity of -1 keeps the Toast's default position. Any other value is applied with zero x
	 * and y offsets. The duration is always LENGTH_SHORT.
	 */
	public static Toast createToast(Context context, String msg, int gavity) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		if(gavity != -1){
			toast.setGravity(gavity, 0, 0);
		}
		return toast;
	}

	public static Toast createToast(Context context, int msgId) {
		return createToast(context, msgId, -1);
	}
	
	public static Toast createToast(Context context, int msgId, int gavity) {
		Toast toast = Toast.makeText(context, msgId, Toast.LENGTH_SHORT);
		if(gavity != -1){
			toast.setGravity(gavity, 0, 0);
		}
		return toast;
	}
	
	/**
	 * Holds one message and cancels exactly that message when its view is clicked.
	 */
	static class CancelAppMsg implements View.OnClickListener{
		
		private final AppMsg mAppMsg;

		CancelAppMsg(AppMsg msg){
			mAppMsg = msg;
		}
		
		@Override
		public void onClick(View v) {
			mAppMsg.cancel();
		}
	}
}
