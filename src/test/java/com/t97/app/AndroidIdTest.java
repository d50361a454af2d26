/*
 * Checks how the app's unique id is derived and where it is kept. Each test starts with a fixed
 * system ANDROID_ID, the cached id cleared and the player signed in. The first test shows
 * preferences alone keeping the id when the system value changes. The second, with storage
 * permission, shows a file on external storage restoring the id after preferences are wiped.
 */
package com.t97.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDL;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AndroidIdTest {
    private final ActivityController<MainActivity> app = AppDriver.start();
    /**
     * The id the app should report: the name-based UUID of the fixed ANDROID_ID's bytes.
     */
    private final String expected = UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString();

    @Before
    public void signIn() throws Exception {
        Settings.Secure.putString(app.get().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The cache is cleared after the system value is set, so the first getAndroidId in a test
        // reads the new value.
        forget();
        AppDriver.signIn(app.get(), "player@example.com");
    }

    @After
    public void finish() throws Exception {
        AppDriver.finish(app);
        forget();
    }

    /** The process forgets the id, as a new one would. */
    private static void forget() throws Exception {
        // Reflection clears the private static cache so the next call must derive or load the id
        // again.
        Field uniqueId = AndroidId.class.getDeclaredField("uniqueId");
        uniqueId.setAccessible(true);
        uniqueId.set(null, null);
    }

    @Test
    public void idComesFromSystemAndIsKeptInPreferences() throws Exception {
        assertEquals(expected, SDL.getAndroidId());
        assertEquals(expected, SDL.getAndroidId());
        forget();
        Settings.Secure.putString(app.get().getContentResolver(), Settings.Secure.ANDROID_ID, "another");
        // The old id still comes back after the cache is gone and the system value changed, so it
        // has to come from preferences.
        assertEquals(expected, SDL.getAndroidId());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".com.t97.mfyxy.conf").exists());

        assertEquals(app.get().getPackageCodePath(), Device.getApkPath());
        assertEquals(app.get().getExternalFilesDir(null).getAbsolutePath(), Device.getExternalFilesDir());
    }

    @Test
    public void withStoragePermissionExternalFileRestoresId() throws Exception {
        shadowOf(app.get().getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(expected, SDL.getAndroidId());
        File external = new File(Environment.getExternalStorageDirectory(), ".com.t97.mfyxy.conf");
        assertEquals(expected, FileHelper.readText(external.getPath()));

        forget();
        // Preferences are wiped as well, leaving only the external file to supply the id, which is
        // then written back to them.
        app.get().getSharedPreferences("com.t97.mfyxy.xml", Context.MODE_PRIVATE).edit().clear().commit();
        Settings.Secure.putString(app.get().getContentResolver(), Settings.Secure.ANDROID_ID, "another");
        assertEquals(expected, SDL.getAndroidId());
        assertEquals(expected, app.get().getSharedPreferences("com.t97.mfyxy.xml", Context.MODE_PRIVATE).getString("unique_id", null));
    }
}
