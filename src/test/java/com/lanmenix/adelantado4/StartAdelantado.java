package com.lanmenix.adelantado4;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs Adelantado in Robolectric and prints its log. Surefire's default run skips it;
 * see the README. With -Dobb=FILE, FILE is first put where Play puts the main expansion file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAdelantado
{
    @Test
    public void start() throws IOException
    {
        ShadowLog.stream = System.out;
        String obb = System.getProperty("obb");
        if (obb != null)
        {
            File target = RunningGame.expansionFile(RuntimeEnvironment.getApplication());
            Files.copy(Paths.get(obb), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Robolectric.buildActivity(Adelantado.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
