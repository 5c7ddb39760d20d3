/*
 * Declares the setters a loading indicator exposes: text for the pull, release and refreshing
 * states, a last-updated label, an image drawable and a typeface.
 */
package galnotec.core.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable imageDrawable);

	public void setTextTypeface(Typeface tf);

	public void setLastUpdatedLabel(CharSequence label);
}
