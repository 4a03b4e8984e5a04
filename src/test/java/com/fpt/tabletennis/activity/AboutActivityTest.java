/*
 * Opens the about screen and checks only the two ends of its long text view.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;

import org.junit.Test;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutShowsCompanyText() {
        AboutActivity screen = start(AboutActivity.class);
        String text = ((TextView) screen.findViewById(R.id.tv_about)).getText().toString();
        // The eight leading spaces are part of the expected text, so startsWith fails if the
        // indent is trimmed.
        assertTrue(text.startsWith("        蓝海运动集团是河南濮阳一家专业的体育文化产业公司。"));
        assertTrue(text.endsWith("欢迎各界朋友携手创造中国体育产业美好未来。"));
    }
}
