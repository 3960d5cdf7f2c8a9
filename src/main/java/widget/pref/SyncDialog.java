/*
 * Presents a preference dialog that edits follow-up reminder settings kept in shared preferences:
 * whether reminders are on, a day count, an SMS body and a time. The summary and the form are both
 * built from the stored values. A time picker rewrites the time button's label, and the DONE
 * listener checks the fields, stores them, refreshes the summary and schedules or cancels the
 * alarm in SendSMSService. The static getTime/formatTime pair turns the stored time label into
 * hour and minute and back.
 */
package widget.pref;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.garvitro.rxtab.R;
import com.garvitro.rxtab.activity.SendSMSService;
import com.garvitro.rxtab.dialog.AbstractDialog;
import com.garvitro.rxtab.util.general.CommonUtils;

public class SyncDialog extends DialogPreference implements View.OnClickListener {

    public SyncDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the preferences afresh on every call, so after notifyChanged the text matches what was
     * just stored; a missing time shows as 10:00 through getTime's default.
     */
    @Override
    public CharSequence getSummary() {
        final SharedPreferences pref = getPreferenceManager().getSharedPreferences();
        final boolean active = pref.getBoolean(getContext().getString(R.string.PREF_AUTO_FOLLOW_ACTIVE), false);
        final int d = pref.getInt(getContext().getString(R.string.PREF_FOLLOW_DAYS), -1);
        final String sTime = pref.getString(getContext().getString(R.string.PREF_FOLLOW_TIME), "");
        final int[] time = getTime(sTime);
        final String summary;
        if (active) {
            summary = "Remind before " + d + " Days At " + formatTime(time[0], time[1]);
        } else {
            summary = " Do Not Remind auto";
        }
        return summary;
    }

    /**
     * Each dialog gets its own freshly inflated form, filled from preferences before it is shown.
     */
    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.auto_followup_pref, null);
        final SharedPreferences pref = getPreferenceManager().getSharedPreferences();
        final boolean active = pref.getBoolean(getContext().getString(R.string.PREF_AUTO_FOLLOW_ACTIVE), false);
        final int d = pref.getInt(getContext().getString(R.string.PREF_FOLLOW_DAYS), -1);
        final String sTime = pref.getString(getContext().getString(R.string.PREF_FOLLOW_TIME), "");
        final int[] time = getTime(sTime);

        final String body = pref.getString(getContext().getString(R.string.PREF_FOLLOW_SMS_BODY), "");
        final CheckBox chkActive = (CheckBox) view.findViewById(R.id.chkActive);
        final EditText txtDaysBefore = (EditText) view.findViewById(R.id.txtDayBefore);
        final EditText txtBody = (EditText) view.findViewById(R.id.txtBody);
        final Button btnTime = (Button) view.findViewById(R.id.btnTime);
        chkActive.setChecked(active);
        // -1 is the unset day count, shown as an empty field.
        txtDaysBefore.setText(d >= 0 ? "" + d : "");
        txtBody.setText(body);
        btnTime.setText(formatTime(time[0], time[1]));
        btnTime.setOnClickListener(this);

        builder.setView(view);
        // An early return from this listener leaves the preferences untouched, though the
        // AlertDialog still closes after the error is shown.
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Views are fetched again from the shown dialog, since the form is inflated per
                // dialog.
                final Dialog dlg = (Dialog) dialog;
                final SharedPreferences pref = getPreferenceManager().getSharedPreferences();
                final CheckBox chkActive = (CheckBox) dlg.findViewById(R.id.chkActive);
                final EditText txtDaysBefore = (EditText) dlg.findViewById(R.id.txtDayBefore);
                final EditText txtBody = (EditText) dlg.findViewById(R.id.txtBody);
                final Button btnTime = (Button) dlg.findViewById(R.id.btnTime);

                // -1 is passed as the fallback, matching the unset marker used when the form is
                // filled.
                final int days = CommonUtils.asInt(txtDaysBefore, -1);
                final String body = CommonUtils.getString(txtBody);
                // The button label is the source of the time, so it always carries formatTime
                // output from preferences or from the picker.
                final String time = CommonUtils.getString(btnTime);
                // Validation runs only when the checkbox is ticked; an inactive save keeps
                // whatever was typed, even a day count of -1.
                if (chkActive.isChecked()) {
                    if (days < 0) {
                        AbstractDialog.showError(getContext(), "Error", "Days must be above 0");
                        return;
                    } else if (TextUtils.isEmpty(body)) {
                        AbstractDialog.showError(getContext(), "Error", "Missing SMS Body");
                        return;
                    } else if (TextUtils.isEmpty(time)) {
                        AbstractDialog.showError(getContext(), "Error", "Missing SMS Time");
                        return;
                    }
                }
                final SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(getContext().getString(R.string.PREF_AUTO_FOLLOW_ACTIVE), chkActive.isChecked());
                editor.putInt(getContext().getString(R.string.PREF_FOLLOW_DAYS), days);
                editor.putString(getContext().getString(R.string.PREF_FOLLOW_SMS_BODY), body);
                editor.putString(getContext().getString(R.string.PREF_FOLLOW_TIME), time);
                // apply() commits to disk in the background while the in-memory values update at
                // once, which is why notifyChanged right after sees the new data.
                editor.apply();
                notifyChanged();
                if (chkActive.isChecked()) {
                    // The label just saved is split back into hour and minute, e.g. "08:15 AM"
                    // gives {8, 15}.
                    SendSMSService.registerFollowupAlarm(getContext(), SyncDialog.getTime(time), false);
                } else {
                    SendSMSService.unRegisterFollowupAlarm(getContext());
                }
            }
        });

    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, 0);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnTime:
                // Opens at 10:00 in 12-hour mode whatever the button shows; the chosen time only
                // relabels the button until DONE stores it.
                final TimePickerDialog dlg = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        ((Button) v).setText(formatTime(hourOfDay, minute));
                    }
                }, 10, 00, false);
                dlg.show();
                break;
        }
    }

    // Parses text written by formatTime ("HH:MM AM/PM"); defaults to 10:00.
    public static int[] getTime(final String text) {
        int h = 10;
        int m = 0;
        if (!TextUtils.isEmpty(text)) {
            // The text must be at least five characters long, with the hour in positions 0-1 and
            // the minutes in 3-4, or substring throws; "11:45 AM" yields 11 and 45, and the suffix
            // is not read.
            h = CommonUtils.asInt(text.substring(0, 2), 10);
            m = CommonUtils.asInt(text.substring(3, 5), 0);
        }
        return new int[]{h, m};
    }

    /**
     * The hour is zero-padded but not converted to 12-hour form, and AM or PM is picked from it:
     * (7, 0) gives "07:00 AM" and (19, 5) gives "19:05 PM", so getTime recovers the hour from the
     * first two digits alone.
     */
    public static String formatTime(final int hour, final int minute) {
        String h;
        String m;

        if (hour < 10) {
            h = "0" + hour;
        } else {
            h = hour + "";
        }
        if (minute < 10) {
            m = "0" + minute;
        } else {
            m = minute + "";
        }

        return h + ":" + m + " " + (hour >= 12 ? "PM" : "AM");
    }

}
