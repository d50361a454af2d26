/*
 * Builds an in-memory index of the APK's assets once, answers existence and listing queries from
 * it, and reads content through AssetManager. init walks the asset tree from the root and records
 * each path that lists children as a directory and every other path as a file. It then links each
 * directory to its direct children. The query methods use the two static maps and need init to
 * have run first. read and fileLength open the asset directly and report failures instead of
 * throwing.
 */
package com.t97.app;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetBundle {
    /**
     * Set only after the walk and linking finish; later init calls return at once and keep the
     * existing index.
     */
    private static boolean isInit = false;
    private static AssetManager assetManager;

    private static Map<String, FileEntry> nameToFiles;
    private static Map<String, DirectoryEntry> nameToDirectories;

    private final static int INVALID_LENGTH = -1;

    public static void init() {
        Log.e("RPGMK","Asset Bundle init.");
        if (isInit) {
            return;
        }
        Log.e("RPGMK","Asset Bundle start getAssets");
        assetManager = MainActivity.instance.getAssets();
        Log.e("RPGMK","Asset Bundle getAssets="+assetManager.toString());
        importAssetList();
        Log.e("RPGMK","Asset Bundle importAssetList ok.");
        isInit = true;
    }

    /**
     * Returns the whole asset as bytes, or null after the error is reported when the asset can't
     * be opened or fully read.
     */
    public static byte[] read(String assetFileName) {
        InputStream is = null;
        try {
            is = assetManager.open(assetFileName, AssetManager.ACCESS_BUFFER);
            return FileHelper.readBytes(is);
        } catch (Throwable ex) {
            ErrorReport.send(ex);
        } finally {
            Misc.closeStreamIgnoreException(is);
        }
        return null;
    }

    /**
     * Returns null for a directory missing from the index, and an empty array for an indexed
     * directory with no files. When recursive, a directory's own files come before those of its
     * subdirectories, depth first.
     */
    public static String[] findFile(String directoryPath, boolean recursively) {
        List<String> paths = new ArrayList<>();
        if (false == findFileImpl(directoryPath, paths, recursively)) {
            return null;
        } else {
            return paths.toArray(new String[paths.size()]);
        }
    }

    private static boolean findFileImpl(String directoryPath, List<String> paths, boolean recursively) {
        DirectoryEntry entry = nameToDirectories.get(directoryPath);
        if (entry == null) {
            return false;
        }

        for (FileEntry file : entry.files) {
            paths.add(file.path);
        }

        if (recursively) {
            for (DirectoryEntry directory : entry.directories) {
                findFileImpl(directory.path, paths, true);
            }
        }
        return true;
    }

    public static String[] findDirectory(String directoryPath, boolean recursively) {
        List<String> paths = new ArrayList<>();
        if (false == findDirectoryImpl(directoryPath, paths, recursively)) {
            return null;
        } else {
            return paths.toArray(new String[paths.size()]);
        }
    }

    /**
     * Each subdirectory is added after its own descendants, so a recursive search of a with a/b/c
     * yields a/b/c before a/b.
     */
    private static boolean findDirectoryImpl(String parentDirectoryPath, List<String> paths, boolean recursively) {
        DirectoryEntry entry = nameToDirectories.get(parentDirectoryPath);
        if (entry == null) {
            return false;
        }

        for (DirectoryEntry directory : entry.directories) {
            if (recursively) {
                findDirectoryImpl(directory.path, paths, recursively);
            }
            paths.add(directory.path);
        }
        return true;
    }

    public static boolean fileExist(String fileRelativePath) {
        return nameToFiles.containsKey(fileRelativePath);
    }

    /**
     * Takes available() on a streaming open as the length, and returns -1 after the error is
     * reported when the asset can't be opened.
     */
    public static int fileLength(String assetFileName) {
        InputStream is = null;
        try {
            is = assetManager.open(assetFileName, AssetManager.ACCESS_STREAMING);
            return is.available();
        } catch (Throwable ex) {
            ErrorReport.send(ex);
        } finally {
            Misc.closeStreamIgnoreException(is);
        }
        return INVALID_LENGTH;
    }

    /**
     * Keys match exactly as listed, with no leading slash, and the asset root is indexed under the
     * empty string.
     */
    public static boolean directoryExist(String directoryRelativePath) {
        return nameToDirectories.containsKey(directoryRelativePath);
    }

    private static void importAssetList() {
        nameToFiles = new HashMap<>();
        nameToDirectories = new HashMap<>();

        try {
            // A failure in the walk or the linking is only reported, so the maps can stay partly
            // filled.
            importAssetListRecursive("");
            linkDirectories();
        } catch (Throwable e) {
            ErrorReport.send(e);
        }
    }

    private static void importAssetListRecursive(String directoryPath) throws IOException {
        String[] children = assetManager.list(directoryPath);
        // Any path whose listing is empty, including an empty directory, is recorded as a file.
        if (children.length > 0) {
            DirectoryEntry entry = new DirectoryEntry(directoryPath);
            nameToDirectories.put(entry.path, entry);
            for (String child: children) {
                // At the root, child names are used without a leading slash, so a top-level entry
                // is keyed as "Data", not "/Data".
                if (directoryPath.equals("")) {
                    importAssetListRecursive(child);
                } else {
                    importAssetListRecursive(directoryPath + "/" + child);
                }
            }
        } else {
            FileEntry entry = new FileEntry(directoryPath);
            nameToFiles.put(entry.path, entry);
        }
    }

    private static void linkDirectories() {
        for (Map.Entry<String, DirectoryEntry> directory : nameToDirectories.entrySet()) {
            linkDirectory(directory.getValue());
        }
    }

    /**
     * Scans every file and every directory for each directory, so the cost of linking grows with
     * directories times total entries.
     */
    private static void linkDirectory(DirectoryEntry directoryEntry) {
        for (FileEntry file : nameToFiles.values()) {
            if (isUnderDirectory(file.path, directoryEntry.path)) {
                directoryEntry.files.add(file);
            }
        }

        for (DirectoryEntry directory : nameToDirectories.values()) {
            if (isUnderDirectory(directory.path, directoryEntry.path)) {
                directoryEntry.directories.add(directory);
            }
        }
    }

    /**
     * Only direct children count. Example: for directory "Data", "Data/a.png" passes the prefix
     * and slash checks, and indexOf('/', 5) is -1, so it counts. "Data/img/a.png" has a slash at
     * 8, so it doesn't. At the root, "a.png" counts. The root itself is never its own child,
     * because of the length check.
     */
    private static boolean isUnderDirectory(String fileOrDirectoryPath, String directoryPath) {
        if (fileOrDirectoryPath.length() <= directoryPath.length()) {
            return false;
        }

        if (directoryPath.equals("")) {
            /* root directory contains every top-level entry */
        } else if (fileOrDirectoryPath.startsWith(directoryPath) == false
                || fileOrDirectoryPath.charAt(directoryPath.length()) != '/') {
            return false;
        }

        return fileOrDirectoryPath.indexOf('/', directoryPath.length() + 1) == -1;
    }

    private static class FileEntry {
        public String path;

        public FileEntry(String path) {
            this.path = path;
        }
    }

    private static class DirectoryEntry {
        public String path;
        public List<FileEntry> files;
        public List<DirectoryEntry> directories;

        public DirectoryEntry(String path) {
            this.path = path;
            files = new ArrayList<FileEntry>();
            directories = new ArrayList<DirectoryEntry>();
        }
    }
}
