/*
 * Root-detection heuristics: isDeviceRooted is true when any of three checks passes, and
 * callDialog shows an alert titled with the root message and a plain OK button. The checks run in
 * order and stop at the first hit.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.R;

import java.io.File;

public class Root {
    public Root() {}
    public static boolean isDeviceRooted(){
        // Order of cost: a build-tag string check, then a file lookup, then a shell command.
        return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
    }

    public static void callDialog(Context activityContext){
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(R.string.root);
        builder.setPositiveButton(R.string.ok,null);

        builder.create().show();
    }

    private static boolean checkRootMethod1(){
        boolean result = false;
        String buildTags = null;

        try {buildTags = Build.TAGS;} catch (Exception e) {
            LogTab.e(Constants.getLoggerName(), "Erro ao pegar tags de root", e);
        }

        // Release builds are normally signed with release keys, so "test-keys" in the tags counts
        // as a hit.
        if (buildTags != null && buildTags.contains("test-keys"))
            result = true;

        return result;
    }

    private static boolean checkRootMethod2(){

        boolean result = false;
        try {
            File file = new File("/system/app/Superuser.apk");
            result = file.exists();
        } catch (Exception e){}

        return result;
    }

    private static boolean checkRootMethod3() {
        // Counts as rooted whenever the su check returns any non-null output.
        return new ExecShell().executeCommand(ExecShell.SHELL_CMD.check_su_binary) != null;
    }
  }
