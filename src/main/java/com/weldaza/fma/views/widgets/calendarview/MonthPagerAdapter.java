package com.weldaza.fma.views.widgets.calendarview;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.weldaza.boxercise.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter that provides month calendars for the view pager. Calendars created
 * by it back swipe and forward swipe is provided by the adapter
 * 
 */
class MonthPagerAdapter extends PagerAdapter implements
		CalendarMonthViewButtonsListener {

	/**
	 * List that stores three instances of calendar month view that are displayed
	 * by the month pager
	 */
	private List<CalendarMonthView> months = null;

	/**
	 * Instance of view pager that uses this adapter
	 */
	private ViewPager pager;

	public MonthPagerAdapter(LayoutInflater inflater, ViewPager pager) {
		months = new ArrayList<CalendarMonthView>();
		this.pager = pager;

		Calendar left = CalendarUtils.getToday();
		Calendar center = CalendarUtils.getToday();
		Calendar right = CalendarUtils.getToday();
		CalendarMonthView leftMonth = createMonthView(inflater);
		CalendarMonthView centerMonth = createMonthView(inflater);
		CalendarMonthView rightMonth = createMonthView(inflater);
		left.add(Calendar.MONTH, -1);
		center.add(Calendar.MONTH, 0);
		right.add(Calendar.MONTH, 1);
		leftMonth.setMonth(left);
		centerMonth.setMonth(center);
		rightMonth.setMonth(right);
		months.add(leftMonth);
		months.add(centerMonth);
		months.add(rightMonth);
	}

	/**
	 * Applies current day to CalendarMonthViews
	 */
	public void applyCurrentDay(Calendar day) {
		if (pager != null) {
			int current = pager.getCurrentItem();

			// Three views are recycled across all pages: page p shows months.get(p % 3), so
			// neighbours of the current page map to the other two views. This relies on the
			// current item being at least 1, since (0 - 1) % 3 is -1 in Java and get(-1) throws.
			CalendarMonthView left = months.get((current - 1) % months.size());
			CalendarMonthView center = months.get((current) % months.size());
			CalendarMonthView right = months.get((current + 1) % months.size());

			left.setCurrentDay(day);
			center.setCurrentDay(day);
			right.setCurrentDay(day);
		}
	}

	/**
	 * Changes month that are displayed by CalendarMonthView according to chosen
	 * date
	 * 
	 * @param centerMonth
	 *            Month to set as middle one
	 */
	public final void shiftMonths(Calendar centerMonth) {

		if (pager != null) {
			// Set months for each pager
			Calendar left = (Calendar) centerMonth.clone();
			Calendar center = (Calendar) centerMonth.clone();
			Calendar right = (Calendar) centerMonth.clone();

			int current = pager.getCurrentItem();

			// The same p % 3 mapping as applyCurrentDay. For example, with current item 499, the
			// left, centre and right pages use views 1, 2 and 0.
			CalendarMonthView leftMonth = months.get((current - 1)
					% months.size());
			CalendarMonthView month = months.get((current) % months.size());
			CalendarMonthView rightMonth = months.get((current + 1)
					% months.size());

			// All three months are derived from clones of the argument, so the caller's Calendar
			// is never modified.
			left.add(Calendar.MONTH, -1);
			center.add(Calendar.MONTH, 0);
			right.add(Calendar.MONTH, +1);
			leftMonth.setMonth(left);
			month.setMonth(center);
			rightMonth.setMonth(right);

		}
	}

	/**
	 * Returns the middle month that is displayed on calendar
	 * 
	 * @return the month that is currently displayed on calendar
	 */
	public final Calendar getCurrentMonth() {
		// Unlike the other methods there is no null check here. The pager must already be set,
		// either by the constructor or by instantiateItem.
		int current = pager.getCurrentItem();
		CalendarMonthView month = months.get((current) % months.size());
		return month.getMonth();
	}

	/**
	 * Registers observer that will be notified when date pick happens
	 */
	public final void registerDatePickObserver(
			CalendarDatePick calendarDatePickObserver) {
		for (CalendarMonthView month : months) {
			month.registerCalendarDatePickObserver(calendarDatePickObserver);
		}
	}

	@Override
	public final Object instantiateItem(View collection, int position) {
		// The pager reference is replaced by whatever container is instantiating pages, so later
		// swipe calls act on that pager.
		pager = (ViewPager) collection;
		int current = pager.getCurrentItem();
		CalendarMonthView month = months.get((position) % months.size());
		
		// When the current page is being built, its two neighbour views are re-aimed at the
		// adjacent months so a swipe either way shows continuous months.
		if (position == current) {
			Calendar monthToApply = month.getMonth();
			Calendar left = (Calendar) monthToApply.clone();
			Calendar right = (Calendar) monthToApply.clone();
			left.add(Calendar.MONTH, -1);
			right.add(Calendar.MONTH, +1);

			CalendarMonthView leftMonth = months.get((position - 1)
					% months.size());
			CalendarMonthView rightMonth = months.get((position + 1)
					% months.size());
			rightMonth.setMonth(right);
			leftMonth.setMonth(left);
		}
		
		// Adjust created view
        if (pager.getChildCount() == months.size()) {
            Calendar centerCal = months.get((current) % months.size())
                    .getMonth();
            if (position > current) {
                Calendar newMonth = (Calendar) centerCal.clone();
                newMonth.add(Calendar.MONTH, 1);
                months.get((position) % months.size()).setMonth(newMonth);
            } else if (position < current) {
                Calendar newMonth = (Calendar) centerCal.clone();
                newMonth.add(Calendar.MONTH, -1);
                months.get((position) % months.size()).setMonth(newMonth);
            }
        }
		// Each of the three views is added to the pager only once. Later pages reuse views that
		// are already attached, which is also why destroyItem does nothing.
		if (pager.getChildCount() < months.size()) {
			pager.addView(month, 0);
		}

		return month;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {

	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public void restoreState(Parcelable aState, ClassLoader aLoader) {

	}

	@Override
	public final Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

	/**
	 * CALENDAR SWIPE METHODS
	 */
	@Override
	public void goToPreviousMonth() {
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}

	@Override
	public void goToNextMonth() {
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	@Override
	public final int getCount() {
		// The pager has a fixed number of pages, which bounds how far the user can swipe. Backing
		// it are only three views reused modulo 3.
		return 998;
	}

	/**
	 * Creates month view
	 */
	private CalendarMonthView createMonthView(LayoutInflater inflater) {
		// Inflated with no parent. The view gets attached later by instantiateItem.
		CalendarMonthView month = (CalendarMonthView) inflater.inflate(
				R.layout.calendar_month, null, false);
		month.setButtonsListener(this);
		return month;
	}
}
