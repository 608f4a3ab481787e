/*
 * A bound, local service that keeps the app's article data up to date on background threads and
 * announces progress through LocalBroadcastManager. On creation it fetches articles and, once that
 * fetch finishes, fetches templates. Clients bind through LocalBinder to get the service instance
 * directly and then call reloadArtigos, getPreviews or loadArtigoArquivos. Every broadcast carries
 * only an event name or an id, so receivers must read the data back from local storage themselves.
 */
package com.velverel.VTRENDSVicunha2.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.velverel.VTRENDSVicunha2.Dados.Artigo;
import com.velverel.VTRENDSVicunha2.Dados.ArtigoArquivo;
import com.velverel.VTRENDSVicunha2.Dados.PreviewArquivo;
import com.velverel.VTRENDSVicunha2.Dados.Template;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApiService extends Service {
    private static final String TAG = "ApiService";

    /**
     * Action strings for the local broadcasts; receivers register for these exact values.
     */
    public static class Events {
        public static final String ON_LOAD_ARTIGOS = "ON_LOAD_ARTIGOS";
        public static final String ON_LOAD_ARTIGO_ARQUIVOS = "ON_LOAD_ARTIGO_ARQUIVOS";
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Returns the running instance itself, which only works for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public ApiService getService() {
            return ApiService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "ApiService has been created");
        // Templates are fetched only after the article fetch reports back, and they are fetched
        // whether or not that fetch failed.
        loadArtigos(new FutureCallback<List<Artigo>>() {
            @Override
            public void onCompleted(Exception e, List<Artigo> result) {
                loadTemplates();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        // The system will not recreate this service after killing it, because it is meant to live
        // while clients are bound.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "ApiService has been destroyed");
    }

    private void loadArtigos(final FutureCallback<List<Artigo>> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Artigo.fetchList(new FutureCallback<List<Artigo>>() {
                    @Override
                    public void onCompleted(Exception e, List<Artigo> result) {
                        LogTab.d(TAG, "on completed to load artigos");
                        // Sent even when the fetch failed, and without the result list, so
                        // receivers get a signal rather than data.
                        Intent intent = new Intent(Events.ON_LOAD_ARTIGOS);
                        // add data
                        intent.putExtra("message", Events.ON_LOAD_ARTIGOS);
                        LocalBroadcastManager.getInstance(ApiService.this).sendBroadcast(intent);
                        if (callback != null) {
                            callback.onCompleted(e, result);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    public void reloadArtigos() {
        // Reruns the whole creation chain, meaning articles first and then templates.
        onCreate();
    }

    private void loadTemplates(final FutureCallback<List<Template>> callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Template.fetchList(new FutureCallback<List<Template>>() {
                    @Override
                    public void onCompleted(Exception e, List<Template> result) {
                        LogTab.d(TAG, "on completed to load templates");
                        if (callback != null) {
                            callback.onCompleted(e, result);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void loadTemplates() {
        loadTemplates(null);
    }

    public List<PreviewArquivo> getPreviews() {
        // this method could be dangerous, since we could not have items right now
        List<PreviewArquivo> list;
        // Repeats the query with no pause until at least one preview linked to an article exists,
        // so the calling thread blocks until the data is there.
        do {
            list = PreviewArquivo.find(PreviewArquivo.class, "artigo IS NOT NULL");
            if (list.isEmpty())
                LogTab.e("ERROR", "List should not be empty");
        } while (list.isEmpty());
        // Newest first. For example, a preview published on day 10 sorts before one from day 5,
        // because after() makes compare return -1.
        Collections.sort(list, new Comparator<PreviewArquivo>() {
            @Override
            public int compare(PreviewArquivo lhs, PreviewArquivo rhs) {
                try {
                    if (lhs.artigo.getPublicadoEm().after(rhs.artigo.getPublicadoEm()))
                        return -1;
                    else if (lhs.artigo.getPublicadoEm().before(rhs.artigo.getPublicadoEm()))
                        return 1;
                }
                catch (Exception e) {LogTab.e("ERROR", "Could not compare PreviewArquivo's.");}
                // Equal dates, or a comparison that threw such as a missing article or date, count
                // as a tie.
                return 0;
            }
        });
        return list;
    }

    /**
     * Fetches every file of the article in turn on a new thread, then broadcasts the article id
     * once all of them have finished.
     */
    public void loadArtigoArquivos(final Artigo artigo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogTab.i(TAG, "started to load arquivos for artigo " + artigo.nome);
                for (ArtigoArquivo arquivo : artigo.getArquivos()) {
                    // Called only for its effect of fetching or preparing the file; the returned
                    // value is not kept.
                    arquivo.getFile();
                }
                Intent intent = new Intent(Events.ON_LOAD_ARTIGO_ARQUIVOS);
                // add data
                intent.putExtra("artigo.id", artigo.getId());
                LocalBroadcastManager.getInstance(ApiService.this).sendBroadcast(intent);
            }
        });
        thread.start();
    }
}
