/*
 * Stand-in for the Play expansion-file downloader's client stub
 * (com.google.android.vending.expansion.downloader): the activity's link to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
