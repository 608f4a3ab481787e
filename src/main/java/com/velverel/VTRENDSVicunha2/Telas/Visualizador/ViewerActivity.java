package com.velverel.VTRENDSVicunha2.Telas.Visualizador;

import android.app.Activity;

/**
 * Edition reader. Minimal form: only the interclick flag; the reader itself is a later change.
 */
public class ViewerActivity extends Activity {

    // True while another app (e.g. the full-screen video player) was opened from an interactivity
    private static boolean interclick = false;

    public static void setInterclick(boolean valor) {
        interclick = valor;
    }

    public static boolean isInterclick() {
        return interclick;
    }
}
