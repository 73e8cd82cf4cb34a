/*
 * Stand-in for the Play expansion-file downloader's Helpers
 * (com.google.android.vending.expansion.downloader): where Play names and puts expansion files.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
    /** main.<version>.<package>.obb, or patch.… */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The file in Android/obb/<package> on the shared storage. */
    public static String generateSaveFileName(Context c, String fileName)
    {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
        return new File(folder, fileName).getPath();
    }

    /** True when the file is there with exactly fileSize bytes; a mismatch is deleted when asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
    {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists())
        {
            return false;
        }
        if (file.length() == fileSize)
        {
            return true;
        }
        if (deleteFileOnMismatch)
        {
            file.delete();
        }
        return false;
    }
}
