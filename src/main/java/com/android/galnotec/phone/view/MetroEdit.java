/*
 * Adds a clear icon in the right compound-drawable slot of a text field, shown only while there is
 * text. A text watcher keeps the icon in step and tells the listener only when the field flips
 * between empty and non-empty. A touch released over the icon clears the text, which runs the same
 * watcher.
 */
package com.android.galnotec.phone.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galnotec.phone.xmz.R;

/**
 * 首页搜索框：有文字时右侧显示清除按钮，点击清空；文字清空/输入时回调 OnRemoveListener
 */
public class MetroEdit extends EditText {

	public interface OnRemoveListener {
		/**
		 * @param remove true 表示文字已清空
		 */
		void onRemove(boolean remove);
	}

	private Drawable mClearDrawable;
	private OnRemoveListener mListener;
	/**
	 * Holds the last reported emptiness, so the listener fires once per transition rather than on
	 * every keystroke.
	 */
	private boolean mEmpty = true;

	public MetroEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.edittext_clear_btn);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		mEmpty = getText().length() == 0;
		// Set before the watcher is attached, so the starting state never triggers a callback.
		showClearDrawable(!mEmpty);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// 只看改完后的文字
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 只看改完后的文字
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean empty = s.length() == 0;
				showClearDrawable(!empty);
				// 只在空/非空切换时通知
				if (empty != mEmpty) {
					mEmpty = empty;
					if (mListener != null) {
						mListener.onRemove(empty);
					}
				}
			}
		});
	}

	public void setOnRemoveListener(OnRemoveListener listener) {
		mListener = listener;
	}

	private void showClearDrawable(boolean show) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and replaces only the right one.
		setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点在清除按钮上时清空文字
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit area is the icon's width measured leftward from the inner right edge. With
			// width 400, right padding 10 and a 40-pixel icon, x from 350 to 390 is accepted.
			int right = getWidth() - getPaddingRight();
			if (event.getX() >= right - mClearDrawable.getBounds().width() && event.getX() <= right) {
				// Clearing goes through the watcher, so a field that had text reports
				// onRemove(true) and hides the icon.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
