/*
 * Shows a vertical list of month grids for picking one day in a range. init truncates both bounds
 * to midnight and builds the list of month starts covering the range; it must run before any day
 * becomes selectable, and it returns a FluentInitializer for preselecting a day. The adapter
 * rebuilds each month's header and week rows on every getView, and a tap on an in-range day stores
 * it and redraws the list. fixDialogDimens and unfixDialogDimens pin and release the list's size.
 */
package ralrano.core.component.datepicker;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ralrano.core.R;

/**
 * 按月纵向排列的日历, 单选一天; 可选范围为 init 给出的 [最小日期, 最大日期)。
 */
public class CalendarPickerView extends ListView {

	/**
	 * One first-of-month Calendar per list row, in ascending order.
	 */
	private final List<Calendar> mMonths = new ArrayList<Calendar>();
	/**
	 * Fixed at construction. The cell for this day is drawn bold.
	 */
	private final Calendar mToday = Calendar.getInstance();
	private Calendar mMinCal;
	private Calendar mMaxCal;
	private Calendar mSelectedCal;
	private final MonthAdapter mAdapter;

	private final int mDayBackgroundResId;
	private final int mDayTextColor;
	private final int mTitleTextColor;
	private final int mHeaderTextColor;
	private final int mInactiveTextColor;
	private final int mUnselectableTextColor;
	private final int mSelectedTextColor;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		// Background, divider, day background and three text colors can come from XML. The
		// inactive, unselectable and selected colors are read only from resources.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarPickerView);
		int bg = a.getColor(R.styleable.CalendarPickerView_android_background,
				res.getColor(R.color.calendar_bg));
		int divider = a.getColor(R.styleable.CalendarPickerView_dividerColor,
				res.getColor(R.color.calendar_divider));
		mDayBackgroundResId = a.getResourceId(R.styleable.CalendarPickerView_dayBackground,
				R.drawable.calendar_bg_selector);
		mDayTextColor = a.getColor(R.styleable.CalendarPickerView_dayTextColor,
				res.getColor(R.color.calendar_text_active));
		mTitleTextColor = a.getColor(R.styleable.CalendarPickerView_titleTextColor,
				res.getColor(R.color.calendar_text_active));
		mHeaderTextColor = a.getColor(R.styleable.CalendarPickerView_headerTextColor,
				res.getColor(R.color.calendar_text_active));
		a.recycle();
		mInactiveTextColor = res.getColor(R.color.calendar_text_inactive);
		mUnselectableTextColor = res.getColor(R.color.calendar_text_unselectable);
		mSelectedTextColor = res.getColor(R.color.calendar_text_selected);

		setBackgroundColor(bg);
		setCacheColorHint(bg);
		setDivider(new ColorDrawable(divider));
		setDividerHeight(1);
		mAdapter = new MonthAdapter();
		setAdapter(mAdapter);
	}

	/* 设置可选日期范围, 最大日期不可选 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		// before() compares full instants, so equal dates or a max earlier than min throw.
		if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
			throw new IllegalArgumentException("minDate must be before maxDate");
		}
		mMinCal = dayOf(minDate);
		mMaxCal = dayOf(maxDate);
		mSelectedCal = null;
		mMonths.clear();
		Calendar month = (Calendar) mMinCal.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// The last month is the one holding the day before maxDate, because maxDate itself is
		// excluded. For example, min Jan 15 and max Mar 1 give Jan and Feb, while max Mar 2 adds
		// Mar.
		Calendar last = (Calendar) mMaxCal.clone();
		last.add(Calendar.DAY_OF_MONTH, -1);
		while (month.get(Calendar.YEAR) < last.get(Calendar.YEAR)
				|| (month.get(Calendar.YEAR) == last.get(Calendar.YEAR)
				&& month.get(Calendar.MONTH) <= last.get(Calendar.MONTH))) {
			mMonths.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		mAdapter.notifyDataSetChanged();
		return new FluentInitializer();
	}

	public class FluentInitializer {
		/* 预先选中一天并滚动到所在月份 */
		public FluentInitializer withSelectedDate(Date selectedDate) {
			// Null or out-of-range dates are ignored. Otherwise the day is selected and the list
			// jumps to its month row.
			if (selectedDate != null) {
				Calendar cal = dayOf(selectedDate);
				if (isSelectable(cal)) {
					mSelectedCal = cal;
					mAdapter.notifyDataSetChanged();
					int index = monthIndex(cal);
					if (index >= 0) {
						setSelection(index);
					}
				}
			}
			return this;
		}
	}

	/* 选中的日期, 未选时为 null */
	public Date getSelectedDate() {
		// The result is midnight of the chosen day in the default time zone.
		return mSelectedCal == null ? null : mSelectedCal.getTime();
	}

	/* 固定为当前测量的尺寸, 防止滚动时对话框大小变化 */
	public void fixDialogDimens() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			return;
		}
		// Before the first layout the measured size is 0. A one-shot layout listener removes
		// itself and retries once both sizes are positive.
		if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
			// 还未布局, 等布局完成后再固定
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
					if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
						fixDialogDimens();
					}
				}
			});
			return;
		}
		lp.width = getMeasuredWidth();
		lp.height = getMeasuredHeight();
		setLayoutParams(lp);
	}

	/* 取消固定尺寸, 以便屏幕方向变化后重新计算 */
	public void unfixDialogDimens() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			return;
		}
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setLayoutParams(lp);
	}

	/**
	 * Uses the default time zone and locale. Zeroing the time fields lets before() compare whole
	 * days.
	 */
	private static Calendar dayOf(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Null on either side gives false, so an unset selection matches no cell.
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private boolean isSelectable(Calendar day) {
		// False until init sets the bounds. The range includes min and excludes max.
		return mMinCal != null && !day.before(mMinCal) && day.before(mMaxCal);
	}

	/**
	 * A linear search by year and month, returning -1 when the month is not listed.
	 */
	private int monthIndex(Calendar day) {
		for (int i = 0; i < mMonths.size(); i++) {
			Calendar m = mMonths.get(i);
			if (m.get(Calendar.YEAR) == day.get(Calendar.YEAR)
					&& m.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
				return i;
			}
		}
		return -1;
	}

	private final View.OnClickListener mDayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the cell's own Calendar set in getView. It is checked again before it
			// becomes the selection, and the redraw repaints every month.
			Calendar day = (Calendar) v.getTag();
			if (day != null && isSelectable(day)) {
				mSelectedCal = day;
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMonths.size();
		}

		@Override
		public Object getItem(int position) {
			return mMonths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are never list-selectable; only the day cells take taps.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.calendar_month, parent, false);
			}
			Calendar month = mMonths.get(position);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setTextColor(mTitleTextColor);
			title.setText(DateUtils.formatDateTime(getContext(), month.getTimeInMillis(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
							| DateUtils.FORMAT_NO_MONTH_DAY));
			LinearLayout grid = (LinearLayout) view.findViewById(R.id.calendar_grid);
			// A reused row keeps its old cells, so the grid is emptied and rebuilt here.
			grid.removeAllViews();

			// 星期标题行
			int firstDayOfWeek = month.getFirstDayOfWeek();
			String[] weekdays = new DateFormatSymbols().getShortWeekdays();
			// The calendar_week layout must hold seven TextView children. It is used for the
			// header and for each date row.
			ViewGroup header = (ViewGroup) inflater.inflate(R.layout.calendar_week, grid, false);
			for (int c = 0; c < 7; c++) {
				TextView cell = (TextView) header.getChildAt(c);
				// getShortWeekdays is indexed 1 for Sunday through 7 for Saturday. The formula
				// rotates from the first day of the week: with Monday (2) first, c = 0 gives index
				// 2 and c = 6 gives index 1.
				cell.setText(weekdays[(firstDayOfWeek - 1 + c) % 7 + 1]);
				cell.setTextColor(mHeaderTextColor);
				cell.setClickable(false);
			}
			grid.addView(header);

			// 日期行: 从本月第一天所在周的第一天开始
			Calendar day = (Calendar) month.clone();
			// Counts the days from the start of the week back to the 1st. A 1st on Wednesday (4)
			// with weeks starting Sunday (1) gives 3, so the grid opens on the Sunday before.
			int shift = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
			day.add(Calendar.DAY_OF_MONTH, -shift);
			int monthValue = month.get(Calendar.MONTH);
			// Rows are added until the day after a row leaves the month, so the last row holds the
			// month's final day. A 28-day February starting on the first weekday takes exactly
			// four rows.
			do {
				ViewGroup row = (ViewGroup) inflater.inflate(R.layout.calendar_week, grid, false);
				for (int c = 0; c < 7; c++) {
					TextView cell = (TextView) row.getChildAt(c);
					Calendar cellDay = (Calendar) day.clone();
					boolean currentMonth = cellDay.get(Calendar.MONTH) == monthValue;
					boolean selectable = currentMonth && isSelectable(cellDay);
					boolean selected = currentMonth && sameDay(cellDay, mSelectedCal);
					cell.setText(String.valueOf(cellDay.get(Calendar.DAY_OF_MONTH)));
					cell.setBackgroundResource(mDayBackgroundResId);
					cell.setSelected(selected);
					cell.setEnabled(selectable);
					cell.setTypeface(null, sameDay(cellDay, mToday)
							? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
					// Cells from other months are blanked and take the inactive color. After those
					// come selected, then selectable, then unselectable cells.
					if (!currentMonth) {
						cell.setTextColor(mInactiveTextColor);
						cell.setText("");
					} else if (selected) {
						cell.setTextColor(mSelectedTextColor);
					} else if (selectable) {
						cell.setTextColor(mDayTextColor);
					} else {
						cell.setTextColor(mUnselectableTextColor);
					}
					cell.setTag(cellDay);
					// Cells outside the month or the range get no listener and are not clickable.
					cell.setOnClickListener(selectable ? mDayClickListener : null);
					cell.setClickable(selectable);
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
				grid.addView(row);
			} while (day.get(Calendar.MONTH) == monthValue);
			return view;
		}
	}
}
