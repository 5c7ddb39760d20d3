package galnotec.core.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * A see-through layer that repeats a text (the reader's name) slanted across the whole page. It
 * takes no touches, so the page below still scrolls and zooms.
 */
public class PDFWaterMark extends View {

	private static final float ANGLE = -30f;
	private static final float TEXT_SIZE_SP = 16f;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mMarkText = "";

	public PDFWaterMark(Context context) {
		super(context);
		// Alpha 0x33 of 0xFF is about 20% opaque grey, so the page stays readable.
		mPaint.setColor(0x33888888);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics()));
	}

	public void setMarkText(String text) {
		mMarkText = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMarkText.length() == 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Steps grow with the text size, which is never 0, so the loops always advance
		float textSize = mPaint.getTextSize();
		float stepX = mPaint.measureText(mMarkText) * 2f + textSize;
		// Example: 16 sp at density 2 is 32 px text, so rows are 128 px apart.
		float stepY = textSize * 4f;
		// Rotated about the centre; the grid covers the diagonal so no corner stays empty
		float diagonal = (float) Math.hypot(getWidth(), getHeight());
		canvas.save();
		canvas.rotate(ANGLE, getWidth() / 2f, getHeight() / 2f);
		// Example: a 1080 × 1920 view has a diagonal of about 2203, so the grid starts near (-561,
		// -141) and spans 2203 both ways.
		float left = (getWidth() - diagonal) / 2f;
		float top = (getHeight() - diagonal) / 2f;
		int row = 0;
		for (float y = top; y < top + diagonal; y += stepY, row++) {
			// Every other row is shifted by half a step
			float offset = (row % 2) * stepX / 2f;
			for (float x = left - offset; x < left + diagonal; x += stepX) {
				canvas.drawText(mMarkText, x, y, mPaint);
			}
		}
		canvas.restore();
	}
}
