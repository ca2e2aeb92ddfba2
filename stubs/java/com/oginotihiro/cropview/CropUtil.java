/*
 * Stand-in for cropview's save helper (com.oginotihiro.cropview.CropUtil): writes a bitmap as JPEG
 * to a Uri, synchronously: a file: Uri straight to its file, any other through the ContentResolver.
 */
package com.oginotihiro.cropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropUtil {

    private CropUtil() {
    }

    /**
     * Returns whether the bitmap was written; quality is the JPEG quality, 0 to 100.
     */
    public static boolean saveOutput(Context context, Uri saveUri, Bitmap bitmap, int quality) {
        if (context == null || saveUri == null || bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = ContentResolver.SCHEME_FILE.equals(saveUri.getScheme())
                    ? new FileOutputStream(saveUri.getPath())
                    : context.getContentResolver().openOutputStream(saveUri);
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
