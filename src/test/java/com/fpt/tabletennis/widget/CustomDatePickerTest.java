/*
 * Drives one CustomDatePicker bounded to 2018-01-01 00:00 through 2100-01-01 00:00 and checks the
 * strings it hands back: a start before the range comes back as the lower bound, a time inside it
 * unchanged, and a choice past the upper bound as the upper bound.
 */
package com.fpt.tabletennis.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.NumberPicker;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomDatePickerTest extends AppTestBase {

    @Test
    public void pickedTimeIsClampedToBoundsAndFormatted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        CustomDatePicker picker = new CustomDatePicker(activity, picked::add, "2018-01-01 00:00", "2100-01-01 00:00");

        picker.show("2000-06-15 12:00");
        // Later show calls are checked through this same dialog object, so the test relies on the
        // picker reusing one dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_select).performClick();

        picker.show("2020-02-09 08:05");
        // 2020 is a leap year, so February's day wheel ends at 29.
        assertEquals(29, ((NumberPicker) dialog.findViewById(R.id.np_day)).getMaxValue());
        dialog.findViewById(R.id.tv_select).performClick();

        picker.show("2099-12-31 23:59");
        ((NumberPicker) dialog.findViewById(R.id.np_year)).setValue(2100);
        ((NumberPicker) dialog.findViewById(R.id.np_month)).setValue(6);
        dialog.findViewById(R.id.tv_select).performClick();
        assertEquals(Arrays.asList("2018-01-01 00:00", "2020-02-09 08:05", "2100-01-01 00:00"), picked);
    }
}
