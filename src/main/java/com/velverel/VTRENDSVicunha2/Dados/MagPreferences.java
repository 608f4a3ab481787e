/*
 * Removes one key from a named private preferences file through the application context, and
 * commits the change at once.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import android.content.Context;
import android.content.SharedPreferences;

import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

public class MagPreferences {

	public static void deleteData(String settings, String key) {
		SharedPreferences.Editor editor = MyApplication.getAppContext()
				.getSharedPreferences(settings, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}
}
