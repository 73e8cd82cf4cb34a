/*
 * Stand-in for the Play expansion-file downloader's DownloaderClientMarshaller
 * (com.google.android.vending.expansion.downloader). A download first asks the store's licence
 * server which files to fetch; that server is not rebuilt, and its stand-in here always refuses:
 * a connected stub tells its client STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

/**
 * Always starts the given service and returns LVL_CHECK_REQUIRED, whereas the library first checks
 * its record of the expansion files and can return NO_DOWNLOAD_REQUIRED without starting anything;
 * connect here binds to no service, and a state that arrives after disconnect is dropped.
 */
public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException
    {
        return startService(context, notificationClient, serviceClass);
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException
    {
        return startService(context, notificationClient, serviceClass);
    }

    private static int startService(Context context, Parcelable notificationClient, Class<?> serviceClass)
    {
        context.startService(new Intent(context, serviceClass).putExtra("EPI", notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService)
    {
        return new IStub()
        {
            private boolean mConnected = false;
            private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
            {
                public boolean handleMessage(Message msg)
                {
                    if (mConnected)
                    {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                    return true;
                }
            });
            private final Messenger mMessenger = new Messenger(mHandler);

            public Messenger getMessenger()
            {
                return mMessenger;
            }

            public void connect(Context c)
            {
                mConnected = true;
                // the licence server's answer
                mHandler.obtainMessage(0, IDownloaderClient.STATE_FAILED_UNLICENSED, 0).sendToTarget();
            }

            public void disconnect(Context c)
            {
                mConnected = false;
            }
        };
    }
}
