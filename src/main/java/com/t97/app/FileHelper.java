/*
 * Static helpers for paths, files and directories, built on java.io. The stream overloads of copy,
 * read and write do the work and leave their streams open; the path overloads open a stream,
 * delegate to the stream overload, and close the stream in a finally block. Writing to a path
 * first creates its parent directories through getParentPath, so such a path needs at least one
 * '/'. Text is always UTF-8. Copying and whole-stream reading take the expected size from
 * available() and fail when the byte count differs.
 */
package com.t97.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileHelper {
    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.isFile();
    }

    /**
     * Returns what follows the last '/'. A path without a '/' comes back whole, and a trailing '/'
     * gives an empty name.
     */
    public static String getFileName(String filePath) {
        int startIndex = filePath.lastIndexOf("/");
        if (startIndex == -1) {
            return filePath;
        } else {
            startIndex += "/".length();
            return filePath.substring(startIndex);
        }
    }

    public static boolean isDirectoryExist(String directoryPath) {
        File file = new File(directoryPath);
        return file.isDirectory();
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
        }
    }

    public static void deleteDirectory(String directoryPath) {
        File directoryHandle = new File(directoryPath);
        deleteDirectoryRecursively(directoryHandle);
    }

    /**
     * Children are removed before the directory itself, since File.delete removes only empty
     * directories.
     */
    private static void deleteDirectoryRecursively(File directoryHandle) {
        if (!directoryHandle.isDirectory()) {
            return;
        }

        String[] subDirectories = directoryHandle.list();
        for (String subDirectory : subDirectories) {
            File subDirectoryHandle = new File(directoryHandle, subDirectory);
            if (subDirectoryHandle.isDirectory()) {
                deleteDirectoryRecursively(subDirectoryHandle);
            } else if (subDirectoryHandle.isFile()) {
                subDirectoryHandle.delete();
            }
        }
        directoryHandle.delete();
    }

    /**
     * Example: "/sdcard/game/Data/a.json" with base "/sdcard/game" gives "Data/a.json".
     * "/sdcard/gamex/a" gives null because the character after the base is not '/', and a path
     * equal to the base gives null through the length check.
     */
    public static String getRelativePath(String filePath, String basePath) {
        int index = filePath.indexOf(basePath);
        if (index != 0 || filePath.length() < basePath.length() + 1
                || filePath.charAt(basePath.length()) != '/') {
            return null;
        }
        return filePath.substring(basePath.length() + 1);
    }

    public static String getParentPath(String path) throws Exception {
        return getParentPath(path, 1);
    }

    /**
     * Each level steps back one character and searches for the previous '/'. Example: "a/b/c" at
     * level 1 looks back from 4, finds 3 and returns "a/b"; at level 2 it looks back from 2, finds
     * 1 and returns "a". Asking for more levels than the path has throws.
     */
    public static String getParentPath(String path, int level) throws Exception {
        int index = path.length();
        for (int i=0;i<level;i++) {
            index -= 1;
            index = path.lastIndexOf('/', index);
            if (index < 0) {
                throw new Exception("Parent path not found. path=" + path + ", level=" + level);
            }
        }
        // The index equals the length only when level is zero or less and the loop never ran, so
        // the path is returned unchanged.
        if (index == path.length()) {
            return path;
        } else {
            return path.substring(0, index);
        }
    }

    public static void checkAndCreateDirectory(String directoryPath) {
        checkAndCreateDirectory(directoryPath, false);
    }

    /**
     * With deleteOldDirectory false, an existing directory is left as it is; mkdirs also creates
     * any missing parents.
     */
    public static void checkAndCreateDirectory(String directoryPath, boolean deleteOldDirectory) {
        File directoryHandle = new File(directoryPath);
        if (directoryHandle.isDirectory()) {
            if (false == deleteOldDirectory) {
                return;
            }
            directoryHandle.delete();
        }
        directoryHandle.mkdirs();
    }

    public static void copyFile(String fromPath,String toPath) throws Exception, ExceptionHelper.Exception {
        InputStream is = null;
        try {
            is = new FileInputStream(fromPath);
            copyFile(is, toPath);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
    public static void copyFile(InputStream is,String path) throws Exception, ExceptionHelper.Exception {
        OutputStream os = null;
        try {
            FileHelper.checkAndCreateDirectory(FileHelper.getParentPath(path));
            os = new FileOutputStream(path);
            FileHelper.copyFile(is, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }


    /**
     * The expected size comes from available() before copying starts, so a different byte count
     * raises COPY_FILE_FAILED after the data has already been written.
     */
    public static void copyFile(InputStream is, OutputStream os) throws IOException, ExceptionHelper.Exception {
        int length = is.available();
        int totalBytes = 0;
        byte[] buffer = new byte[IO_BLOCK];

        while (true) {
            int count = is.read(buffer);
            if (count <= 0) {
                break;
            }
            os.write(buffer, 0, count);
            totalBytes += count;
        }
        if (totalBytes != length) {
            ExceptionHelper.raiseException(ErrorCode.COPY_FILE_FAILED, "Copy file failed");
        }
    }

    public static byte[] readBytes(String filePath) throws IOException {
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            return FileHelper.readBytes(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * The array is sized by available(). Once the array is full, the requested length is 0, read
     * returns 0 and the loop ends. Example: with 10 bytes available, reads of 6 and 4 fill the
     * array, then a zero-length read stops the loop.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        int totalBytes2Read = is.available();
        byte[] data = new byte[totalBytes2Read];
        int nowBytesRead = 0;
        while (true) {
            int length2Read = totalBytes2Read - nowBytesRead;
            int result = is.read(data, nowBytesRead, length2Read);
            if (result <= 0) {
                break;
            } else {
                nowBytesRead += result;
            }
        }
        if (nowBytesRead != totalBytes2Read) {
            throw new IOException("Unkown io error. length=" + totalBytes2Read + ", totalBytes2Read=" + nowBytesRead);
        }
        return data;
    }

    /**
     * Creates the parent directories first and overwrites any existing file at the path.
     */
    public static void writeBytes(String filePath, byte[] data) throws Exception {
        FileOutputStream os = null;
        try {
            FileHelper.checkAndCreateDirectory(FileHelper.getParentPath(filePath));
            os = new FileOutputStream(filePath);
            writeBytes(os, data);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    public static void writeBytes(OutputStream os, byte[] data) throws IOException {
        os.write(data);
    }

    public static String readText(String filePath) throws IOException {
        byte[] data = readBytes(filePath);
        return new String(data, "UTF-8");
    }

    public static String readText(InputStream is) throws IOException {
        byte[] data = readBytes(is);
        return new String(data, "UTF-8");
    }

    public static void writeText(String filePath, String text) throws Exception {
        writeBytes(filePath, text.getBytes("UTF-8"));
    }

    public static void writeText(OutputStream os, String text) throws IOException {
        writeBytes(os, text.getBytes("UTF-8"));
    }

    public static String md5(String filePath) throws Exception {
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[IO_BLOCK];
            while (true) {
                int count = is.read(buffer);
                if (count <= 0) {
                    break;
                }
                messageDigest.update(buffer, 0, count);
            }

            byte[] md5Bytes = messageDigest.digest();
            String md5 = "";
            // Each byte is masked to 0..255 and written as two lowercase hex digits, so 0x0A
            // becomes "0a" and the digest string is 32 characters long.
            for (byte b : md5Bytes) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() < 2) {
                    md5 = md5 + "0" + hex;
                } else {
                    md5 += hex;
                }
            }
            return md5;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * The comparison is case-sensitive against md5's lowercase output.
     */
    public static boolean checkMd5(String filePath, String md5Value) throws Exception {
        String sourceMd5Value = md5(filePath);
        return sourceMd5Value.equals(md5Value);
    }

    /**
     * A 1 MiB buffer size, used by both copying and hashing.
     */
    private static final int IO_BLOCK = 1024 * 1024;
}
