package com.soltera.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files in the app's folder on the storage card, the folder the settings screen measures
 * and clears as the cache.
 */
public class FileUtils {

    private static File getDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/zhihuilongji");
        dir.mkdirs();
        return dir;
    }

    /**
     * A new empty file for a camera picture.
     */
    public static File createImageFile() throws IOException {
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return File.createTempFile(name, ".jpg", getDir());
    }

    /**
     * The file of that name in the app's folder.
     */
    public static File createImageFile(String name) {
        return new File(getDir(), new File(name).getName());
    }

    /**
     * Deletes everything in the folder; true when nothing is left.
     */
    public static boolean deleteAllFile(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFile(f);
                }
                f.delete();
            }
        }
        files = dir.listFiles();
        return files == null || files.length == 0;
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
