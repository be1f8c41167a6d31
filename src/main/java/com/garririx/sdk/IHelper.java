/*
 * Abstract bridge through which IBase and Entity report configuration, login end, logout end and
 * game exit back to the host that implements it.
 */
package com.garririx.sdk;

public abstract class IHelper {
	public abstract void CallConfigureIPlatformNative(final String str);
	public abstract void CallLoginEndNative(final Object obj);
	public abstract void CallLogoutEndNative();
	public abstract void CallPauseNative();
	public abstract void CallExitGameNative();
	public abstract void CallResumeNative();
	public abstract void CallShareEndNative(final boolean isTrue);
	public abstract String getAPPName();
	public abstract void CallLoadingNative();
	public abstract void CallLoadendNative();
    public abstract String CallDecodeConfigureStringNative(String config);

}
