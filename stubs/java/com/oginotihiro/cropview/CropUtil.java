/*
 * Stand-in for cropview's save helper (com.oginotihiro.cropview.CropUtil): writes a bitmap as JPEG
 * to a Uri through the ContentResolver, synchronously.
 */
package com.oginotihiro.cropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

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
            out = context.getContentResolver().openOutputStream(saveUri);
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
