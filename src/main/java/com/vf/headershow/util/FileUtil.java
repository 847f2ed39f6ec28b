/*
 * Writes a bitmap as a full-quality PNG into a fixed folder under the external storage root. It
 * returns the written file's absolute path, or null when the folder can't be created or writing
 * throws IOException.
 */
package com.vf.headershow.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files on external storage.
 */
public class FileUtil {
    private static final String IMG_DIR = "headerShow";

    /**
     * Saves bitmap as PNG named imgName in the app's picture folder; returns its path, or null
     * when writing fails.
     */
    public static String saveImgToStronge(Context context, String imgName, Bitmap bitmap) {
        File appDir = new File(Environment.getExternalStorageDirectory(), IMG_DIR);
        // mkdirs is tried only when the folder is missing, and a failure returns null before any
        // file is opened.
        if (!appDir.exists() && !appDir.mkdirs()) {
            return null;
        }
        // A file with the same name already in the folder is overwritten, because FileOutputStream
        // truncates by default.
        File file = new File(appDir, imgName + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // fos stays null when the stream constructor threw, so close is tried only on an
            // opened stream; a failing close is logged and does not change the value already being
            // returned.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
