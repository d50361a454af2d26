/*
 * Reads files out of the app's expansion archive, a zip kept in the OBB directory. The archive is
 * opened lazily on the first call and kept open in a static field for every later call.
 */
package org.libsdl.app;

import com.t97.app.BuildConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * APK扩展文件（OBB目录下的 main.版本号.包名.obb，zip格式）
 */
public class SDLApkFile {
    private static ZipFile m_ExpansionFile;

    /**
     * 打开扩展文件中的一个文件
     *
     * @param fileName 扩展文件中的路径
     * @return 输入流
     * @throws IOException 扩展文件或其中的文件不存在
     */
    public static InputStream openInputStream(String fileName) throws IOException {
        // If opening throws, the field stays null, so the next call tries again.
        if (m_ExpansionFile == null) {
            File file = new File(SDL.m_Activity.getObbDir(),
                "main." + BuildConfig.VERSION_CODE + "." + BuildConfig.APPLICATION_ID + ".obb");
            m_ExpansionFile = new ZipFile(file);
        }
        ZipEntry entry = m_ExpansionFile.getEntry(fileName);
        if (entry == null) {
            throw new FileNotFoundException("No " + fileName + " in " + m_ExpansionFile.getName());
        }
        return m_ExpansionFile.getInputStream(entry);
    }
}
