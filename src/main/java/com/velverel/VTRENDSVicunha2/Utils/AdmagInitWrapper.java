package com.velverel.VTRENDSVicunha2.Utils;

/**
 * Stand-in for the start hook of the Admag ad SDK: the SDK is not part of this app, so this does
 * nothing.
 */
public class AdmagInitWrapper {

    /**
     * Has no effect; calling it any number of times changes nothing.
     */
    public static void startAdmag() {
    }
}
