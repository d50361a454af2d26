/*
 * Checks that Misc.messageInfo, called off the UI thread as the engine would call it, shows a
 * dialog and holds that thread until OK is pressed, and afterwards logs the message under the
 * RPGMK tag.
 */
package com.t97.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final ActivityController<MainActivity> app = AppDriver.start();

    @After
    public void finish() {
        AppDriver.finish(app);
    }

    @Test
    public void messageFromEngineThreadWaitsForOkAndIsReported() {
        Thread engine = new Thread(() -> Misc.messageInfo(1005, "存档失败"));
        engine.start();

        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getTitle());
        assertEquals("存档失败, 异常码=1005", shadowOf(dialog).getMessage());
        // The engine thread is still alive while the dialog is up, so the call waits for the user
        // instead of returning at once.
        assertTrue(engine.isAlive());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> !engine.isAlive());
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RPGMK")) {
            reported |= item.msg.equals("error:存档失败, 异常码=1005");
        }
        assertTrue(reported);
        // No assertion follows, so the test passes only if sending a report directly returns
        // without throwing.
        ErrorReport.send(new IllegalStateException("reported directly"));
    }
}
