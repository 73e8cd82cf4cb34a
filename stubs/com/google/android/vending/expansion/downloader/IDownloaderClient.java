/*
 * Stand-in for the Play expansion-file downloader's client interface
 * (com.google.android.vending.expansion.downloader): what the download service tells the activity.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderClient
{
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;

    void onDownloadStateChanged(int newState);
}
