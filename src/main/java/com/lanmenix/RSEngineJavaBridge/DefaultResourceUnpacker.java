/*
 * Prepares the app's files folder in one pass: PrepareResources first deletes each listed folder
 * under it, then reads every added archive as a zip and writes its entries there. Archives are
 * unpacked in the order they were added, so a later archive overwrites files with the same path
 * from an earlier one. Built-in archives come from the APK's assets; others come from the path
 * that the downloader library's Helpers give for their name. init must run first, because the
 * activity and the client are used without a null check.
 */
package com.lanmenix.RSEngineJavaBridge;

import android.app.Activity;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the resource archives into the app's files folder: zips among the app's assets, and
 * expansion files where Play puts them. The folders to erase go first.
 */
public class DefaultResourceUnpacker
{
    private static final String TAG = DefaultResourceUnpacker.class.getSimpleName();

    private Activity activity = null;
    private IResourceWizardClient client = null;
    private final List<Archive> archives = new ArrayList<Archive>();
    private final List<String> directoriesToErase = new ArrayList<String>();

    private class Archive
    {
        final String name;
        final boolean builtIn;
        final boolean mandatory;

        Archive(String name, boolean builtIn, boolean mandatory)
        {
            this.name = name;
            this.builtIn = builtIn;
            this.mandatory = mandatory;
        }

        InputStream open() throws IOException
        {
            if (builtIn)
            {
                return activity.getAssets().open(name);
            }
            return new FileInputStream(Helpers.generateSaveFileName(activity, name));
        }
    }

    public void init(Activity act, IResourceWizardClient _client)
    {
        activity = act;
        client = _client;
    }

    public void AddBuiltInResourceArchive(String name, boolean mandatory)
    {
        archives.add(new Archive(name, true, mandatory));
    }

    public void AddExtensionResourceArchive(String name, boolean mandatory)
    {
        archives.add(new Archive(name, false, mandatory));
    }

    public void AddDirectoryToErase(String name)
    {
        directoriesToErase.add(name);
    }

    public void PrepareResources()
    {
        File target = activity.getFilesDir();
        for (String name : directoriesToErase)
        {
            erase(new File(target, name));
        }
        for (Archive archive : archives)
        {
            // Only IOException is caught, and try-with-resources closes the stream whether
            // unpacking succeeds or fails.
            try (InputStream in = archive.open())
            {
                unpack(in, target);
            }
            catch (IOException e)
            {
                // A mandatory failure stops the run at once. Later archives are not read, files
                // already unpacked stay in place, and OnResourceWizardFinish is not called.
                if (archive.mandatory)
                {
                    client.OnResourceWizardFail("Cannot unpack " + archive.name + ": " + e.getMessage());
                    return;
                }
                Log.i(TAG, "Optional archive skipped: " + archive.name);
            }
        }
        client.OnResourceWizardFinish();
    }

    private static void unpack(InputStream in, File target) throws IOException
    {
        ZipInputStream zip = new ZipInputStream(in);
        byte[] buffer = new byte[8192];
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
        {
            File file = new File(target, entry.getName());
            if (entry.isDirectory())
            {
                file.mkdirs();
                continue;
            }
            // The parent is never null because the path lies under target. This step creates
            // folders for zips that list a file without a separate directory entry.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file))
            {
                // ZipInputStream.read returns -1 at the end of the current entry, which ends the
                // loop. It returns 0 only for an empty buffer.
                for (int n = zip.read(buffer); n > 0; n = zip.read(buffer))
                {
                    out.write(buffer, 0, n);
                }
            }
            Log.i(TAG, "Unpacked " + file);
        }
    }

    private static void erase(File file)
    {
        // listFiles gives null for a plain file or a path that does not exist, which ends the
        // recursion. A failed or pointless delete only returns false, and that result is ignored.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                erase(child);
            }
        }
        file.delete();
    }
}
