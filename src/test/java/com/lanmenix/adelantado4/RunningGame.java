/*
 * Base for the activity tests. start() builds Adelantado through Robolectric's full startup path.
 * idle() runs the work posted to the main looper, and the log helpers read Robolectric's captured
 * log. putExpansionFile writes a zip where the downloader library expects the main expansion file,
 * so a test can choose whether that file exists before start.
 */
package com.lanmenix.adelantado4;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.trivialdrivesample.util.IabHelper;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts Adelantado as the program does, and reads what reached the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningGame
{
    protected ActivityController<Adelantado> controller;
    protected Adelantado activity;

    protected Adelantado start()
    {
        // setup() takes the activity through create, start and resume, so onCreate's resource
        // preparation has already run.
        controller = Robolectric.buildActivity(Adelantado.class).setup();
        activity = controller.get();
        return activity;
    }

    @After
    public void close()
    {
        // sPaid is static and would otherwise carry over into the next test. The activity is also
        // taken through pause, stop and destroy so its bridges are shut down.
        IabHelper.sPaid = false;
        if (controller != null)
        {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle()
    {
        // The billing and download helpers post their answers to the main looper, so nothing
        // arrives until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> log(String tag)
    {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static List<String> engineLog()
    {
        return log("RSEngine");
    }

    /** Where Play puts the main expansion file. */
    static File expansionFile(Context context)
    {
        // Uses the main-file name for this build's version code, the same name the game looks for.
        // The parent folder is created so the file can be written.
        File obb = new File(Helpers.generateSaveFileName(context,
                Helpers.getExpansionAPKFileName(context, true, BuildConfig.VERSION_CODE)));
        obb.getParentFile().mkdirs();
        return obb;
    }

    /** Puts the main expansion file where Play would: a zip holding data/obb.txt. */
    protected static void putExpansionFile(Context context) throws IOException
    {
        File obb = expansionFile(context);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb)))
        {
            // Holds a single entry, which the game unpacks to files/data/obb.txt.
            zip.putNextEntry(new ZipEntry("data/obb.txt"));
            zip.write("expansion".getBytes("UTF-8"));
        }
    }
}
