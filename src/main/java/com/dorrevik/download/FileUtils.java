package com.dorrevik.download;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * 删除目录及其下所有文件
     */
    public static boolean deleteDir(File dir) {
        // listFiles is null for a plain file, so files are deleted directly; only the top-level
        // delete result is returned.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
