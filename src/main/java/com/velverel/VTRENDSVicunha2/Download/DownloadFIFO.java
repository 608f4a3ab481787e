package com.velverel.VTRENDSVicunha2.Download;

import amazon.S3;

import com.velverel.VTRENDSVicunha2.Dados.Edicao;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Queue of editions waiting to download, taken one at a time by DownloadService; pausing or
 * cancelling an edition takes it out.
 */
public class DownloadFIFO {

    private static DownloadFIFO instance;

    private final LinkedList<Edicao> fila = new LinkedList<Edicao>();

    private DownloadFIFO() {
    }

    /**
     * Lazily created under the class lock, so concurrent callers get the same queue.
     */
    public static synchronized DownloadFIFO getInstance() {
        if (instance == null)
            instance = new DownloadFIFO();
        return instance;
    }

    /** An edition already waiting is not queued twice. */
    public synchronized void adicionar(Edicao edicao) {
        // Removing first means queuing again moves the edition to the end instead of adding a
        // second entry.
        remover(edicao);
        fila.add(edicao);
    }

    /** The next edition to download, or null. */
    public synchronized Edicao proxima() {
        return fila.poll();
    }

    public synchronized void pausarDownload(Edicao edicao) {
        remover(edicao);
        // Only a different object with the same id as the passed one is flagged here; the passed
        // object is left as it is.
        Edicao atual = outroObjetoEmDownload(edicao);
        if (atual != null)
            atual.pausarDownload(true);
    }

    public synchronized void cancelDownload(Edicao edicao) {
        remover(edicao);
        Edicao atual = outroObjetoEmDownload(edicao);
        if (atual != null)
            atual.cancelarDownload(true);
        else if (DownloadService.getEdicaoDownloadAtual() == edicao.getId())
            S3.pauseDownload();
    }

    // Edicao does not override equals, so the queue is matched by edition id
    private void remover(Edicao edicao) {
        for (Iterator<Edicao> it = fila.iterator(); it.hasNext(); ) {
            if (it.next().getId() == edicao.getId())
                it.remove();
        }
    }

    // After the catalogue is reloaded, its cell holds another object for the edition in progress
    private Edicao outroObjetoEmDownload(Edicao edicao) {
        Edicao atual = DownloadService.getEdicaoDownloading();
        return atual != null && atual != edicao && atual.getId() == edicao.getId() ? atual : null;
    }
}
