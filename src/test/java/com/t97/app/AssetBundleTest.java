/*
 * Checks the asset index against the shipped assets: existence, content, length and listing of one
 * settings file and its directory, plus missing paths.
 */
package com.t97.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetBundleTest {
    private final ActivityController<MainActivity> app = AppDriver.start();

    @After
    public void finish() {
        AppDriver.finish(app);
    }

    @Test
    public void indexesAndReadsShippedAssets() throws Exception {
        AssetBundle.init();
        String settings = "Data/GameSettings.json";
        byte[] expected = FileHelper.readBytes(app.get().getAssets().open(settings));

        assertTrue(AssetBundle.fileExist(settings));
        // Files and directories are told apart: the directory name is not a file and the file is
        // not a directory.
        assertFalse(AssetBundle.fileExist("Data"));
        assertTrue(AssetBundle.directoryExist("Data"));
        assertFalse(AssetBundle.directoryExist(settings));
        assertArrayEquals(expected, AssetBundle.read(settings));
        assertEquals(expected.length, AssetBundle.fileLength(settings));
        assertEquals(-1, AssetBundle.fileLength("Data/Missing.json"));

        assertEquals(Arrays.asList(settings), Arrays.asList(AssetBundle.findFile("Data", false)));
        // Listing the root without recursion leaves out the nested file; with recursion it is
        // found.
        assertFalse(Arrays.asList(AssetBundle.findFile("", false)).contains(settings));
        assertTrue(Arrays.asList(AssetBundle.findFile("", true)).contains(settings));
        List<String> directories = Arrays.asList(AssetBundle.findDirectory("", true));
        assertTrue(directories.contains("Data"));
        // The root itself is not listed among its own directories.
        assertFalse(directories.contains(""));
        assertEquals(0, AssetBundle.findDirectory("Data", true).length);
        // An unknown directory gives null, while a known one with nothing to list gives an empty
        // array.
        assertNull(AssetBundle.findFile("Maps", true));
        assertNull(AssetBundle.findDirectory("Maps", false));
    }
}
