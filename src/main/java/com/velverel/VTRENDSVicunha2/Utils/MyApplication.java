package com.velverel.VTRENDSVicunha2.Utils;

import android.app.Application;
import android.content.Context;

import com.orm.SugarContext;

/**
 * Holds the application context for the static helpers; it is set before anything loads
 * Constants, RootPath or LogTab.
 */
public class MyApplication extends Application {

	/**
	 * Null until onCreate runs, so static helpers that read it earlier get null. It is the
	 * application context, so keeping it statically holds no Activity.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Runs after context is set, so code reached from Sugar's init can already use
		// getAppContext.
		SugarContext.init(this);
	}

	public static Context getAppContext() {
		return context;
	}
}
