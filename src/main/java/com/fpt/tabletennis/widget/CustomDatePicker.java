/*
 * Bottom dialog with five NumberPicker wheels for year, month, day, hour and minute, limited by
 * the start and end times given to the constructor. The constructor parses both bounds, gives the
 * year wheel the range of their years and the other wheels their calendar ranges, and ties the day
 * wheel's maximum to the chosen year and month. show() moves the wheels to a starting time pulled
 * inside the bounds. The select button reads the wheels, clamps that time again and passes it to
 * the ResultHandler as text in the same pattern.
 */
package com.fpt.tabletennis.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.fpt.tabletennis.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time picker dialog with year, month, day, hour and minute wheels. The chosen time is
 * handed back as "yyyy-MM-dd HH:mm", kept between the start and end bounds.
 */
public class CustomDatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    public interface ResultHandler {
        void handle(String time);
    }

    private final ResultHandler handler;
    /**
     * Full date-time bounds; only their years limit a wheel, and clamp enforces the rest.
     */
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    private final Dialog dialog;
    private final NumberPicker np_year, np_month, np_day, np_hour, np_minute;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        startCalendar.setTime(parse(startDate));
        endCalendar.setTime(parse(endDate));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Only the year wheel follows the bounds; the other wheels keep their full ranges, so a
        // time outside the bounds can be dialled in and is pulled back by clamp on select.
        np_year = initPicker(R.id.np_year, startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));
        np_month = initPicker(R.id.np_month, 1, 12);
        np_day = initPicker(R.id.np_day, 1, 31);
        np_hour = initPicker(R.id.np_hour, 0, 23);
        np_minute = initPicker(R.id.np_minute, 0, 59);
        // Year changes matter for February in leap years; month changes matter for 30- and 31-day
        // months.
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        np_year.setOnValueChangedListener(dayUpdater);
        np_month.setOnValueChangedListener(dayUpdater);

        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // clear() drops the current seconds and milliseconds, so the result is exactly the
                // minute picked.
                c.clear();
                // Calendar months start at 0 and the wheel at 1, hence the -1.
                c.set(np_year.getValue(), np_month.getValue() - 1, np_day.getValue(),
                        np_hour.getValue(), np_minute.getValue());
                // Example: with the start bound 2020-03-05 08:00, a pick of 2020-03-01 09:30 lies
                // before it, so the handler receives "2020-03-05 08:00".
                handler.handle(format(clamp(c.getTime())));
                dialog.dismiss();
            }
        });
    }

    private NumberPicker initPicker(int id, int min, int max) {
        NumberPicker picker = dialog.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus keeps the wheel's text field from taking focus, so values are
        // changed by scrolling only.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Values are shown with two digits, e.g. 5 as "05"; the wheel values themselves
                // stay plain ints.
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        });
        return picker;
    }

    /** The day wheel follows the length of the chosen month. */
    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Day 1 is used so that setting year and month cannot roll over into the next month.
        c.set(np_year.getValue(), np_month.getValue() - 1, 1);
        // Example: year 2024 with month 2 gives 29, and 2023 gives 28. Lowering the maximum also
        // lowers a current day above it, e.g. from 31 to 28.
        np_day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** true: hours and minutes are picked too; false: only the date. */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // Hidden wheels keep their values, so select still uses the hour and minute that show()
        // set.
        np_hour.setVisibility(visibility);
        np_minute.setVisibility(visibility);
    }

    /** Whether the wheels wrap around. */
    public void setIsLoop(boolean isLoop) {
        np_year.setWrapSelectorWheel(isLoop);
        np_month.setWrapSelectorWheel(isLoop);
        np_day.setWrapSelectorWheel(isLoop);
        np_hour.setWrapSelectorWheel(isLoop);
        np_minute.setWrapSelectorWheel(isLoop);
    }

    /** Opens the picker at currentTime ("yyyy-MM-dd HH:mm"), moved into the bounds. */
    public void show(String currentTime) {
        Calendar c = Calendar.getInstance();
        // Clamped first so every value set below lies inside its wheel's range; the year in
        // particular must fall between the two bound years.
        c.setTime(clamp(parse(currentTime)));
        np_year.setValue(c.get(Calendar.YEAR));
        np_month.setValue(c.get(Calendar.MONTH) + 1);
        // The day range is updated before the day is set, because setting the month wheel in code
        // does not fire the listener, so day 31 would otherwise be cut to an earlier month's
        // maximum.
        updateDayRange();
        np_day.setValue(c.get(Calendar.DAY_OF_MONTH));
        np_hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        np_minute.setValue(c.get(Calendar.MINUTE));
        dialog.show();
    }

    private Date clamp(Date date) {
        // Calendar.getTime returns a new Date on each call, so callers of clamp never get the
        // bound's own Date.
        if (date.before(startCalendar.getTime())) {
            return startCalendar.getTime();
        }
        if (date.after(endCalendar.getTime())) {
            return endCalendar.getTime();
        }
        return date;
    }

    /** Unparsable text counts as now. */
    private static Date parse(String time) {
        try {
            // The pattern needs the full "yyyy-MM-dd HH:mm", so a date alone such as "2020-03-05"
            // fails to parse and becomes the current time.
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return new Date();
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(date);
    }
}
