/*
 * Dialog that pairs a DatePicker with a 24-hour TimePicker. Both are preset from a time string,
 * and the OK button sends back the chosen value in the same format.
 */
package net.caltador.smartwater.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 日期加时间的选择框：以 yyyy-MM-dd HH:mm 给出初始时间，确定后以同样格式回传
 */
public class MyTimeDialog extends Dialog {

    public interface onTimeChangeListener {
        void onTimeChange(String time);
    }

    /**
     * time must be the fixed-width yyyy-MM-dd HH:mm form. Fields are taken from fixed offsets 0-4,
     * 5-7, 8-10, 11-13 and 14-16, so shorter or non-numeric text throws. The listener is called
     * without a null check.
     */
    public MyTimeDialog(Context context, String time, final onTimeChangeListener listener) {
        super(context);
        setTitle("选择时间");
        final DatePicker datePicker = new DatePicker(context);
        // DatePicker months are zero-based, so the month is reduced by one. For example, "03"
        // becomes 2.
        datePicker.updateDate(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(5, 7)) - 1,
                Integer.parseInt(time.substring(8, 10)));
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Integer.parseInt(time.substring(11, 13)));
        timePicker.setCurrentMinute(Integer.parseInt(time.substring(14, 16)));
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the month offset back and zero-pads every field. For example, month 2 and
                // hour 9 become "-03-" and "09".
                listener.onTimeChange(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute()));
                // The listener runs before the dialog closes.
                dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(ok);
        setContentView(layout);
    }
}
