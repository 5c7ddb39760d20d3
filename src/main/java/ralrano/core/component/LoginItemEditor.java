/*
 * A compound input row that inflates login_item_editor into itself: a left icon, an optional left
 * label, a text field, a clear icon on the right and a divider line. XML attributes choose the
 * editor type, the hint and whether the divider shows. initViews applies these choices, so they
 * must be read before it runs. While the field holds text the right icon is visible, and tapping
 * it empties the field. The remaining setters restyle the row after construction, and getContent
 * reads the trimmed input.
 */
package ralrano.core.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ralrano.core.R;

public class LoginItemEditor extends RelativeLayout {
	private EditText mEditor;
	private ImageView mLeftIcon;
	private TextView mLeftText;
	private ImageView mRightIcon;
	private View mGapLine;
	/**
	 * Type 0 shows the username icon, 1 makes the field a password field with the password icon,
	 * and 2 hides the icon. With the code-only constructor every field keeps its default here, so
	 * the divider ends up hidden (mShowGap false). The XML default is true.
	 */
	private int mEditorType = 0;
	private String mEditorHint = "";
	private boolean mShowGap = false;

	public LoginItemEditor(Context context) {
		super(context);
		initViews(context);
	}

	public LoginItemEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LoginItemEditor);
		// The indices 0, 1 and 2 are positions in R.styleable.LoginItemEditor and must match that
		// array's order.
		mEditorHint = a.getString(1);
		mEditorType = a.getInt(0, 0);
		mShowGap = a.getBoolean(2, true);
		a.recycle();

		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.login_item_editor, this, true);
		
		mLeftIcon = (ImageView) findViewById(R.id.login_left_icon);
		mRightIcon = (ImageView) findViewById(R.id.login_right_icon);
		mLeftText = (TextView)findViewById(R.id.login_left_text);
		mEditor = (EditText) findViewById(R.id.login_input);
		mGapLine = findViewById(R.id.login_editor_gapline);

		// Type values other than 0, 1 or 2 leave the icon and input type exactly as the layout
		// defines them.
		if (mEditorType == 0) {
			mLeftIcon.setImageResource(R.drawable.login_username_icon);
		} else if (mEditorType == 1) {
			mLeftIcon.setImageResource(R.drawable.login_password_icon);
			mEditor.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Setting a password input type switches the field to a monospace font. Resetting it
			// to DEFAULT keeps the font consistent with the other rows.
			mEditor.setTypeface(Typeface.DEFAULT);
		} else if(mEditorType == 2){
			mLeftIcon.setVisibility(View.GONE);
			// A left padding of 8 pixels stops the text from touching the edge once the icon is
			// gone.
			mEditor.setPadding(8, 0, 0, 0);
		}
		
		if(mShowGap){
			mGapLine.setVisibility(View.VISIBLE);
		}else{
			mGapLine.setVisibility(View.GONE);
		}

		// A missing hint attribute gives a null string, which becomes an empty hint.
		if (!TextUtils.isEmpty(mEditorHint)) {
			mEditor.setHint(mEditorHint);
		} else {
			mEditor.setHint("");
		}

		mEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The right icon is shown exactly when the field is non-empty. Before the first
				// edit, its visibility is whatever the layout sets.
				if (s != null) {
					if (s.length() > 0) {
						mRightIcon.setVisibility(View.VISIBLE);
					} else {
						mRightIcon.setVisibility(View.GONE);
					}
				}
			}
		});

		mRightIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty value, which hides this
				// icon again.
				mEditor.setText("");
			}
		});
	}
	
	public void setLeftTextHint(int hintId){
		mEditor.setHint(hintId);
		// Zero padding overrides the 8-pixel padding applied for type 2 or by
		// setIconVisibility(false).
		mEditor.setPadding(0, 0, 0, 0);
	}
	
	public void setTextVisibility(boolean visibility){
		if(visibility){
			mLeftText.setVisibility(View.VISIBLE);
		}else{
			mLeftText.setVisibility(View.GONE);
		}
	}
	
	public void setCFETCGapLineOrHint(){
		// The color string is parsed as ARGB, giving the divider a translucent white.
		mGapLine.setBackgroundColor(Color.parseColor("#80ffffff"));
		mEditor.setTextColor(Color.WHITE);
		mEditor.setHint("");
	}
	
	public void setIconVisibility(boolean visibility){
		if(visibility){
			mLeftIcon.setVisibility(View.VISIBLE);
		}else{
			mLeftIcon.setVisibility(View.GONE);
			// Showing the icon again later does not undo this padding.
			mEditor.setPadding(8, 0, 0, 0);
		}
	}
	
	public void setIconRes(final int resId){
		mLeftIcon.setImageResource(resId);
	}
	
	public void setLeftText(final int resId){
		mLeftText.setText(resId);
	}
	
	public void setGapLineVisibility(boolean visibility){
		if(visibility){
			mGapLine.setVisibility(View.VISIBLE);
		}else{
			mGapLine.setVisibility(View.GONE);
		}
	}
	
	public String getContent() {
		// Surrounding spaces are dropped, so "  abc " returns "abc". mEditor is assigned in every
		// constructor, so null is not returned once construction finishes.
		return mEditor == null ? null : mEditor.getText().toString().trim();
	}
	
	public void setContent(String content){
		// Null is treated as empty, which clears the field and hides the clear icon through the
		// text watcher.
		if(content == null){
			content = "";
		}
		mEditor.setText(content);
	}
}
