package com.velverel.VTRENDSVicunha2.Dados;

import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages and inserts of an edition, one instance per edition id. Minimal form: loading the
 * edition's pages JSON is a later change, so the lists stay empty.
 */
public class PaginasManager {

	private static final String SETTINGS_MAG_PREFERENCES = "MagPreferences";
	private static final String JSON_PAGINAS = "paginas.json";

	private static final HashMap<Integer, PaginasManager> instancias = new HashMap<Integer, PaginasManager>();

	private final List<Pagina> paginas = new ArrayList<Pagina>();
	private final List<Encarte> encartes = new ArrayList<Encarte>();

	private PaginasManager() {
	}

	public static synchronized PaginasManager getInstance(Edicao edicao, boolean offline) {
		PaginasManager instancia = instancias.get(edicao.getId());
		if (instancia == null) {
			instancia = new PaginasManager();
			instancias.put(edicao.getId(), instancia);
		}
		return instancia;
	}

	public static PaginasManager getInstance(Edicao edicao) {
		return getInstance(edicao, false);
	}

	public List<Pagina> getPaginas() {
		return paginas;
	}

	public List<Encarte> getEncartes() {
		return encartes;
	}

	public int getNumTotal() {
		return 0;
	}

	public void deleteJson(Edicao edicao) {
		File json = new File(edicao.pathDirectory(MyApplication.getAppContext()), JSON_PAGINAS);
		if (json.exists())
			json.delete();
	}

	public static String getSettingsMagPreferences() {
		return SETTINGS_MAG_PREFERENCES;
	}
}
