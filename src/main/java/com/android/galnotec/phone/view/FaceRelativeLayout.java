/*
 * Builds an emoji panel beside a text field. onFinishInflate finds the field, the toggle button
 * and the pager, then loads the emoji asset into two parallel lists. It then attaches a pager
 * whose pages are 7-column grids of 20 emojis plus a delete cell. Tapping an emoji inserts its
 * converted text at the cursor, and tapping delete removes either one character or a whole
 * bracketed emoji text. The toggle swaps between the soft keyboard and the panel, and touching the
 * field hides the panel.
 */
package com.android.galnotec.phone.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnotec.phone.xmz.R;
import com.ralrano.common.FaceConversionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 评论输入框旁的表情面板：点表情按钮显示/隐藏表情页，点表情把表情文字插入输入框，
 * 每页最后一格是删除键。表情表与 FaceConversionUtil 相同（assets/emoji，每行 "drawable名,[文字]"）
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {

	/**
	 * Emoji cells per page. The grid adds one more cell at index 20 for delete, so a page holds 21
	 * cells, which is three full rows at 7 columns.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int COLUMNS = 7;
	/**
	 * Matches a bracketed run with no inner brackets that ends exactly at the end of the input;
	 * for "abc[smile]" it yields "[smile]" starting at index 3.
	 */
	private static final Pattern LAST_FACE = Pattern.compile("\\[[^\\[\\]]+\\]$");

	private EditText mEditText;
	private View mFaceButton;
	private ViewPager mFacePager;
	// 表情文字和对应的图片
	private List<String> mFaceTexts = new ArrayList<String>();
	/**
	 * Kept index-aligned with mFaceTexts: each loaded line adds to both lists or to neither, so
	 * index i names the same emoji in both.
	 */
	private List<Integer> mFaceRes = new ArrayList<Integer>();

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEditText = (EditText) findViewById(R.id.et_sendmessage);
		mFaceButton = findViewById(R.id.btn_face);
		mFacePager = (ViewPager) findViewById(R.id.vp_contains);
		mFaceButton.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		// Runs before the adapter is attached, because the adapter's page count and cells are read
		// from the lists this fills.
		loadFaces();
		mFacePager.setAdapter(new FacePagerAdapter());
		mFacePager.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mFaceButton) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Opening the panel hides the keyboard first, and closing it refocuses the field and
			// shows the keyboard again, so this button never leaves both visible.
			if (mFacePager.getVisibility() == View.VISIBLE) {
				mFacePager.setVisibility(View.GONE);
				mEditText.requestFocus();
				imm.showSoftInput(mEditText, 0);
			} else {
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFacePager.setVisibility(View.VISIBLE);
			}
		} else if (v == mEditText) {
			mFacePager.setVisibility(View.GONE);
		}
	}

	/**
	 * 表情面板开着时关掉它并返回 true，否则返回 false
	 */
	public boolean hideFaceView() {
		if (mFacePager.getVisibility() == View.VISIBLE) {
			mFacePager.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	private void loadFaces() {
		Context context = getContext();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Splits on the first comma only, so the text part may itself contain commas;
				// lines with no comma are skipped.
				String[] parts = line.trim().split(",", 2);
				if (parts.length == 2) {
					int resId = context.getResources().getIdentifier(parts[0], "drawable", context.getPackageName());
					// A drawable name with no matching resource yields 0 and the whole line is
					// dropped, which keeps both lists aligned.
					if (resId != 0) {
						mFaceRes.add(resId);
						mFaceTexts.add(parts[1]);
					}
				}
			}
			// If reading throws, the catch only logs and close is skipped; emojis read before the
			// failure stay loaded.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void insertFace(String text) {
		// getSelectionStart returns -1 when the field has no selection, so the value is clamped to
		// 0 and the emoji goes to the start.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		mEditText.getText().insert(start, FaceConversionUtil.getInstace().getExpressionString(getContext(), text));
	}

	/**
	 * 删除光标前的一个字，光标前是表情文字时整个删掉
	 */
	private void deleteBeforeCursor() {
		int end = mEditText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		Editable text = mEditText.getText();
		// Only the text before the cursor is matched, so the end anchor in the pattern means the
		// bracket group must end right at the cursor.
		Matcher matcher = LAST_FACE.matcher(text.subSequence(0, end));
		// The bracketed text is removed as a unit only when it is a loaded emoji text. With the
		// cursor after "hi[ok]" and "[ok]" loaded, 4 characters go; an unknown "[xy]" loses just
		// "]".
		if (matcher.find() && mFaceTexts.contains(matcher.group())) {
			text.delete(matcher.start(), end);
		} else {
			text.delete(end - 1, end);
		}
	}

	private class FacePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Ceiling division: 45 emojis give (45+19)/20 = 3 pages, 40 give exactly 2, and an
			// empty table gives 0 pages.
			return (mFaceTexts.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(COLUMNS);
			// Each grid reads from the absolute index page*20, so page 2 starts at emoji 40.
			final FaceGridAdapter adapter = new FaceGridAdapter(page * PAGE_SIZE);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 20 is always the delete cell. Empty cells on the last page return
					// null from getItem and do nothing when tapped.
					if (position == PAGE_SIZE) {
						deleteBeforeCursor();
					} else if (adapter.getItem(position) != null) {
						insertFace(adapter.getItem(position));
					}
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 一页 20 个表情加一个删除键
	 */
	private class FaceGridAdapter extends BaseAdapter {

		private int mOffset;

		FaceGridAdapter(int offset) {
			mOffset = offset;
		}

		@Override
		public int getCount() {
			return PAGE_SIZE + 1;
		}

		@Override
		public String getItem(int position) {
			int index = mOffset + position;
			// Returns null for the delete cell and for cells past the end of the table on the last
			// page.
			return position < PAGE_SIZE && index < mFaceTexts.size() ? mFaceTexts.get(index) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_face, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.img);
			int index = mOffset + position;
			// Grid views are recycled, so every branch sets the image, including clearing it for
			// empty cells; otherwise a reused view would keep an old emoji.
			if (position == PAGE_SIZE) {
				image.setImageResource(R.drawable.face_del_icon);
			} else if (index < mFaceRes.size()) {
				image.setImageResource(mFaceRes.get(index));
			} else {
				image.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
