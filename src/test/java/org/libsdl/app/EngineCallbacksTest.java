/*
 * Calls the Java methods the engine calls, from the threads it would use, and checks their
 * effects: the window title and unknown commands, the text field and soft keyboard, blocking
 * message boxes, sound output and capture, and reads from the expansion file. AppDriver.startGame
 * supplies an activity whose game layout and surface already exist. Native calls land in
 * AppDriver.engineLog, and work that reaches the UI thread is awaited with AppDriver.await before
 * asserting.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.t97.app.AppDriver;
import com.t97.app.BuildConfig;
import com.t97.app.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the engine calls on the Java side, called as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {
    private final ActivityController<MainActivity> app = AppDriver.startGame();

    @After
    public void finish() {
        AppDriver.finish(app);
    }

    @Test
    public void commandsSetTitleAndLogUnknownOnes() {
        SDL.setActivityTitle("Level 2");
        // 0x8001 is not a command the activity handles, and it is logged in decimal as 32769.
        SDL.sendMessage(0x8001, 4);
        // The title is checked through await, since the change may land after setActivityTitle
        // returns.
        AppDriver.await(() -> "Level 2".contentEquals(app.get().getTitle()));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDL")) {
            logged |= item.msg.equals("error handling message, command is 32769");
        }
        assertTrue(logged);
    }

    @Test
    public void textInputIsPlacedTakesKeysAndHides() {
        SDL.showTextInput(10, 20, 300, 40);
        AppDriver.await(() -> SDL.m_TextEdit != null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) SDL.m_TextEdit.getLayoutParams();
        assertSame(SDL.m_Layout, SDL.m_TextEdit.getParent());
        // The four arguments become the field's left and top margins and its width and height
        // inside the game layout.
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(40, params.height);
        assertTrue(SDL.m_TextEdit.hasFocus());
        InputMethodManager imm = (InputMethodManager) app.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // KEYCODE_B is 30 on Android, the number the engine gets; BACK on release is caught before
        // the input method and reported as lost keyboard focus.
        SDL.m_TextEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        SDL.m_TextEdit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.engineLog().contains("onNativeKeyDown(30)"));
        assertTrue(AppDriver.engineLog().contains("onNativeKeyboardFocusLost()"));

        // Command 3 with no argument hides the field and the soft keyboard.
        SDL.sendCommand(3, null);
        AppDriver.await(() -> SDL.m_TextEdit.getVisibility() == View.GONE);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void messageBoxReturnsClickedButtonOrEnterButton() {
        // The two results are written by the engine thread and read only after it has ended.
        int[] chosen = new int[2];
        Thread engine = new Thread(() -> {
            // Each call blocks until its dialog is answered, so both run on their own thread while
            // the test drives the dialogs.
            chosen[0] = SDL.messageboxShowMessageBox(0, "Save", "Save the game?",
                new int[] {0, 1}, new int[] {7, 9}, new String[] {"No", "Yes"}, null);
            chosen[1] = SDL.messageboxShowMessageBox(0, "Quit", "Quit the game?",
                new int[] {2, 1}, new int[] {3, 4}, new String[] {"Stay", "Quit"}, null);
        });
        engine.start();

        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Save", shadowOf(dialog).getTitle());
        List<View> views = views(dialog.getWindow().getDecorView());
        assertTrue(views.stream().anyMatch(v -> v instanceof TextView && "Save the game?".contentEquals(((TextView) v).getText())));
        // Clicking No returns 7, the entry of the id array that matches No.
        views.stream().filter(v -> v instanceof Button && "No".contentEquals(((Button) v).getText())).findFirst().get().performClick();

        // The second box is a new Dialog, so a change in the latest dialog means the first one was
        // answered.
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != dialog);
        // Enter picks the button whose flag is 1, Quit, whose id is 4; the key down and the key up
        // are both sent.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppDriver.await(() -> !engine.isAlive());
        assertEquals(7, chosen[0]);
        assertEquals(4, chosen[1]);
    }

    /**
     * Collects the view and all its descendants depth-first, the view itself first.
     */
    private static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    @Test
    public void soundPlaysWholeBuffersAndCaptureReads() {
        assertEquals(0, SDL.audioOpen(44100, true, true, 1024));
        PartialAudioTrack.samplesWritten = 0;
        // PartialAudioTrack takes at most 1000 samples a write, so a total of 2500 means the
        // method kept writing: 1000, 1000, then 500.
        SDL.audioWriteShortBuffer(new short[2500]);
        assertEquals(2500, PartialAudioTrack.samplesWritten);
        SDL.audioClose();

        int[] bytesWritten = new int[1];
        // 8-bit output goes through Robolectric's own write path, and this listener sees it as
        // byte counts.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytesWritten[0] += data.length);
        assertEquals(0, SDL.audioOpen(22050, false, false, 512));
        SDL.audioWriteByteBuffer(new byte[512]);
        assertEquals(512, bytesWritten[0]);
        SDL.audioClose();

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Blocking reads fill the whole array and non-blocking ones half of it, so the
                // results of 256 and 128 show the flag is passed on.
                return isBlocking ? sizeInShorts : sizeInShorts / 2;
            }
        });
        assertEquals(0, SDL.captureOpen(16000, true, false, 256));
        assertEquals(256, SDL.captureReadShortBuffer(new short[256], true));
        assertEquals(128, SDL.captureReadShortBuffer(new short[256], false));
        SDL.captureClose();
    }

    @Test
    public void expansionFileEntriesAreReadAndMissingOnesThrow() throws Exception {
        try {
            // With no .obb file in place, the open must fail with IOException.
            SDL.openAPKExpansionInputStream("Data/Map001.json");
            fail("no expansion file yet");
        } catch (IOException expected) {
        }

        ShadowEnvironment.addExternalDir("external");
        // The file is named from the app's version code and id, as main.<code>.<id>.obb in the obb
        // folder.
        File obb = new File(app.get().getObbDir(), "main." + BuildConfig.VERSION_CODE + "." + BuildConfig.APPLICATION_ID + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("Data/Map001.json"));
            zip.write("{\"w\":20}".getBytes("UTF-8"));
        }
        assertEquals("{\"w\":20}", new String(SDL.openAPKExpansionInputStream("Data/Map001.json").readAllBytes(), "UTF-8"));
        try {
            // The file exists but lacks this entry, which also fails with IOException.
            SDL.openAPKExpansionInputStream("Data/Map002.json");
            fail("no such entry");
        } catch (IOException expected) {
        }
    }
}
