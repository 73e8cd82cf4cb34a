package com.lanmenix.RSEngineJavaBridge;

/**
 * Hears how preparing the resources goes.
 */
public interface IResourceWizardClient
{
    void OnResourceWizardStart();

    void OnResourceWizardFail(String reason);

    /** All archives are unpacked. */
    void OnResourceWizardFinish();
}
