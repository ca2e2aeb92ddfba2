/*
 * Manages the app's folders on external storage and the PNG files saved in the excerpt folder,
 * including a copy of the bundled logo used for sharing. The static block creates both folders
 * when the class loads, before any method runs; getLogoPath reuses the saved logo or writes it
 * through createDefaultLogo and saveBitmap.
 */
package com.brabevik.uread.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.brabevik.uread.R;

import java.io.File;
import java.io.FileOutputStream;

public class StorageUtils {

    public static String TAG = "FileUtil";
    public static String rootDir =  Environment.getExternalStorageDirectory().toString() + "/URead";
    public static String excerptDir =  Environment.getExternalStorageDirectory().toString() + "/URead" + "/excerpt";
    public static String logoName = "logo";

    static {
        createDirs();
    }

    private static void createDirs(){
        File rootFolder = new File(rootDir);
        if (!rootFolder.exists()){
            // The result of mkdirs is ignored, so a folder that cannot be created shows up only
            // when a later file write fails.
            rootFolder.mkdirs();
        }

        File excerptFolder = new File(excerptDir);
        if(!excerptFolder.exists()){
            excerptFolder.mkdirs();
        }
    }

    public static String getLogoPath(Context context) {
        String logoPath = excerptDir + "/" + logoName + ".png";
        // Only existence is checked, so any file already at this path is used as the logo.
        if(new File(logoPath).exists()){
            return logoPath;
        }else{
            return createDefaultLogo(context);
        }
    }

    private static String createDefaultLogo(Context context){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources() , R.mipmap.logo);
        return saveBitmap(bitmap,logoName);
    }

    public static String saveBitmap(Bitmap bitmap, String name){
        if(bitmap ==null){
            // A null bitmap, such as a logo resource that fails to decode, gives a null path.
            return null;
        }else{
            String path = excerptDir + "/" + name + ".png";

            // The stream is closed whether or not writing succeeds.
            try (FileOutputStream fOut = new FileOutputStream(path)) {
                // PNG is lossless, so the quality value 100 has no effect; a file with the same
                // name is overwritten.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is returned even when writing failed, so it does not show whether the file
            // exists.
            return path;
        }
    }
}
