package com.velverel.VTRENDSVicunha2.Utils;

/**
 * Start hook of the Admag ad SDK. The SDK is not part of this app, so this does nothing.
 */
public class AdmagInitWrapper {

    public static void startAdmag() {
    }
}
