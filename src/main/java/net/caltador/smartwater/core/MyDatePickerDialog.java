/*
 * Wraps DatePickerDialog so callers work in yyyy-MM-dd strings: the constructor slices year, month
 * and day out of fixed positions of the given string, and the inner listener formats the picked
 * date back. The string must have digits at those positions, or parseInt and substring throw.
 */
package net.caltador.smartwater.core;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Locale;

/**
 * 日期选择框：以 yyyy-MM-dd 给出初始日期，并以同样格式回传所选日期
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public interface onDateSetListener {
        void onDateSet(String date);
    }

    public MyDatePickerDialog(Context context, String date, final onDateSetListener listener) {
        super(context, new OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The platform month is 0-based, so it gets +1 here and -1 in the constructor;
                // e.g. month 0 prints as 01.
                listener.onDateSet(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1,
                Integer.parseInt(date.substring(8, 10)));
    }
}
