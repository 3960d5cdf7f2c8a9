/*
 * Asks for a date range with two pickers in a row: the first fills from, its callback opens the
 * second for to, and only a to date not before from reaches the listener. The first flag is the
 * shared state that tells openDatePicker which end to seed and title, and tells onDateSet which
 * end to store.
 */
package widget.input;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class DateRangeSelector implements DatePickerDialog.OnDateSetListener {
    DatePickerDialog dialog;
    private boolean first = true;
    private Date from;
    private Date to;
    private final OnDateRangeSetListener callBack;

    private final Context context;

    public interface OnDateRangeSetListener {

        void onRangeSet(Date from, Date to);
    }

    /**
     * range must hold at least two elements; a null entry makes that picker open on today.
     */
    public DateRangeSelector(Context context, OnDateRangeSetListener listner, Date[] range) {
        this.context = context;
        this.callBack = listner;
        this.from = range[0];
        this.to = range[1];

    }

    public static void show(Context context, OnDateRangeSetListener callBack, Date[] range) {
        DateRangeSelector selector = new DateRangeSelector(context, callBack, range);
        selector.openDatePicker();
    }

    private void openDatePicker() {
        Calendar cal = Calendar.getInstance();
        // The first picker starts at from and the second at to, or at today when that end is null.
        if (first && from != null) {
            cal.setTime(from);
        } else if (!first && to != null) {
            cal.setTime(to);
        }
        DatePickerDialog dlg = new DatePickerDialog(context, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dlg.setTitle(first ? "Select From Date" : "Select To Date");
        dlg.setCancelable(true);
        dlg.getDatePicker().setCalendarViewShown(false);
        dlg.show();
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // the picker is tagged once handled so a repeated callback is ignored
        if (view.getTag() == null) {
            // Calendar.getInstance keeps the current time of day, so picking the same day twice
            // gives a to slightly after from, and the range is accepted.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (first) {
                from = cal.getTime();
                first = false;
                openDatePicker();
            } else {
                to = cal.getTime();
                if (to != null && to.compareTo(from) < 0) {
                    // On an invalid range only a message is shown and no picker reopens, so the
                    // user must start again.
                    Toast.makeText(context, "Invalid Date\n From Date mast be before to Date", Toast.LENGTH_LONG).show();
                } else {
                    callBack.onRangeSet(from, to);
                }
            }
            view.setTag(Boolean.TRUE);
        }
    }
}
