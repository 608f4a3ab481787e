/*
 * Holds one edition's catalogue data together with its local download and reading state, and
 * stores most of that state in the "Edicoes" SharedPreferences under keys that end with the
 * edition id. The Boolean and Integer fields act as lazy caches: getters read from preferences
 * once, and setters update both the field and the stored value. Cover images are fetched through
 * CloudFront URLs built from baseNameRevista(), cached under RootPath, and decoded into bitmaps.
 * Pause and cancel flags are passed on to the S3, DownloadService and DownloadFIFO downloaders,
 * and arquivarEdicao() undoes a download by deleting files, page flags and the page JSON. The id
 * must be set before any persisted accessor or path method is called, because every key and path
 * includes it.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import amazon.S3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Download.CloudFront;
import com.velverel.VTRENDSVicunha2.Download.DownloadFIFO;
import com.velverel.VTRENDSVicunha2.Download.DownloadService;
import com.velverel.VTRENDSVicunha2.Download.Downloader;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;
import com.velverel.VTRENDSVicunha2.Utils.RootPath;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Future;

/**
 * Serializable, so every non-transient field, including the lazy caches, travels with a serialized
 * instance.
 */
public class Edicao implements Serializable {
    public static final String PREFS_NAME = "Edicoes";
    private static final long serialVersionUID = 2565472400176849717L;
	private int id;
	private String titulo;
	private String descricaoTitulo;
	private String descricao;
	private String nomeCapa;
	private String nomeDescricaoCapa;
	private int ordem;
	private boolean baixando;
	private int progressoDownload;
	private String valor;
	private String valorlocale;
    private boolean restrita;
	
	/**
	 * A null in these boxed fields means the value has not been read from preferences yet, not
	 * that it is false or zero.
	 */
	private Boolean jaBaixado;
	private Boolean jaComprado;
    private Integer ultimaPaginaLida;
    private Integer ultimaPaginaLidaLand;
    private Boolean downloadIncompleto;
    private boolean baixadoNoVTRENDSVicunha2;
    private boolean recursoInteratividade;
    private boolean recursoRedesSociais;
    private Date primeiraPublicacao;
    private Boolean downloadPorPagina;
    private int numPartes;
    private boolean paused;
    private boolean canceled;
    private boolean baixada3;
    /**
     * Filled by the first pathDirectory() call and reused after that, so a later setId() does not
     * change the directory.
     */
    private String cache_path_directory;
    private Integer numEncartes;
    private Integer numPaginasBaixadas;
    private Integer numPaginasTotal;
    /**
     * partes and hashes are handed out by their getters as the same live lists, so callers that
     * fill them change this object's state.
     */
    private ArrayList<String> partes;
    private ArrayList<String> hashes;
    private int versao;
    /**
     * Set by setBaixando() for both true and false and cleared by setEdicaoPronta();
     * getNumPaginasTotal() recalculates the total only while it is true.
     */
    private boolean jaComecouDownloadNaoTerminado;
	
	/**
	 * id stays 0 until setId() is called, so persisted accessors used before that read and write
	 * keys ending in "0".
	 */
	public Edicao(){
        restrita = false;
        this.ultimaPaginaLida = null;
        this.ultimaPaginaLidaLand = null;
        this.downloadIncompleto = null;
        this.baixadoNoVTRENDSVicunha2 = false;
        this.recursoInteratividade = false;
        this.recursoRedesSociais = false;
        this.primeiraPublicacao = null;
        this.downloadPorPagina = null;
        this.numPartes = 0;
        this.paused = false;
        this.canceled = false;
        this.baixada3 = false;
        this.cache_path_directory = null;
        this.numEncartes = null;
        this.numPaginasBaixadas = null;
        this.numPaginasTotal = null;
        this.partes = new ArrayList<>();
        this.hashes = new ArrayList<>();
        this.versao = 0;
        this.jaComecouDownloadNaoTerminado = false;
    }
	
	/**
	 * Title id and edition id joined by a dot; for example, title 12 and edition 345 give
	 * "12.345".
	 */
	public String productID(){
		return Integer.toString(Constants.getTitleID())+"."+ Integer.toString(this.id);
	}
	
	/**
	 * Same shape as productID() but prefixed with the application package name instead of the
	 * title id.
	 */
	public String issueIdentifier(){
		return MyApplication.getAppContext().getPackageName()+ "." + Integer.toString(this.id);
	}

    /**
     * Removes the legacy "edicao<id>" folder. If the current "<id>" folder is missing, it also
     * clears the ready flag so the edition is no longer treated as downloaded.
     */
    public void apagarAntigo(Context context){
        String path = RootPath.path()+"/"+("edicao"+Integer.toString(id));

        File dir_antigo = new File(path);

        if(dir_antigo.exists()){
            DeleteRecursive(dir_antigo);
        }

        File dir_edicao = new File(pathDirectory(context));
        if(!dir_edicao.exists()){
            setEdicaoPronta(context,false);
        }

    }

	/**
	 * Order matters: files go first, then the ready flag, then the pause and cancel flags. Passing
	 * false to those two only sets the flag and calls no downloader. Page cleanup runs last inside
	 * a try, so an exception there, including one from PaginasManager, skips the rest and is only
	 * logged.
	 */
	public void arquivarEdicao(Context context) {
		File dir_edicao = new File(pathDirectory(context));
		this.DeleteRecursive(dir_edicao);
        setEdicaoPronta(context,false);
        pausarDownload(false);
        cancelarDownload(false);
        try {
            PaginasManager paginasManager = PaginasManager.getInstance(this,true);
            int lastpaginaid = 0;
            int falhosanteriores = 0;
            // Ends with lastpaginaid set to the id of the last page in list order, and
            // falhosanteriores taken from the last encarte met in that order.
            for (Pagina pag : paginasManager.getPaginas()){
                pag.setPaginaPronta(context,false);
                lastpaginaid = pag.getId();
                if(pag.isEncarte()){
                    Encarte encart = (Encarte)pag;
                    falhosanteriores = encart.getEncartesFalhosAnteriores();
                }
            }
            SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences("Paginas", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Removes one page key for each earlier failed encarte, using the ids after the last
            // page. For example, a last id of 20 with 2 failures removes "edicao_<id>_pagina21"
            // and "..._pagina22" from the "Paginas" preferences.
            for(int k=0;k<falhosanteriores;k++) {
                lastpaginaid++;
                editor.remove("edicao_" + Integer.toString(this.id) + "_pagina" + Integer.toString(lastpaginaid));
                editor.commit();
            }

            paginasManager.deleteJson(this);

            //Deleta a key da edicao no magpreferences
            MagPreferences.deleteData(PaginasManager.getSettingsMagPreferences(), String.valueOf(this.getId()));
        }
        catch (Exception e){
            LogTab.w(Constants.getLoggerName(),"Nao Tem Json - Arquivar Edicao");
        }
	}

	/**
	 * Deletes depth-first, because File.delete only removes empty directories. The results of
	 * delete() are ignored, so a failed deletion leaves files behind silently.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            this.DeleteRecursive(child);

	    fileOrDirectory.delete();

	}
	
	/**
	 * Returns the cover from capas/<id> and downloads it first when that file is absent.
	 * Future.get() blocks the calling thread until the download ends. It returns null when the
	 * file cannot be decoded, because BitmapFactory.decodeFile returns null in that case.
	 */
	public Bitmap pegarCapa(){
		Bitmap capa = null;
		try{
            new File(RootPath.path() + "/capas").mkdirs();
            File capaFile = new File(RootPath.path() + "/capas/" + String.valueOf(this.getId()));
            if (!capaFile.exists()){
                try {

                    String url = CloudFront.getCloudFrontURL(urlCapa());
                    Future<File> capaFileFuture = Downloader.download(capaFile, url);
                    // A download failure is only logged, and decoding still tries the original
                    // path, which yields null if no file was written.
                    capaFile = capaFileFuture.get();

                } catch (Exception e) {
                    LogTab.e(Constants.getLoggerName(), "Erro ao baixar capa");
                }
            }

            try{
                capa = BitmapFactory.decodeFile(capaFile.getAbsolutePath());
            }catch (Exception ex){
                LogTab.e(Constants.getLoggerName(), "Erro ao pegar capa ed. " + this.getId(), ex);
            }

		}
		catch(Exception e){
			LogTab.e(Constants.getLoggerName(), "Erro ao pegar capa", e);
		}
		return capa;
	}
	
	
	/**
	 * Works the same way as pegarCapa(), but uses the description image name and the
	 * capas/desc/<id> cache folder.
	 */
	public Bitmap pegarDescricaoCapa(){
		Bitmap capa = null;
		try{

            new File(RootPath.path() + "/capas/desc").mkdirs();
            File capaFile = new File(RootPath.path() + "/capas/desc/" + String.valueOf(this.getId()));
            if (!capaFile.exists()){
                try {

                    String url = CloudFront.getCloudFrontURL(urlDescricaoCapa());
                    Future<File> capaFileFuture = Downloader.download(capaFile, url);
                    capaFile = capaFileFuture.get();

                } catch (Exception e) {
                    LogTab.e(Constants.getLoggerName(), "Erro ao baixar capa");
                }
            }

            try{
                capa = BitmapFactory.decodeFile(capaFile.getAbsolutePath());
            }catch (Exception ex){
                LogTab.e(Constants.getLoggerName(), "Erro ao pegar capa ed. " + this.getId(), ex);
            }

		}
		catch(Exception e){
			LogTab.e(Constants.getLoggerName(), "Erro ao pegar capa", e);
		}
		return capa;
	}
	
    /**
     * For example, page "p3" gives "<RootPath>/<id>/thumb/p3.jpg".
     */
    public String pathThumb(Context context, String pagina) {
        return pathDirectory(context)+"/thumb/"+pagina+".jpg";
    }
	
	/**
	 * Relative key prefix for all remote files of this edition; for example, publisher 7, title 12
	 * and edition 345 give "7/12/345/". Covers and parts append their file names to it.
	 */
	public String baseNameRevista(){
		return Integer.toString(Constants.getPublisherID()) + "/" + Integer.toString(Constants.getTitleID())+"/"+Integer.toString(this.id)+"/";
	}
	
	private String urlCapa() {
		return baseNameRevista()+ this.nomeCapa;
	}

	private String urlDescricaoCapa() {
		return baseNameRevista()+ this.nomeDescricaoCapa;
	}

	/**
	 * The context parameter is not used. The path is RootPath/<id>, computed once and then cached.
	 */
	public String pathDirectory(Context context){
        if(cache_path_directory==null)
            cache_path_directory = RootPath.path()+"/"+(Integer.toString(this.id));

        return cache_path_directory;
	}
	
	/**
	 * Defaults to true when nothing was stored for this id. The value read is cached in the field.
	 */
	public boolean downloadPorPagina(Context context){
        if (this.downloadPorPagina == null){
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
            this.downloadPorPagina = settings.getBoolean("download_por_pagina_"+Integer.toString(this.id),true);
        }
		return downloadPorPagina;
	}
	
	public void setDownloadPorPagina(Context context, boolean simounao) {
        this.downloadPorPagina = simounao;
        SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("download_por_pagina_"+Integer.toString(this.id),this.downloadPorPagina);
        editor.commit();
	}
	
	public void setNumPartes(int partes) {
		this.numPartes = partes;
	}
	
	/**
	 * Zero means not known yet. In that case it computes pages minus encartes, for example 40
	 * pages with 3 encartes give 37. If PaginasManager fails, the value stays 0 and the next call
	 * tries again. The result is not persisted.
	 */
	public int getNumPartes() {
		if(this.numPartes==0){
            try {
                this.numPartes = PaginasManager.getInstance(this).getPaginas().size() - PaginasManager.getInstance(this).getEncartes().size();
            }
            catch (Exception e){
                LogTab.e(Constants.getLoggerName(), "Erro ao pegar tamanho da revista", e);
            }
		}
		return numPartes;
	}
	
	public String getUrlParte(String parte){
		return baseNameRevista() + parte;
	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public void setValorlocale(String v,Context c){
		this.valorlocale=v;
        SharedPreferences settings = c.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("valor_locale_"+Integer.toString(this.id),this.valorlocale);
        editor.commit();
	}
	/**
	 * Reads the stored value only while the field is null. A stored null keeps the field null, so
	 * preferences are read again on every call.
	 */
	public String getValorlocale(Context context){
        if(this.valorlocale==null) {
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
            this.valorlocale = settings.getString("valor_locale_" + Integer.toString(this.id), null);
        }
		return valorlocale;
	}

    public void setRestrita(){
        this.restrita = true;
    }

    public boolean getRestrita(){
        return this.restrita;
    }

    /**
     * Uses the application context rather than a caller-supplied one, so it can be called without
     * a Context.
     */
    public void setNumEncartes(int num){
        this.numEncartes = num;
        SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("num_encartes_"+Integer.toString(this.id), this.numEncartes);
        editor.commit();
    }

    public int getNumEncartes(){
        if(numEncartes==null) {
            SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
            this.numEncartes = settings.getInt("num_encartes_"+Integer.toString(this.id), 0);
        }

        return numEncartes;
    }

    /**
     * Page ids above 1 are saved together with the landscape id and a timestamp in seconds. Any id
     * of 1 or less removes all three keys, so page 1 counts as no progress. Both caches are then
     * cleared so the getter reads preferences again.
     */
    public void setUltimaPaginaLida(Context context,int pid, int pidland){

        if (pid > 1){
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("ultima_pagina_lida_" + Integer.toString(this.id), pid);
            editor.putInt("ultima_pagina_lida_landscape" + Integer.toString(this.id), pidland);
            editor.putLong("ultima_pagina_lida_timestamp" + Integer.toString(this.id), System.currentTimeMillis() / 1000);
            editor.commit();
        }else{
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("ultima_pagina_lida_" + Integer.toString(this.id));
            editor.remove("ultima_pagina_lida_landscape" + Integer.toString(this.id));
            editor.remove("ultima_pagina_lida_timestamp" + Integer.toString(this.id));
            editor.commit();
        }


        ultimaPaginaLida = null;
        ultimaPaginaLidaLand = null;
    }

    /**
     * On a cache miss, the age is computed from the stored timestamp, and a missing timestamp
     * defaults to now, which gives age 0. Progress older than the limit is removed before the
     * read, so the getInt calls then return the default 0.
     */
    public int getUltimaPaginaLida(Context context, boolean land){
        if (this.ultimaPaginaLida == null || this.ultimaPaginaLidaLand==null){
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);

            long idade = (System.currentTimeMillis() / 1000) - settings.getLong("ultima_pagina_lida_timestamp" + Integer.toString(this.id), System.currentTimeMillis() / 1000);
            // 6*30*24*60*60 = 15,552,000 seconds, about 180 days, which fits in int arithmetic
            // before widening.
            long timelimit = 6*30*24*60*60;
            if(timelimit < idade){

                SharedPreferences.Editor editor = settings.edit();
                editor.remove("ultima_pagina_lida_" + Integer.toString(this.id));
                editor.remove("ultima_pagina_lida_landscape" + Integer.toString(this.id));
                editor.remove("ultima_pagina_lida_timestamp" + Integer.toString(this.id));
                editor.commit();
            }
            this.ultimaPaginaLida = settings.getInt("ultima_pagina_lida_" + Integer.toString(this.id), 0);
            this.ultimaPaginaLidaLand = settings.getInt("ultima_pagina_lida_landscape" + Integer.toString(this.id), 0);
        }
        return land ? ultimaPaginaLidaLand : ultimaPaginaLida;
    }

    public void setDownloadIncompleto(Context context,boolean simounao) {
        this.downloadIncompleto = simounao;
        SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("edicao_download_incompleto_" + Integer.toString(id), this.downloadIncompleto);
        editor.commit();
    }

    /**
     * Defaults to false when nothing is stored for this id.
     */
    public boolean getDownloadIncompleto(Context context) {
        if(this.downloadIncompleto == null){
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
            this.downloadIncompleto = settings.getBoolean("edicao_download_incompleto_" + Integer.toString(id), false);
        }
        return this.downloadIncompleto;
    }

    public void setNumPaginasBaixadas(Context context, int num){
        this.numPaginasBaixadas = num;
        SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("edicao_num_paginasbaixadas_" + Integer.toString(id), this.numPaginasBaixadas);
        editor.commit();
    }

    /**
     * Unlike the other getters, this one rereads preferences on every call and overwrites the
     * field, so an unsaved field value never wins.
     */
    public int getNumPaginasBaixadas(Context context){
        SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
        this.numPaginasBaixadas = settings.getInt("edicao_num_paginasbaixadas_" + Integer.toString(id), 0);
        return this.numPaginasBaixadas;
    }

    public void setNumPaginasTotal(Context context,int num) {
        this.numPaginasTotal = num;
        SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("edicao_num_paginastotal_" + Integer.toString(id), this.numPaginasTotal);
        editor.commit();
    }

    /**
     * Returns the stored total, or 0 when none is stored and no download is in progress.
     */
    public int getNumPaginasTotal(Context context){

        if(this.numPaginasTotal == null){
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
            this.numPaginasTotal = settings.getInt("edicao_num_paginastotal_" + Integer.toString(id), 0);
        }
        // sem total salvo e com download ja iniciado, recalcula a partir das paginas sem encartes
        if(this.numPaginasTotal == 0 && this.JaComecouDownloadNaoTerminado()){
            // For example, getNumTotal() of 45 with 5 encartes gives 40. The value is kept only in
            // the field and not written back to preferences.
            this.numPaginasTotal = PaginasManager.getInstance(this,false).getNumTotal() - PaginasManager.getInstance(this,false).getEncartes().size();
        }
        return this.numPaginasTotal;
    }

    /**
     * Synchronized reads that pair with the synchronized setters below; isPaused() and
     * isCanceled() read the same fields without the lock.
     */
    public synchronized boolean foiPausado(){
        return paused;
    }

    public synchronized boolean foiCancelado(){
        return canceled;
    }

    /**
     * Only true has an effect beyond the flag: it tells S3, DownloadService and this edition's
     * DownloadFIFO entry to pause. False just clears the flag.
     */
    public synchronized void pausarDownload(boolean simounao){
        paused = simounao;
        if(paused){
          S3.pauseDownload();
          DownloadService.pausarDownload();
          DownloadFIFO.getInstance().pausarDownload(this);
        }
    }

    /**
     * Only true notifies DownloadFIFO; false clears the flag without any downloader call.
     */
    public synchronized void cancelarDownload(boolean simounao){
        canceled = simounao;
        if(canceled){
            DownloadFIFO.getInstance().cancelDownload(this);
        }
    }

    /**
     * The "pagina_pronta_<id>" key lives in the "Edicoes" preferences, separate from the per-page
     * keys in "Paginas".
     */
    public boolean jaBaixado(Context context) {
        if (this.jaBaixado == null){
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
            this.jaBaixado = settings.getBoolean("pagina_pronta_"
                    + Integer.toString(this.id), false);
        }
        return jaBaixado;
    }

    /**
     * Besides the ready flag, this always clears jaComecouDownloadNaoTerminado, which ends the
     * recount branch in getNumPaginasTotal().
     */
    public void setEdicaoPronta(Context context,boolean pronta) {
        this.jaBaixado = pronta;
        this.setJaComecouDownloadNaoTerminado(false);
        SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("pagina_pronta_"
                + Integer.toString(this.id), this.jaBaixado);
        editor.commit();
    }

	/**
	 * Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same preferences file as the
	 * other accessors.
	 */
	public boolean jaComprado(Context context){
        if (this.jaComprado == null){
            SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, 0);
            this.jaComprado = settings.getBoolean("comprada_edicao_"
                    + Integer.toString(this.id), false);
        }
        return jaComprado;
    }

    public void setEdicaoComprada(Context context,boolean comprada) {
        this.jaComprado = comprada;
        SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("comprada_edicao_"
                + Integer.toString(this.id), this.jaComprado);
        editor.commit();
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescricaoTitulo() {
		return descricaoTitulo;
	}

	public void setDescricaoTitulo(String descricaoTitulo) {
		this.descricaoTitulo = descricaoTitulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	public void setNomeCapa(String nomeCapa) {
		this.nomeCapa = nomeCapa ;

	}
	
	public void setNomeDescricaoCapa(String nomeDescricaoCapa) {
		this.nomeDescricaoCapa = nomeDescricaoCapa ;

	}

	public boolean isBaixando() {
		return baixando;
	}

	/**
	 * Marks a download as started even when baixando is false. Starting resets canceled and paused
	 * directly, without taking the lock and without notifying any downloader.
	 */
	public void setBaixando(boolean baixando) {
		this.baixando = baixando;
        this.setJaComecouDownloadNaoTerminado(true);
        if(this.baixando){
            this.canceled = false;
            this.paused = false;
        }
	}

	public int getProgressoDownload() {
		return progressoDownload;
	}

    public void setProgressoDownload(int progressoDownload) {
        this.progressoDownload = progressoDownload;
    }

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

    public void setBaixadoNoVTRENDSVicunha2(boolean bool){
        this.baixadoNoVTRENDSVicunha2 = bool;
    }

    public void setRecursoInteratividade(boolean bool){
        this.recursoInteratividade = bool;
    }

    public boolean isRecursoRedesSociais(){
        return recursoRedesSociais;
    }

    public void setRecursoRedesSociais(boolean bool){
        this.recursoRedesSociais = bool;
    }

    public Date getPrimeiraPublicacao(){
        return primeiraPublicacao;
    }

    public void setPrimeiraPublicacao(Date data){
        this.primeiraPublicacao = data;
    }

    public boolean isPaused(){
        return paused;
    }

    public boolean isCanceled(){
        return canceled;
    }

    public boolean isBaixada3(){
        return baixada3;
    }

    public void setBaixada3(boolean b){
        this.baixada3 = b;
    }

    public ArrayList<String> getPartes() {
        return partes;
    }

    public ArrayList<String> getHashes() {
        return hashes;
    }

    public int getVersao() {
        return versao;
    }

    public void setVersao(int versao) {
        this.versao = versao;
    }

    public boolean JaComecouDownloadNaoTerminado() {
        return jaComecouDownloadNaoTerminado;
    }

    public void setJaComecouDownloadNaoTerminado(boolean jaComecouDownloadNaoTerminado) {
        this.jaComecouDownloadNaoTerminado = jaComecouDownloadNaoTerminado;
    }
}
