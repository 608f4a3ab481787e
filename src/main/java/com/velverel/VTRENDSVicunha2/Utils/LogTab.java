/*
 * Wraps android.util.Log so messages print only when Constants.getIsDev is true. Info messages
 * containing Loaded print in every build, and in non-dev builds error messages are handed to
 * Estatisticas.saveMsgError under the tag ERROR instead of the log.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.util.Log;

import com.velverel.VTRENDSVicunha2.Constants;

public class LogTab {

    public static void i (String TAG, String msg){
        // contains is case-sensitive, so a message with loaded in lower case is still suppressed
        // outside dev builds.
        if(Constants.getIsDev() || msg.contains("Loaded")) Log.i(TAG, msg);
    }

    public static void w (String TAG, String msg){
        if(Constants.getIsDev()) Log.w(TAG, msg);
    }

    public static void w (String TAG, String msg, Throwable e){
        if(Constants.getIsDev()) Log.w(TAG, msg, e);
    }

    public static void d (String TAG, String msg){
        if(Constants.getIsDev()) Log.w(TAG, msg);
    }

    public static void d (String TAG, String msg, Throwable e){
        if(Constants.getIsDev()) Log.d(TAG, msg, e);
    }


    public static void e (String TAG, String msg){
        if(Constants.getIsDev()) Log.e(TAG, msg);
        else Estatisticas.saveMsgError("ERROR",msg);
    }

    public static void e (String TAG, String msg, Throwable e){
        if(Constants.getIsDev()) Log.e(TAG, msg , e);
        else Estatisticas.saveMsgError("ERROR",msg,e);
    }

}
