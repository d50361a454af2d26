/*
 * Exercises the app's file helpers in the external files folder: text is written, copied, read
 * back, hashed and located by path arithmetic; zip entries are unpacked by exact byte count; JSON
 * is saved and reloaded. JUnit builds a fresh instance for each test, so the AppDriver.start field
 * gives every method its own activity. AppDriver.finish tears that activity down afterwards.
 */
package com.t97.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
    private final ActivityController<MainActivity> app = AppDriver.start();
    /**
     * Every path below hangs off this folder, so deleteDirectory(root) in the first test removes
     * all it made.
     */
    private final String root = Device.getExternalFilesDir() + "/Save";

    @After
    public void finish() {
        AppDriver.finish(app);
    }

    @Test
    public void filesAreWrittenCopiedHashedAndDeleted() throws Throwable {
        FileHelper.writeText(root + "/a/slot1.txt", "hello");
        // Neither b nor b/c exists yet, so copyFile must create the missing parent folders, as
        // writeText above does for a.
        FileHelper.copyFile(root + "/a/slot1.txt", root + "/b/c/slot2.txt");

        assertEquals("hello", FileHelper.readText(root + "/b/c/slot2.txt"));
        // The same digest is checked on the copy here and on the original through checkMd5, so the
        // copy must match byte for byte.
        assertEquals("5d41402abc4b2a76b9719d911017c592", FileHelper.md5(root + "/b/c/slot2.txt"));
        assertTrue(FileHelper.checkMd5(root + "/a/slot1.txt", "5d41402abc4b2a76b9719d911017c592"));
        // A depth of 2 climbs two levels: from slot2.txt to c, then from c to b.
        assertEquals(root + "/b", FileHelper.getParentPath(root + "/b/c/slot2.txt", 2));
        assertEquals("c/slot2.txt", FileHelper.getRelativePath(root + "/b/c/slot2.txt", root + "/b"));
        assertEquals("slot2.txt", FileHelper.getFileName(root + "/b/c/slot2.txt"));

        FileHelper.deleteDirectory(root);
        assertFalse(FileHelper.isFileExist(root + "/a/slot1.txt"));
        assertFalse(FileHelper.isDirectoryExist(root));
        try {
            // A bare name has no separator to cut at, so the one-argument form is expected to
            // throw.
            FileHelper.getParentPath("slot1.txt");
            fail("no parent");
        } catch (Exception expected) {
        }
    }

    @Test
    public void zipEntriesAreUnpackedToTheirSize() throws Throwable {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Data/Map001.txt"));
            zip.write("map one".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("Data/Map002.txt"));
            zip.write("map two".getBytes("UTF-8"));
        }
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        zip.getNextEntry();
        // The size argument is the entry's byte count: "map one" is seven bytes in UTF-8 and comes
        // back whole.
        assertEquals("map one", ZipHelper.readText(zip, 7));
        zip.getNextEntry();
        ZipHelper.copyFile(zip, root + "/Data/Map002.txt", 7);
        assertEquals("map two", FileHelper.readText(root + "/Data/Map002.txt"));

        try {
            // Asking for 8 bytes from a 7-byte file runs the stream dry early, which must surface
            // as ExceptionHelper.Exception carrying COPY_FILE_FAILED; copyFile takes any
            // InputStream, not only a zip.
            ZipHelper.copyFile(new FileInputStream(root + "/Data/Map002.txt"), root + "/Data/Map003.txt", 8);
            fail("short entry");
        } catch (ExceptionHelper.Exception expected) {
            assertEquals(ErrorCode.COPY_FILE_FAILED, expected.getErrorCode());
        }
    }

    @Test
    public void jsonIsWrittenAndReadBack() throws Throwable {
        // The non-ASCII name checks that writing and reading keep the text's encoding.
        JSONObject save = new JSONObject().put("gold", 120).put("name", "勇者");
        JsonHelper.writeJson(root + "/save.json", save);
        JSONObject read = JsonHelper.readJson(root + "/save.json");
        assertEquals(120, read.getInt("gold"));
        assertEquals("勇者", read.getString("name"));
    }
}
