/*
 * Saves bitmaps to, and loads them from, the app's private internal storage by bare file name.
 * GetImage decodes whatever SaveImage wrote under the same name.
 */
package com.lannelix.facemj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
    /**
     * 保存图片
     */
    public static void SaveImage(Context context, Bitmap bitmap, String filename) {
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE overwrites any existing file with this name.
            fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // JPEG at quality 100 keeps the most detail but stores no transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片
     */
    public static Bitmap GetImage(Context context, String fileName) {
        // Stays null when the file is missing or cannot be decoded, because exceptions are only
        // printed.
        Bitmap bitmap = null;
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
