/*
 * Drives Adelantado through the resource wizard. The tests cover a missing expansion file, which
 * starts the download service and then fails; a present expansion file, which is unpacked into
 * files/data; built-in archives together with folders to erase; a rerun after a completed
 * download; and the wizard's lifecycle around the downloader connection. Each test starts the
 * activity through RunningGame and runs posted work with idle() before checking toasts, log lines,
 * started services and files.
 */
package com.lanmenix.adelantado4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.lanmenix.GooglePlayInterface.GooglePlayResourceWizard;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AdelantadoTest extends RunningGame
{
    @Test
    public void startSetsSelfAndTheEngineHearsIt()
    {
        start();
        assertSame(activity, Adelantado.mSelf);
        // Engine calls show up as messages under the RSEngine tag.
        Adelantado.nativeOnReceiveReward(2, 3);
        assertTrue(engineLog().contains("nativeOnReceiveReward(2, 3)"));
    }

    @Test
    public void missingExpansionFileIsAskedForAndTheLicenceCheckRefuses()
    {
        start();
        // The failing licence answer is posted, so the toast and finish() only happen after
        // idle().
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Adelantado.class.getName(), service.getComponent().getClassName());
        assertEquals("Download has failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void presentExpansionFileIsUnpacked() throws Exception
    {
        // The file must exist before start, because onCreate already runs PrepareResources.
        putExpansionFile(RuntimeEnvironment.getApplication());
        start();
        idle();
        assertTrue(new File(activity.getFilesDir(), "data/obb.txt").isFile());
        assertTrue(log("Adelantado").contains("Resources are ready"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void builtInArchivesAndFoldersToErase()
    {
        start();
        // Only the folder is created, not stale.txt, and erasing removes the folder anyway.
        File old = new File(activity.getFilesDir(), "old/stale.txt");
        old.getParentFile().mkdirs();
        GooglePlayResourceWizard wizard = new GooglePlayResourceWizard(Adelantado.class);
        wizard.init(activity, activity);
        wizard.AddDirectoryToErase("old");
        wizard.AddBuiltInResourceArchive("builtin.zip", true);
        wizard.AddBuiltInResourceArchive("optional.zip", false);
        wizard.PrepareResources();
        assertFalse(old.getParentFile().exists());
        assertTrue(new File(activity.getFilesDir(), "data/builtin.txt").isFile());
        assertTrue(log("Adelantado").contains("Resources are ready"));

        // Archives added earlier stay in the list, so this run unpacks builtin.zip again before it
        // reaches mandatory.zip. The toast names that archive.
        wizard.AddBuiltInResourceArchive("mandatory.zip", true);
        wizard.PrepareResources();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("mandatory.zip"));
    }

    @Test
    public void finishedDownloadChecksTheFilesAgain() throws Exception
    {
        start();
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        // A completed download with no file yet is refused; the same call succeeds once the file
        // is in place.
        assertEquals("Wrong package downloaded!", ShadowToast.getTextOfLatestToast());

        putExpansionFile(activity);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertTrue(new File(activity.getFilesDir(), "data/obb.txt").isFile());
    }

    @Test
    public void wizardLifecycleConnectsTheDownloaderStub()
    {
        start();
        GooglePlayResourceWizard wizard = new GooglePlayResourceWizard(Adelantado.class);
        wizard.init(activity, activity);
        wizard.AddDownloadableXAPK(true, BuildConfig.VERSION_CODE, -1, true);
        assertNull(wizard.getMessengerForDownloadService());
        wizard.PrepareResources();
        assertNotNull(wizard.getMessengerForDownloadService());
        int toasts = ShadowToast.shownToastCount();

        wizard.onResume();
        wizard.onStop(activity);
        // A stop before idle() means the posted answer shows no toast.
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        wizard.onResume();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        wizard.onDestroy();
        // After onDestroy, even a failed download shows nothing.
        wizard.onFinishedDownload(false);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void alarmBroadcastRestartsTheDownload()
    {
        // SampleAlarmReceiver reacts to the broadcast by starting the same download service as the
        // activity.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(RuntimeEnvironment.getApplication(), SampleAlarmReceiver.class));
        idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Adelantado.class.getName(), service.getComponent().getClassName());
    }
}
