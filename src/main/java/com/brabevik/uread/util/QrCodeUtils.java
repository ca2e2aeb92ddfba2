/*
 * Encodes text as a QR code with ZXing and paints the module matrix into an ARGB bitmap of the
 * requested size, black for set modules and white elsewhere.
 */
package com.brabevik.uread.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {

    public static Bitmap createQrCode(String str,int width, int height){
        Bitmap bitmap = null;

        try {
            // Null or empty text skips encoding and returns null, as does a WriterException from
            // ZXing.
            if (null != str && !"".equals(str) && str.length() >= 1) {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                // Without this hint ZXing encodes in ISO-8859-1, which cannot hold Chinese text.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

                // 按指定大小生成二维矩阵
                BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, hints);
                // 二维矩阵转为一维像素数组,也就是一直横着排了
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            // Rows are laid end to end: for width 200, module (3, 2) lands at 2 *
                            // 200 + 3 = 403; both colours are fully opaque.
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
