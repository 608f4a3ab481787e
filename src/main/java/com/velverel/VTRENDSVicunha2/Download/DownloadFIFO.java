package com.velverel.VTRENDSVicunha2.Download;

import com.velverel.VTRENDSVicunha2.Dados.Edicao;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Queue of editions waiting to download; pausing or cancelling an edition takes it out.
 */
public class DownloadFIFO {

    private static DownloadFIFO instance;

    private final LinkedList<Edicao> fila = new LinkedList<Edicao>();

    private DownloadFIFO() {
    }

    public static synchronized DownloadFIFO getInstance() {
        if (instance == null)
            instance = new DownloadFIFO();
        return instance;
    }

    public synchronized void pausarDownload(Edicao edicao) {
        remover(edicao);
    }

    public synchronized void cancelDownload(Edicao edicao) {
        remover(edicao);
    }

    // Edicao does not override equals, so the queue is matched by edition id
    private void remover(Edicao edicao) {
        for (Iterator<Edicao> it = fila.iterator(); it.hasNext(); ) {
            if (it.next().getId() == edicao.getId())
                it.remove();
        }
    }
}
