/*
 * Submits feedback twice. Empty text is refused and keeps the screen open, while real text is
 * stored by the stub server and closes the screen.
 */
package com.fpt.tabletennis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.R;

import org.junit.Test;

import java.util.Collections;

public class FeedbackActivityTest extends AppTestBase {

    @Test
    public void feedbackIsStoredAndClosesScreenEmptyIsRefused() throws Exception {
        FeedbackActivity screen = start(FeedbackActivity.class);
        click(screen, R.id.bt_commit);
        waitForToast("输入内容不能为空!");
        assertFalse(screen.isFinishing());

        type(screen, R.id.et_input, "希望增加夜场活动");
        click(screen, R.id.bt_commit);
        waitForToast("提交反馈成功!");
        // singletonList also proves that the refused empty attempt stored nothing.
        assertEquals(Collections.singletonList("希望增加夜场活动"), server.feedback());
        assertTrue(screen.isFinishing());
    }
}
