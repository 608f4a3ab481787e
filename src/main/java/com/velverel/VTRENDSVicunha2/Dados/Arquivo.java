/*
 * Models one server file and keeps a local copy of it up to date. getFile builds the local path
 * under the app package directory and refuses any path whose canonical form falls outside that
 * directory. It downloads the file when the server version differs from the last downloaded one or
 * the copy is missing. It then records the new version and persists the record. beforeSave carries
 * the downloaded version over from a previous record, so refreshing metadata from the server does
 * not lose it.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import android.net.Uri;
import android.util.Log;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Download.Downloader;
import com.velverel.VTRENDSVicunha2.Utils.FileUtils;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Future;

/**
 * Classe que define um arquivo do servidor
 *
 */

public class Arquivo extends SugarAPIRecord {
    private static final String TAG = "Arquivo";

    /**
     * nome original do arquivo
     */
    public String nome_original;

    /**
     * endereco do arquivo no servidor
     */
    public String caminho;
    /**
     * versao is the version reported by the server; ultima_versao is the version last downloaded
     * here, and any mismatch forces a new download.
     */
    public int versao;
    public int ultima_versao;

    // caracteres aceitos no encode.
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";


    public File getFile(){

        File arquivo = null;

        try {

            File directory = new File(getDirectoryPath());
            // The directory is created first so the download target has an existing parent folder.
            directory.mkdirs();


                File destino = new File(getPath());
                // Canonical paths resolve "..", so a nome_original that climbs out of the package
                // directory is rejected; the throw reaches the outer catch and the method returns
                // null.
                if (!isInsideAppDirectory(destino)) {
                    throw new IOException("Caminho de arquivo fora do diretorio do aplicativo");
                }
                arquivo = destino;
                if (this.versao != this.ultima_versao || !arquivo.exists()) {
                    try {

                        String encodedURI = Uri.encode(this.caminho, ALLOWED_URI_CHARS);
                        Future<File> download = Downloader.download(
                                arquivo,
                                encodedURI
                        );

                        // Blocks until the download finishes; if it fails, the version is not
                        // recorded, so the next call tries again, and arquivo still holds the
                        // local path.
                        arquivo = download.get();
                        this.ultima_versao = this.versao;
                        this.save();

                    } catch (Exception ex2) {
                        LogTab.e(Constants.getLoggerName(), "Erro ao baixar arquivo");
                        LogTab.e(TAG, Log.getStackTraceString(ex2));
                    }

                }

        }catch (Exception ex){
            LogTab.e(Constants.getLoggerName(), "Erro ao recuperar arquivo", ex);
        }
        return arquivo;
    }

    public String getDirectoryPath(){
        return RootPath.path() + "/" + MyApplication.getAppContext().getPackageName();
    }

    public String getPath(){
        return getDirectoryPath() + this.nome_original;
    }

    private static boolean isInsideAppDirectory(File file) throws IOException {
        String base = new File(RootPath.path() + "/" + MyApplication.getAppContext().getPackageName()).getCanonicalPath();
        // The separator is appended so a sibling such as ".../app2/x" does not pass a prefix check
        // against ".../app".
        return file.getCanonicalPath().startsWith(base + File.separator);
    }


    @Override
    public String toString(){
        // Reading the contents may trigger a blocking download through getFile.
        File index = getFile();
        return FileUtils.readFromFile(index);
    }

    /**
     * preserva a ultima versao baixada do registro anterior
     * @param file registro anterior, ou null
     */
    @Override
    protected void beforeSave(SugarAPIRecord file){
        // Example: the stored record has ultima_versao 3 and the incoming one carries 0; the 3 is
        // kept, and a server versao of 4 then triggers one download.
        this.ultima_versao = file != null ? ((Arquivo)file).ultima_versao : this.ultima_versao;
    }
}
