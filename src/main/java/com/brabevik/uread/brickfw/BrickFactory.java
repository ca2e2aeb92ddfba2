/*
 * Keeps a static map from @Brick type strings to BrickCreator instances and builds view holders
 * from it. registerPackage fills the map by reading class names from the APK, its multidex
 * secondary zips and any instant-run dex files. It loads each class under the package and passes
 * it to registerClass, which keeps only annotated BrickCreator subclasses it can instantiate.
 * createBrick and getColumns then look a type up, falling back to an EmptyBrick and one column
 * when nothing is registered, so registration has to happen before the adapter creates holders.
 */
package com.brabevik.uread.brickfw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrickFactory {
    private static final String secondaryDexDir = "code_cache" + File.separator + "secondary-dexes";
    /**
     * A later creator with the same type replaces the earlier one, though each registration still
     * adds to the count.
     */
    private static final Map<String, BrickCreator> bricksByType = new HashMap<>();

    /**
     * Scans every class in the app's dex files whose name starts with packageName and returns how
     * many were registered; when the dex files yield none, the package's class path directories are
     * scanned. Null arguments log an error and return 0.
     */
    public static int registerPackage(Context context, String packageName) {
        int count = 0;

        if (context == null || packageName == null) {
            Log.e("BrickFactory", "invalid param");
        } else {
            long startTime = SystemClock.elapsedRealtime();

            try {
                // The trailing dot limits the prefix test to the package and its subpackages:
                // "com.a.brick" becomes "com.a.brick.", which no longer matches
                // "com.a.bricks.Foo".
                if (!packageName.endsWith(".")) {
                    packageName += ".";
                }
                // If a secondary dex zip counted in the multidex preferences is missing,
                // getSourcePaths throws, the outer catch logs it and count stays 0, which triggers
                // the class path scan below.
                List<String> sourcePaths = getSourcePaths(context);
                Iterator<String> pathIterator = sourcePaths.iterator();

                while (pathIterator.hasNext()) {
                    String path = pathIterator.next();
                    Log.d("BrickFactory", "scanClasses path=" + path);

                    DexFile dexFile = null;

                    try {
                        // Extracted secondary dexes are zips and are opened with loadDex, which
                        // writes its optimized output beside them as path + ".tmp"; APK and .dex
                        // paths open directly.
                        if (path.endsWith(".zip")) {
                            dexFile = DexFile.loadDex(path, path + ".tmp", 0);
                        } else {
                            dexFile = new DexFile(path);
                        }

                        Enumeration<String> enumeration = dexFile.entries();

                        while(enumeration.hasMoreElements()) {
                            String className = enumeration.nextElement();
                            if (className.toLowerCase().startsWith(packageName.toLowerCase())) {
                                if (registerClassName(className)) {
                                    ++count;
                                }
                            }
                        }
                    } catch (Throwable loadError) {
                        Log.e("BrickFactory", "scanClasses Error at loading dex file '" + path + "'", loadError);
                    } finally {
                        if (null != dexFile) {
                            dexFile.close();
                        }

                    }
                }
            } catch (Throwable scanError) {
                Log.e("BrickFactory", "scanClasses exception", scanError);
            } finally {
                long endTime = SystemClock.elapsedRealtime();
                Log.i("BrickFactory", String.format("registerPackage done, count: %d, cost: %dms", count, endTime - startTime));
            }

            // No dex files on a plain JVM (e.g. under Robolectric): look on the class path instead.
            if (count == 0) {
                count = registerClassPath(packageName);
            }
            return count;
        }

        return count;
    }

    /**
     * Registers the classes found as .class files in the package's class path directories (not
     * its subpackages). packageName ends with a dot.
     */
    private static int registerClassPath(String packageName) {
        int count = 0;
        try {
            Enumeration<URL> dirs = Thread.currentThread().getContextClassLoader().getResources(packageName.replace('.', '/'));
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                // Only file: URLs are listed; a directory inside a jar yields no files and is
                // skipped.
                File[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).listFiles() : null;
                for (int i = 0; files != null && i < files.length; i++) {
                    String name = files[i].getName();
                    // Cutting the six characters of ".class" gives the simple name, so
                    // "FooCreator.class" registers packageName + "FooCreator".
                    if (name.endsWith(".class") && registerClassName(packageName + name.substring(0, name.length() - 6))) {
                        ++count;
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("BrickFactory", "scanClassPath exception", e);
        }
        return count;
    }

    /**
     * Loads the class through the thread's context class loader; ClassNotFoundException is logged
     * and gives false, and other throwables propagate to the caller.
     */
    public static boolean registerClassName(String name) {
        boolean result = false;

        try {
            Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(name);
            result = registerClass(clazz);
        } catch (ClassNotFoundException e) {
            Log.e("BrickFactory", String.format("register %s failed", name), e);
        }

        return result;
    }

    public static boolean registerClass(Class<?> clazz) {
        if (clazz != null && BrickCreator.class.isAssignableFrom(clazz)) {
            if (clazz.isAnnotationPresent(Brick.class)) {
                Brick annotation = clazz.getAnnotation(Brick.class);

                Log.i("BrickFactory", "register : " + clazz.getName() + ", strType: " + annotation.type());

                try {
                    BrickCreator creator = (BrickCreator)clazz.newInstance();
                    bricksByType.put(annotation.type(), creator);
                    return true;
                } catch (Exception e) {
                    Log.e("BrickFactory", "Error: ", e);
                }
            } else if (!Modifier.isAbstract(clazz.getModifiers())) {
                Log.w("BrickFactory", clazz.getName() + " should assign @Brick by annotation");
            }
        }

        return false;
    }

    /**
     * A null or unregistered type yields an EmptyBrick that holds the type.
     */
    public static BrickViewHolder createBrick(@NonNull ViewGroup parent, @Nullable String type) {
        BrickCreator creator = bricksByType.get(type);
        return creator != null?creator.create(parent):createEmptyBrick(parent, type);
    }

    /**
     * Unregistered or null types take one column, the same as BrickCreator's default.
     */
    public static int getColumns(String type) {
        BrickCreator creator = bricksByType.get(type);
        return creator != null? creator.getColumns():1;
    }

    private static EmptyBrick createEmptyBrick(ViewGroup parent, String type) {
        Log.w("BrickFactory", "new empty brick with type: " + type);
        return new EmptyBrick(parent, type);
    }

    /**
     * Paths come back in this order: the APK, then secondary zips named "<apk name>.classesN.zip"
     * up to the "dex.number" stored in the "multidex.version" preferences (default 1, so none),
     * then any .dex files under files/instant-run/dex.
     */
    private static List<String> getSourcePaths(Context context) throws PackageManager.NameNotFoundException, IOException {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        File sourceApk = new File(applicationInfo.sourceDir);
        File dataDir = new File(applicationInfo.dataDir, secondaryDexDir);


        Log.d("BrickFactory", "getSourcePaths sourceDir=" + applicationInfo.sourceDir + ", dataDir=" + applicationInfo.dataDir);

        List<String> sourcePaths = new ArrayList<>();
        sourcePaths.add(applicationInfo.sourceDir);

        String extractedFilePrefix = sourceApk.getName() + ".classes";
        SharedPreferences shared_prefs = context.getSharedPreferences("multidex.version", Context.MODE_PRIVATE);
        int totalDexNumber = shared_prefs.getInt("dex.number", 1);
        Log.d("BrickFactory", "getSourcePaths totalDexNumber=" + totalDexNumber);

        // Numbering starts at 2 because the primary classes.dex is inside the APK added above.
        for(int secondaryNumber = 2; secondaryNumber <= totalDexNumber; ++secondaryNumber) {
            String fileName = extractedFilePrefix + secondaryNumber + ".zip";
            File extractedFile = new File(dataDir, fileName);
            if (!extractedFile.isFile()) {
                throw new IOException("Missing extracted secondary dex file '" + extractedFile.getPath() + "'");
            }

            sourcePaths.add(extractedFile.getAbsolutePath());
        }

        // Errors in the instant-run lookup are logged and ignored, so the paths gathered so far
        // are still returned.
        try {
            File instantRunFile = new File(applicationInfo.dataDir, "files" + File.separator + "instant-run" + File.separator + "dex");
            Log.d("BrickFactory", "getSourcePaths instantRunFile exists=" + instantRunFile.exists() + ", isDirectory=" + instantRunFile.isDirectory() + ", getAbsolutePath=" + instantRunFile.getAbsolutePath());

            if (instantRunFile.exists() && instantRunFile.isDirectory()) {
                File[] dexFiles = instantRunFile.listFiles();
                int fileCount = dexFiles.length;

                for(int index = 0; index < fileCount; ++index) {
                    File file = dexFiles[index];
                    if (file != null && file.exists() && file.isFile() && file.getName().endsWith(".dex")) {
                        sourcePaths.add(file.getAbsolutePath());
                    }
                }
            }
        } catch (Throwable e) {
            Log.e("BrickFactory", "getSourcePaths parse instantRunFilePath exception", e);
        }

        return sourcePaths;
    }
}
