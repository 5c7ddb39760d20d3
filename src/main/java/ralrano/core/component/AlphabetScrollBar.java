/*
 * Draws 27 index letters in equal-height rows down the view and maps a touch's y position to one
 * row. While a finger is down or moving it tints the background, highlights the row, shows the
 * letter in the optional hint TextView and reports it to the listener, but only when the row
 * changes. Lifting or cancelling clears the tint, highlight and hint.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ralrano.core.R;

/**
 * 竖直的字母索引条: 手指按下或滑过时回调所在字母, 并在提示 TextView 中显示该字母。
 */
public class AlphabetScrollBar extends View {

	/* 触摸到某个字母时回调 */
	public interface OnTouchBarListener {
		void onTouch(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchBarListener mListener;
	private TextView mTextView;
	/**
	 * Row under the finger, or -1 when untouched; moves within one row therefore don't re-fire the
	 * listener.
	 */
	private int mChoose = -1;

	public AlphabetScrollBar(Context context) {
		this(context, null);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.alphabet_size));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		mListener = listener;
	}

	/* 触摸时显示当前字母的提示视图 */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Baseline that centres text in a row: ascent is negative, so subtracting the mean of
		// ascent and descent puts the glyph's middle at the row centre.
		float baseline = itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(1, 184, 238) : Color.GRAY);
			canvas.drawText(LETTERS[i], x, itemHeight * i + baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Row from the touch's share of the height: y 150 on a 540 px bar gives 150 / 540 * 27 =
		// 7.5, row 7, letter H; touches above or below the bar clamp to the first or last row.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			if (index != mChoose) {
				mChoose = index;
				if (mTextView != null) {
					mTextView.setText(LETTERS[index]);
					mTextView.setVisibility(View.VISIBLE);
				}
				if (mListener != null) {
					mListener.onTouch(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
