package com.lanmenix.RSEngineJavaBridge;

import android.app.Activity;

/**
 * Gets the game's resource archives in place before the engine starts.
 */
public interface IResourceWizard
{
    void AddBuiltInResourceArchive(String name, boolean mandatory);

    void AddExtensionResourceArchive(String name, boolean mandatory);

    void AddDirectoryToErase(String name);

    void init(Activity act, IResourceWizardClient client);

    void PrepareResources();

    void onResume();

    void onStop(Activity act);
}
