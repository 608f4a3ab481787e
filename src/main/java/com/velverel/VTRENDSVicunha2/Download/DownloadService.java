package com.velverel.VTRENDSVicunha2.Download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velverel.VTRENDSVicunha2.Dados.Edicao;

/**
 * Edition download service. Minimal form: the download work (and setting the edition being
 * downloaded, and the inserts not yet downloaded) is a later change.
 */
public class DownloadService extends Service {

    private static volatile Edicao edicaoDownloading = null;
    private static volatile boolean pausado = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void pausarDownload() {
        pausado = true;
    }

    public static int getEdicaoDownloadAtual() {
        Edicao edicao = edicaoDownloading;
        return edicao != null ? edicao.getId() : -1;
    }

    public static void restoreEncartesNaoBaixados() {
    }

    public static void saveEncartesNaoBaixados() {
    }

    public static boolean getIsRestritoDownloading() {
        Edicao edicao = edicaoDownloading;
        return edicao != null && edicao.getRestrita() && !pausado;
    }

    public static Edicao getEdicaoDownloading() {
        return edicaoDownloading;
    }
}
