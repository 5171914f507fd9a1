/*
 * Copies native libraries out of the app's own APK into a private "lib" directory and then loads
 * one of them with System.load. loadLibraries runs at most once per process: it clears the
 * directory, extracts three libraries for the device's Build.CPU_ABI, then loads the file for the
 * requested name. Extraction and lookup both map names through System.mapLibraryName, so they
 * agree on file names.
 */
package com.hg.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibraryLoader {

    /**
     * Set before extraction, so a second call returns false even if the first attempt failed.
     */
    private static boolean unpackedLibraries = false;

    private static boolean extractLibrary(Context context) {

        File appLibraryDir = context.getDir("lib", Context.MODE_PRIVATE);

        // Remove all old libraries.
        try {
            // Every file is deleted and then the empty directory; getLibraryFile calls getDir
            // again, which recreates it.
            File[] oldLibraryFiles = appLibraryDir.listFiles();
            if (oldLibraryFiles != null) {
                for (File oldLibraryFile : oldLibraryFiles) {

                    oldLibraryFile.delete();
                }
            }
            appLibraryDir.delete();
        } catch (Exception ex) {
            Log.e("cocos2d-x", "Failed to remove old libraries, ", ex);
        }

        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            File apk = new File(applicationInfo.sourceDir);
            ZipFile zipFile = new ZipFile(apk, ZipFile.OPEN_READ);

            // Libraries are extracted in this fixed order. The second is optional and skipped if
            // its entry is absent, while a missing required one aborts the rest and makes this
            // return false.
            LibraryLoader.extractLibrary(context, "gnustl_shared", zipFile, false);
            LibraryLoader.extractLibrary(context, "ImmEmulatorJ", zipFile, true);
            LibraryLoader.extractLibrary(context, "main", zipFile, false);

            zipFile.close();

            return true;
        } catch (IOException e) {
            Log.e("cocos2d-x", "Failed to extract native libraries", e);
        }

        return false;
    }

    private static File getLibraryFile(Context context, String libraryName) {
        String mappedLibraryFilename = System.mapLibraryName(libraryName);
        File appLibraryDir = context.getDir("lib", Context.MODE_PRIVATE);
        File file = new File(appLibraryDir, mappedLibraryFilename);

        return file;
    }

    public static boolean loadLibraries(Context context, String libraryName) {

        if (unpackedLibraries) {
            return false;
        }
        unpackedLibraries = true;

        // The path is resolved with the same mapping that extraction uses, so System.load finds
        // the file only if that library was extracted.
        File library = getLibraryFile(context, libraryName);

        if (!extractLibrary(context)) {
            Log.e("cocos2d-x", "Failed to extract native libraries");
            return false;
        }

        try {
            System.load(library.getAbsolutePath());
            return true;
        } catch (UnsatisfiedLinkError ex) {
            Log.e("cocos2d-x", "Could not load library", ex);
        }

        return false;
    }

    private static void extractLibrary(Context context, String libraryName, ZipFile zipFile, boolean optional) throws IOException {

        String mappedLibraryFilename = System.mapLibraryName(libraryName);
        // On Android, "main" on an arm64-v8a device becomes the entry lib/arm64-v8a/libmain.so.
        ZipEntry zipEntry = zipFile.getEntry("lib/" + Build.CPU_ABI + "/" + mappedLibraryFilename);
        if (zipEntry == null) {

            if (optional) {
                return;
            } else {
                zipFile.close();
                throw new IOException(libraryName + " not found in APK");
            }
        }

        File file = getLibraryFile(context, libraryName);

        Log.i("cocos2d-x", "Extract library file: " + file.getAbsolutePath());

        try {
            // createNewFile returns false when the file already exists, and that case is turned
            // into an IOException; the earlier cleanup means a fresh file is expected.
            if (!file.createNewFile()) {
                throw new IOException();
            }

            InputStream in = null;
            FileOutputStream out = null;

            try {
                in = zipFile.getInputStream(zipEntry);
                out = new FileOutputStream(file);

                byte buffer[] = new byte[16 * 1024];
                while (true) {
                    // Copies in 16 KiB chunks until read reports no more bytes.
                    int bytesRead = in.read(buffer);
                    if (bytesRead <= 0) {
                        break;
                    }
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                // The nested finally closes the output stream even if closing the input throws.
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }

            // Readable and executable by everyone, writable by the owner, so the loader can map
            // the copied library.
            file.setReadable(true, false);
            file.setExecutable(true, false);
            file.setWritable(true);
        } catch (IOException e) {
            // Copy errors for an optional library are ignored; for a required one the zip is
            // closed and a new IOException is thrown, which the caller reports as a failed
            // extraction.
            if (!optional) {
                zipFile.close();
                throw new IOException(libraryName + " not found in APK");
            }
        }
    }

}
