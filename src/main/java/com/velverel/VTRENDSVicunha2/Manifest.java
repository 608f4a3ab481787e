/*
 * Exposes the app-specific C2D_MESSAGE permission name as a compile-time constant.
 */
package com.velverel.VTRENDSVicunha2;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.velverel.VTRENDSVicunha2.permission.C2D_MESSAGE";
	}
}
