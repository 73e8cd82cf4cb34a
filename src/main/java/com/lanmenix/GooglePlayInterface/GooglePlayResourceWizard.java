/*
 * Makes sure the Google Play expansion files (XAPKs) are on the device before the engine's
 * resources are prepared. Registered XAPKs are checked by name and size. When all of them are
 * present, DefaultResourceUnpacker does the preparation. Otherwise the downloader service is
 * started and a client stub links the activity to it, and the result then arrives through
 * onFinishedDownload, which checks again. init must run before AddDownloadableXAPK and
 * PrepareResources, because both read the activity and the client.
 */
package com.lanmenix.GooglePlayInterface;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.lanmenix.RSEngineJavaBridge.DefaultResourceUnpacker;
import com.lanmenix.RSEngineJavaBridge.IResourceWizard;
import com.lanmenix.RSEngineJavaBridge.IResourceWizardClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GooglePlayResourceWizard implements IResourceWizard
{
    private String TAG = GooglePlayResourceWizard.class.getSimpleName();
    /**
     * Expansion files that must be present; null means none were registered, which
     * ResourcesDelivered treats as all delivered.
     */
    private List<XAPKFile> XAPKS = null;
    private String built_in_arch = null;
    /**
     * Service class passed to the downloader library both to start the download and to build the
     * client stub.
     */
    private Class<?> DownloaderServiceClass = null;
    private Activity activity = null;
    private IResourceWizardClient client = null;
    /**
     * Created only when a download is started; it is connected in onResume, disconnected in onStop
     * and supplies the Messenger.
     */
    private IStub mDownloaderClientStub;

    private DefaultResourceUnpacker mResourceUnpacker;

    public GooglePlayResourceWizard(Class<?> downloaderServiceClass)
    {
        DownloaderServiceClass = downloaderServiceClass;
        mResourceUnpacker = new DefaultResourceUnpacker();
    }

    /**
     * One expected expansion file; its on-device name comes from the main/patch choice and the
     * version.
     */
    class XAPKFile
    {
        private String TAG = "ResourceWizard.XAPKFile";
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize)
        {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }

        public boolean Delivered(Context ctx)
        {
            String xapkFileName = getXAPKFileName(ctx);
            // A negative size means only existence is checked; otherwise the file must also match
            // mFileSize.
            if (mFileSize < 0)
            {
                return (new File(Helpers.generateSaveFileName(ctx, xapkFileName)).exists());
            }
            else
            {
                Log.i(TAG,"Delivered? FileName="+xapkFileName);
                return Helpers.doesFileExist(ctx, xapkFileName, mFileSize, false);
            }
        }

        public String getXAPKFileName(Context ctx)
        {
            return Helpers.getExpansionAPKFileName(ctx, mIsMain, mFileVersion);
        }
    }

    public void AddDownloadableXAPK(boolean isMain, int fileVersion, long fileSize, boolean mandatory)
    {
        if (XAPKS == null)
        {
            XAPKS = new ArrayList<XAPKFile>();
        }
        // The file name is built from activity, so init must already have run.
        XAPKFile file = new XAPKFile(isMain, fileVersion, fileSize);

        XAPKS.add(file);

        // add also to unpacker
        AddExtensionResourceArchive(file.getXAPKFileName(activity), mandatory);
    }


    @Override
    public void AddBuiltInResourceArchive(String name, boolean mandatory)
    {
        mResourceUnpacker.AddBuiltInResourceArchive(name, mandatory);
    }

    @Override
    public void AddExtensionResourceArchive(String name, boolean mandatory)
    {
        mResourceUnpacker.AddExtensionResourceArchive(name, mandatory);
    }

    @Override
    public void AddDirectoryToErase(String name)
    {
        mResourceUnpacker.AddDirectoryToErase(name);
    }

    @Override
    public void init(Activity act, IResourceWizardClient _client)
    {
        activity = act;
        client = _client;

        // Activity and client go both to this class, for downloads, and to the unpacker, for
        // preparation.
        mResourceUnpacker.init(act,_client);
    }

    public void onFinishedDownload(boolean success)
    {
        // First, release stub!
        onStop(activity);

        if (success)
        {
            // try again, we should be good now...
            if (ResourcesDelivered())
            {
                PrepareResources(false);
            }
            else
            {
                Log.i(TAG, "Wrong package has beed downloaded! WTF??");
                if (client != null)
                {
                    client.OnResourceWizardFail("Wrong package downloaded!");
                }
            }
        }
        else
        {
            Log.i(TAG, "Download has failed!");
            if (client != null)
            {
                client.OnResourceWizardFail("Download has failed");
            }
        }
    }

    @Override
    public void PrepareResources()
    {
        PrepareResources(false);
    }

    private void PrepareResources(boolean isNestedCall)
    {
        // A nested retry skips the start notice, so the client gets OnResourceWizardStart only
        // once per preparation; client is used without a null check, so init must come first.
        if (!isNestedCall)
        {
            client.OnResourceWizardStart();
        }
        // check if all files are here and delivered
        if (ResourcesDelivered())
        {
            mResourceUnpacker.PrepareResources();
        }
        else
        {
            // construct a pending intent so the user can get back from downloading...
            Intent launchIntent = new Intent(activity, activity.getClass());
            // The PendingIntent reopens this same activity class from the download notification.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try
            {
                // Start download service (if required)
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pendingIntent, DownloaderServiceClass);

                // Any result other than NO_DOWNLOAD_REQUIRED means the service is now downloading,
                // so a stub is built to receive progress; the activity must implement
                // IDownloaderClient or the cast throws.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
                {
                    // If download has started, initialize activity to show progress
                    Log.i(TAG, "Download is to be started");
                    mDownloaderClientStub = DownloaderClientMarshaller.CreateStub((IDownloaderClient) activity, DownloaderServiceClass);
                }
                else
                {
                    // Download not required but files are not delivered?
                    if (ResourcesDelivered() && !isNestedCall)
                    {
                        Log.i(TAG, "No download required - trying again to PrepareResources");
                        PrepareResources(true);
                    }
                    else
                    {
                        Log.i(TAG, "No download required - but resources are not delivered? WTF??");
                        if (client != null)
                        {
                            client.OnResourceWizardFail("No download required - but resources are not delivered!");
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Cannot find the service we want to use - something is damn wrong now...
                Log.i(TAG, "No download service class found! WTF??");
                if (client != null)
                {
                    client.OnResourceWizardFail("No download service class: " + e.getLocalizedMessage());
                }
            }
        }
    }

    protected boolean ResourcesDelivered()
    {
        if (XAPKS != null)
        {
            // Stops at the first missing file.
            for (XAPKFile f : XAPKS)
            {
                if (!f.Delivered(activity))
                {
                    return false;
                }
            }
        }
        return true;
    }


    // IResourceWizard functions
    @Override
    public void onResume()
    {
        // Reconnects the downloader stub, if a download was started, so progress reaches the
        // resumed activity.
        if (null != mDownloaderClientStub)
        {
            mDownloaderClientStub.connect(activity);
        }
    }

    @Override
    public void onStop(Activity act)
    {
        // The given activity becomes the current one before disconnecting, so later calls use it.
        activity = act;
        if (null != mDownloaderClientStub)
        {
            mDownloaderClientStub.disconnect(activity);
        }
    }

    public void onDestroy()
    {
        // Disconnects the stub and then drops the activity and client; callbacks guarded by null
        // checks are skipped afterwards.
        if (activity != null)
        {
            onStop(activity);
        }
        activity = null;
        client = null;
    }

    public Messenger getMessengerForDownloadService()
    {
        // Null until a download has started and created the stub.
        if (mDownloaderClientStub != null)
        {
            return mDownloaderClientStub.getMessenger();
        }
        else
        {
            return null;
        }
    }
}
