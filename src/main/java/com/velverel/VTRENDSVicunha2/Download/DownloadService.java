/*
 * Runs on the IntentService worker thread: each start drains DownloadFIFO, and baixar takes one
 * edition at a time through its pages in order, recording progress on the Edicao for the catalogue
 * cells. Inserts that fail go into a shared set of "<edicao>/<encarte>" keys, which is retried
 * after the queue is empty and survives restarts through saveEncartesNaoBaixados and
 * restoreEncartesNaoBaixados. The static fields edicaoDownloading and pausado are read from
 * outside the service, e.g. by DownloadFIFO when it pauses or cancels the edition in progress.
 */
package com.velverel.VTRENDSVicunha2.Download;

import amazon.S3;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.Interatividade;
import com.velverel.VTRENDSVicunha2.Dados.InteratividadeVideo;
import com.velverel.VTRENDSVicunha2.Dados.Pagina;
import com.velverel.VTRENDSVicunha2.Dados.PaginasManager;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.EdicoesAdapter;
import com.velverel.VTRENDSVicunha2.Utils.EstatisticasGA;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MiscUtils;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Downloads the editions queued in DownloadFIFO, one at a time, page by page into the edition's
 * folder. A page already downloaded (a paused download) is not fetched again. An insert that fails
 * does not stop the edition: it is kept as "not downloaded" and tried again later.
 */
public class DownloadService extends IntentService {

    private static final String PREFS_NAME = "Downloads";
    /**
     * Held while the queue is drained; the insert retries run after it is released.
     */
    private static final Object UMA_POR_VEZ = new Object();

    /**
     * Volatile so that readers on other threads see the edition set here by the worker; null while
     * idle.
     */
    private static volatile Edicao edicaoDownloading = null;
    /**
     * Set by pausarDownload and cleared at the start of each edition, so it only tells about the
     * edition now in progress.
     */
    private static volatile boolean pausado = false;
    // "<edicao>/<encarte>"
    private static final Set<String> encartesNaoBaixados = Collections.synchronizedSet(new HashSet<String>());

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // one edition at a time, even if the service is started again meanwhile
        synchronized (UMA_POR_VEZ) {
            Edicao edicao;
            // proxima returns null once the queue is empty, which ends the loop; editions queued
            // meanwhile are picked up in the same run.
            while ((edicao = DownloadFIFO.getInstance().proxima()) != null) {
                pausado = false;
                edicaoDownloading = edicao;
                try {
                    baixar(edicao);
                } finally {
                    // Cleared in finally so that a failure in baixar does not leave
                    // getEdicaoDownloadAtual reporting an edition that is no longer downloading.
                    edicaoDownloading = null;
                }
            }
        }
        // Iterates a copy because baixarEncarteNaoBaixado removes keys from the set while this
        // loop runs.
        for (String encarte : new ArrayList<String>(encartesNaoBaixados))
            baixarEncarteNaoBaixado(encarte);
    }

    private void baixar(Edicao edicao) {
        Context ctx = MyApplication.getAppContext();
        List<Pagina> paginas = PaginasManager.getInstance(edicao, true).getPaginas();
        int total = edicao.getNumPaginasTotal(ctx);
        int baixadas = 0;
        // An edition with no pages is treated as a failure: the loop is skipped and the edition
        // ends as incomplete, with the error toast.
        boolean falhou = paginas.isEmpty();
        EstatisticasGA.iniciodownloadGA(Constants.getTitleID(), edicao.getId(), PublicacaoManager.getInstance(true).getNome(), MiscUtils.getUniqueInstallationID(ctx));

        int i = 0;
        while (!falhou && i < paginas.size() && !edicao.foiPausado() && !edicao.foiCancelado()) {
            Pagina pagina = paginas.get(i);
            try {
                // A page already marked ready is skipped but still counted below, so a resumed
                // download's progress starts from the pages already on disk.
                if (!pagina.isPaginaPronta(ctx)) {
                    baixarArquivos(edicao, pagina);
                    pagina.setPaginaPronta(ctx, true);
                }
            } catch (CancellationException e) {
                // transfer stopped by a pause: the loop checks whether it was this edition's
                continue;
            } catch (Exception e) {
                LogTab.e(Constants.getLoggerName(), "Erro ao baixar pagina " + pagina.getId() + " ed. " + edicao.getId(), e);
                // A failed insert is recorded for a later retry and the loop goes on; a failed
                // ordinary page stops the edition.
                if (pagina.isEncarte())
                    encartesNaoBaixados.add(edicao.getId() + "/" + pagina.getId());
                else
                    falhou = true;
            }
            if (!falhou && !pagina.isEncarte()) {
                baixadas++;
                edicao.setNumPaginasBaixadas(ctx, baixadas);
                // Only ordinary pages count toward progress; e.g. 5 pages of a total of 20 gives
                // 25. Math.max keeps a total of 0 from dividing by zero.
                edicao.setProgressoDownload(baixadas * 100 / Math.max(total, 1));
                EdicoesAdapter.atualizar();
            }
            // Not reached after a CancellationException: the continue skips this increment, so
            // unless the edition was paused or cancelled, the same page is tried again.
            i++;
        }

        edicao.setBaixando(false);
        // Cancel wins over failure and pause: the edition is archived and its counters are reset,
        // so it starts from zero next time.
        if (edicao.foiCancelado()) {
            edicao.arquivarEdicao(ctx);
            edicao.setNumPaginasBaixadas(ctx, 0);
            edicao.setDownloadIncompleto(ctx, false);
            edicao.setProgressoDownload(0);
        } else if (falhou || edicao.foiPausado()) {
            edicao.setDownloadIncompleto(ctx, true);
            if (falhou)
                MiscUtils.sendToast(R.string.erro_download);
        } else {
            edicao.setEdicaoPronta(ctx, true);
            edicao.setDownloadIncompleto(ctx, false);
            EstatisticasGA.fimdownloadGA(Constants.getTitleID(), edicao.getId(), PublicacaoManager.getInstance(true).getNome(), MiscUtils.getUniqueInstallationID(ctx));
        }
        EdicoesAdapter.atualizar();
    }

    /** The page's image and the videos of its interactivities. */
    private static void baixarArquivos(Edicao edicao, Pagina pagina) throws Exception {
        String pasta = edicao.pathDirectory(MyApplication.getAppContext());
        S3.download(new File(pasta, pagina.getImagem()), CloudFront.getCloudFrontURL(edicao.getUrlParte(pagina.getImagem())));
        for (Interatividade ix : pagina.getInteratividades()) {
            if (ix instanceof InteratividadeVideo) {
                String video = ((InteratividadeVideo) ix).getArquivoVideo();
                S3.download(new File(pasta, video), CloudFront.getCloudFrontURL(edicao.getUrlParte(video)));
            }
        }
    }

    // Only for a downloaded edition: an unfinished one fetches its missing pages when resumed.
    private void baixarEncarteNaoBaixado(String encarte) {
        Edicao edicao = new Edicao();
        // The part of the key before the slash is the edition id, the only field set on this
        // Edicao.
        edicao.setId(Integer.parseInt(encarte.split("/")[0]));
        if (!edicao.jaBaixado(this)) {
            encartesNaoBaixados.remove(encarte);
            return;
        }
        for (Pagina pagina : PaginasManager.getInstance(edicao, true).getPaginas()) {
            // Pages are matched by rebuilding each insert's key and comparing strings; a key whose
            // download fails again stays in the set for the next run.
            if (pagina.isEncarte() && encarte.equals(edicao.getId() + "/" + pagina.getId())) {
                try {
                    baixarArquivos(edicao, pagina);
                    pagina.setPaginaPronta(this, true);
                    encartesNaoBaixados.remove(encarte);
                } catch (Exception e) {
                    LogTab.w(Constants.getLoggerName(), "Encarte ainda nao baixado " + encarte, e);
                }
            }
        }
    }

    public static void pausarDownload() {
        pausado = true;
    }

    public static int getEdicaoDownloadAtual() {
        // Read once into a local so that the null check and getId see the same edition if the
        // worker clears the field in between; -1 means none.
        Edicao edicao = edicaoDownloading;
        return edicao != null ? edicao.getId() : -1;
    }

    /** Reads back the inserts not downloaded and, if there are any, tries them again. */
    public static void restoreEncartesNaoBaixados() {
        Context ctx = MyApplication.getAppContext();
        // Stored as one comma-joined string of keys, as written by saveEncartesNaoBaixados.
        String salvos = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("encartes_nao_baixados", "");
        // Skipped when empty, because splitting an empty string yields one empty key, which would
        // later fail parseInt.
        if (salvos.length() > 0)
            encartesNaoBaixados.addAll(Arrays.asList(salvos.split(",")));
        // Starting the service with an empty queue goes straight to the insert retries.
        if (!encartesNaoBaixados.isEmpty())
            ctx.startService(new Intent(ctx, DownloadService.class));
    }

    public static void saveEncartesNaoBaixados() {
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // TextUtils.join iterates the set, and a synchronized set must be locked by hand while it
        // is iterated.
        synchronized (encartesNaoBaixados) {
            editor.putString("encartes_nao_baixados", TextUtils.join(",", encartesNaoBaixados));
        }
        // commit writes synchronously, so the keys are stored when this returns.
        editor.commit();
    }

    public static boolean getIsRestritoDownloading() {
        Edicao edicao = edicaoDownloading;
        // True only while a restricted edition is in progress and pausarDownload has not been
        // called since it began.
        return edicao != null && edicao.getRestrita() && !pausado;
    }

    public static Edicao getEdicaoDownloading() {
        return edicaoDownloading;
    }
}
