/*
 * Turns a date-range menu choice into a start and end date and hands them to a listener. Fixed
 * choices are worked out at once from the current time. The "specific" choice opens a
 * DateRangeSelector, which reports back through the same listener.
 */
package com.garvitro.rxtab.activity;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;

import widget.input.DateRangeSelector;

public class DateHelper {
	public static boolean isDateMenuSelected(int menuId) {
		return R.id.date_range_today == menuId || R.id.date_range_current_month == menuId || R.id.date_range_last_month == menuId || R.id.date_range_last_7_days == menuId || R.id.date_range_specific == menuId;
	}

	public static void selectDateRange(AbstractActivity context, int menuId, Date[] currentRange, DateRangeSelector.OnDateRangeSetListener listner) {
		Calendar c = Calendar.getInstance();
		switch (menuId) {
		case R.id.date_range_today:
			Date[] range = CommonUtils.calculateRangeToday(c);
			listner.onRangeSet(range[0], range[1]);
			break;
		case R.id.date_range_current_month:
			range = CommonUtils.calculateMonthStartEnd(c);
			listner.onRangeSet(range[0], range[1]);
			break;
		case R.id.date_range_last_month:
			// The calendar is moved back one month first, so month start and end are worked out
			// for the previous month.
			c.add(Calendar.MONTH, -1);
			range = CommonUtils.calculateMonthStartEnd(c);
			listner.onRangeSet(range[0], range[1]);
			break;
		case R.id.date_range_last_7_days:
			range = new Date[2];
			// The end is taken as the current moment before the calendar is moved back, so the
			// range covers the seven days up to now.
			range[1] = c.getTime();
			c.add(Calendar.DAY_OF_YEAR, -7);
			range[0] = c.getTime();
			listner.onRangeSet(range[0], range[1]);
			break;
		case R.id.date_range_specific:
			// With no current range, the picker opens with both ends set to now.
			DateRangeSelector.show(context, listner, currentRange == null ? new Date[] { Calendar.getInstance().getTime(), Calendar.getInstance().getTime() } : currentRange);
			break;
		default:
			break;
		}
	}
}
