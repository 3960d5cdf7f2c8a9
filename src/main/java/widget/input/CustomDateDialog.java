/*
 * Fills a TextView by picking a date, using one DatePickerDialog built up front and reused, with a
 * shared Calendar carrying the date between calls. show seeds the dialog from the Date in the
 * view's tag. onDateSet writes the picked date back as both display text and tag, so reopening
 * starts at the last choice.
 */
package widget.input;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import com.garvitro.rxtab.util.general.CommonUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class CustomDateDialog implements DatePickerDialog.OnDateSetListener {

    private final Calendar calendar = Calendar.getInstance();
    private final DatePickerDialog dateDialogue;
    private TextView view;

    private static Pattern datePattern = Pattern.compile("\\d{2}/\\d{2}/\\d{2}");


    public CustomDateDialog(Context context) {

        dateDialogue = new DatePickerDialog(context, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void show(TextView view) {
        // A call to show while the dialog is open is ignored, so the target view cannot switch
        // mid-pick.
        if (!dateDialogue.isShowing()) {
            this.view = view;
            String dt = CommonUtils.getString(view);
            // Only a view with text and a Date tag reseeds the calendar; otherwise the dialog
            // opens on the previous pick or on the creation date.
            if (dt != null && !"".equals(dt)) {
                Date d = (Date) view.getTag();
                if (d != null) {
                    calendar.setTime(d);
                }
            }

            dateDialogue.updateDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            dateDialogue.show();
        }
    }


    /**
     * The calendar keeps its time of day from creation, and only year, month and day change.
     */
    private void updateDisplay(int year, int month, int day) {
        if (view != null) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            view.setText(CommonUtils.formatDate(calendar.getTime()));
            view.setTag(calendar.getTime());
        }
    }


    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        updateDisplay(year, monthOfYear, dayOfMonth);
    }
}
