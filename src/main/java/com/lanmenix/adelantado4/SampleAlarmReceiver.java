/*
 * On each broadcast, asks the expansion-file downloader to start its service for Adelantado if
 * needed. A NameNotFoundException is printed and the broadcast is otherwise dropped.
 */
package com.lanmenix.adelantado4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SampleAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, Adelantado.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
	}
}
