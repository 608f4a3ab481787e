package com.velverel.VTRENDSVicunha2.Dados;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Download.CloudFront;
import com.velverel.VTRENDSVicunha2.Download.Downloader;
import com.velverel.VTRENDSVicunha2.Utils.FileUtils;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages and inserts of an edition, one instance per edition id, read from the edition's JSON (conf
 * EdicaoJsonFilename, beside the pages on the CDN). The JSON is kept offline among the app's files,
 * outside the edition folder, so that archiving can still list the pages it clears.
 */
public class PaginasManager {

	private static final String SETTINGS_MAG_PREFERENCES = "MagPreferences";

	/**
	 * Only a successfully parsed edition is cached; access goes through the class lock.
	 */
	private static final HashMap<Integer, PaginasManager> instancias = new HashMap<Integer, PaginasManager>();

	private final List<Pagina> paginas = new ArrayList<Pagina>();
	private final List<Encarte> encartes = new ArrayList<Encarte>();

	private PaginasManager() {
	}

	/**
	 * Offline reads the saved JSON and fetches it only when there is none; otherwise it is fetched
	 * again and the saved one is the fallback. Without any JSON the lists are empty, and the next
	 * call tries again.
	 */
	public static synchronized PaginasManager getInstance(Edicao edicao, boolean offline) {
		PaginasManager instancia = instancias.get(edicao.getId());
		if (instancia != null)
			return instancia;
		File json = arquivoJson(edicao);
		// Online always fetches again; offline fetches only when nothing is saved.
		if (!offline || !json.exists()) {
			try {
				// get() blocks while holding the class lock, so lookups for other editions wait
				// for this download.
				Downloader.download(json, CloudFront.getCloudFrontURL(edicao.baseNameRevista() + Constants.getEdicaoJsonFilename())).get();
			} catch (Exception e) {
				LogTab.w(Constants.getLoggerName(), "Json da edicao " + edicao.getId() + " vem do cache", e);
			}
		}
		try {
			instancia = new PaginasManager();
			instancia.ler(new JSONObject(FileUtils.readFromFile(json)), edicao.getId());
			instancias.put(edicao.getId(), instancia);
			return instancia;
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Sem json da edicao " + edicao.getId(), e);
			// An empty instance left out of the cache, so the next call tries the JSON again.
			return new PaginasManager();
		}
	}

	public static PaginasManager getInstance(Edicao edicao) {
		return getInstance(edicao, true);
	}

	private static File arquivoJson(Edicao edicao) {
		return new File(MyApplication.getAppContext().getFilesDir(), "json_edicao_" + edicao.getId());
	}

	/**
	 * Each insert goes after the page its "pagina" names, counting the inserts placed before it.
	 */
	private void ler(JSONObject json, int edicaoId) throws JSONException {
		JSONArray jpaginas = json.getJSONArray("paginas");
		for (int i = 0; i < jpaginas.length(); i++) {
			Pagina pagina = new Pagina();
			pagina.setId(jpaginas.getJSONObject(i).getInt("id"));
			lerPagina(jpaginas.getJSONObject(i), pagina, edicaoId);
			paginas.add(pagina);
		}
		JSONArray jencartes = json.optJSONArray("encartes");
		for (int i = 0; jencartes != null && i < jencartes.length(); i++) {
			Encarte encarte = new Encarte(jencartes.getJSONObject(i));
			lerPagina(jencartes.getJSONObject(i), encarte, edicaoId);
			// The offset counts inserts already placed. With pages p1..p5, an insert at 2 lands
			// after p2, and one at 4 goes to index 5, after p4. A value past the end puts the
			// insert last.
			paginas.add(Math.min(encarte.getPaginaEncarte() + encartes.size(), paginas.size()), encarte);
			encartes.add(encarte);
		}
	}

	private static void lerPagina(JSONObject jpagina, Pagina pagina, int edicaoId) throws JSONException {
		pagina.setEdicaoId(edicaoId);
		pagina.setImagem(jpagina.getString("imagem"));
		pagina.setLargura(jpagina.getInt("largura"));
		pagina.setAltura(jpagina.getInt("altura"));
		JSONArray jix = jpagina.optJSONArray("interatividades");
		for (int i = 0; jix != null && i < jix.length(); i++) {
			JSONObject j = jix.getJSONObject(i);
			Interatividade ix;
			// Only "video" gets its own class; every other tipo becomes a plain Interatividade.
			if ("video".equals(j.getString("tipo"))) {
				InteratividadeVideo video = new InteratividadeVideo();
				video.setArquivoVideo(j.getString("video"));
				video.setMostrarControlesVideo(j.optBoolean("mostrar_controles"));
				video.setAutoPlayVideo(j.optBoolean("autoplay"));
				video.setFullScreenVideo(j.optBoolean("tela_cheia"));
				ix = video;
			} else
				ix = new Interatividade();
			// A missing required field throws, so one bad entry fails the whole JSON and nothing
			// is cached.
			ix.setInteratividadeID(j.getInt("id"));
			ix.setTipo(j.getString("tipo"));
			ix.setInteratividadePagina(pagina);
			ix.setFrame(j.getString("frame"));
			ix.setBox();
			pagina.getInteratividades().add(ix);
		}
	}

	/** Pages in reading order, the inserts among them. */
	public List<Pagina> getPaginas() {
		// The live list, not a copy.
		return paginas;
	}

	public List<Encarte> getEncartes() {
		return encartes;
	}

	public int getNumTotal() {
		return paginas.size();
	}

	public void deleteJson(Edicao edicao) {
		synchronized (PaginasManager.class) {
			// Dropped under the same lock getInstance uses, so the next lookup reads the JSON
			// again.
			instancias.remove(edicao.getId());
		}
		File json = arquivoJson(edicao);
		if (json.exists())
			json.delete();
	}

	public static String getSettingsMagPreferences() {
		return SETTINGS_MAG_PREFERENCES;
	}
}
