/*
 * Turns app events (edition downloads, page views, articles, ads, screens, rooted-device status)
 * into Google Analytics hits and, for some of them, Snowplow screen views. Each public method
 * builds a label, attaches custom dimensions by fixed slot number and hands the built map to
 * reportGA, which sends it to up to two GA trackers held by SplashActivity. The Snowplow emitter
 * and tracker are static, shared by all methods, and created lazily by the synchronized
 * getSpTracker on first use. Nothing here queues or retries; delivery is left to the two tracking
 * libraries.
 */
package com.velverel.VTRENDSVicunha2.Utils;

import com.google.android.gms.analytics.HitBuilders;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.snowplowanalytics.snowplow.tracker.Emitter;
import com.snowplowanalytics.snowplow.tracker.Tracker;
import com.snowplowanalytics.snowplow.tracker.events.ScreenView;

import java.util.Map;

public class EstatisticasGA {

	/**
	 * Built once in getSpTracker from the Snowplow endpoint and reused by the tracker for every
	 * later event.
	 */
	private static Emitter spEmitter;
	private static Tracker spTracker;

	/**
	 * Each number is the GA custom-dimension index its value is sent under, from 1 to 11, so
	 * changing one moves that value into a different dimension in the reports.
	 */
	private static int ANUNCIO_ID_DIMENSIONS = 1;
	private static int ANUNCIO_TELA_ID_DIMENSIONS =  2;
	private static int ANUNCIO_NOME_DIMENSIONS =  3;
	private static int TITULO_ID_DIMENSIONS =  4;
	private static int TITULO_NOME_DIMENSIONS =   5;
	private static int EDICAO_ID_DIMENSIONS =  6;
	private static int ADVERTISING_ID_DIMENSIONS =  7; // Advertising ID do dispositivo
	private static int MENSAGEM_ID_DIMENSIONS = 8; // UID da mensagem Push
	private static int TEMPO_LEITURA = 9; //	tempo de leitura
	private static int ARTIGO_ID = 10; //Artigo
	private static int COLECAO_ID = 11; //	Colecao

	/**
	 * Sends the same hit map to the general tracker and the editor tracker, each only when its
	 * tracking ID in Constants is set; with both IDs empty the hit is dropped. Both trackers come
	 * from SplashActivity, so they must exist before any event method runs.
	 */
	private static void reportGA(Map<String,String> data){

		// Admag Geral
		if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
			SplashActivity.getMyTracker().send(data);
		}

		// Editor
		if (!Constants.getGaiTrackingID().equals("")) {
			SplashActivity.getEditorTracker().send(data);
		}

	}

	public static void iniciodownloadGA(int titulo_id, final int edicao_id, final String nome_titulo, final String id_ad) {
		String categoria = "Revista";
		// For titulo_id 12 and edicao_id 34 the label is
		// titulo/12/edicao/34/inicio_download_edicao; fimdownloadGA and paginaLidaGA follow the
		// same pattern with their own suffix.
		String label = "titulo/"+ Integer.toString(titulo_id) +"/edicao/"+ Integer.toString(edicao_id) +"/inicio_download_edicao";
		String action = "inicio_download_edicao";

		// id_ad is passed through as the caller gives it, whereas the admag methods below read the
		// advertising ID from Constants.
		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(TITULO_ID_DIMENSIONS, Integer.toString(titulo_id))
				.setCustomDimension(TITULO_NOME_DIMENSIONS, nome_titulo)
				.setCustomDimension(EDICAO_ID_DIMENSIONS, Integer.toString(edicao_id))
				.setCustomDimension(ADVERTISING_ID_DIMENSIONS, id_ad);

		reportGA(data.build());
	}

	public static void fimdownloadGA(int titulo_id, final int edicao_id, final String nome_titulo, final String id_ad) {
		String categoria = "Revista";
		String label = "titulo/"+ Integer.toString(titulo_id) +"/edicao/"+ Integer.toString(edicao_id) +"/termino_download_edicao";
		String action = "termino_download_edicao";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(TITULO_ID_DIMENSIONS, Integer.toString(titulo_id))
				.setCustomDimension(TITULO_NOME_DIMENSIONS, nome_titulo)
				.setCustomDimension(EDICAO_ID_DIMENSIONS, Integer.toString(edicao_id))
				.setCustomDimension(ADVERTISING_ID_DIMENSIONS, id_ad);

		reportGA(data.build());
	}

	public static void paginaLidaGA(int titulo_id, final int edicao_id, final int pagina_id, final String nome_titulo, final String id_ad) {
		String categoria = "Revista";
		// Page 5 of edition 34 of title 12 gives titulo/12/edicao/34/pagina_lida/5.
		String label = "titulo/"+ Integer.toString(titulo_id) +"/edicao/"+ Integer.toString(edicao_id) +"/pagina_lida/"+ Integer.toString(pagina_id);
		String action = "pagina_lida";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(TITULO_ID_DIMENSIONS, Integer.toString(titulo_id))
				.setCustomDimension(TITULO_NOME_DIMENSIONS, nome_titulo)
				.setCustomDimension(EDICAO_ID_DIMENSIONS, Integer.toString(edicao_id))
				.setCustomDimension(ADVERTISING_ID_DIMENSIONS, id_ad);

		reportGA(data.build());

		// Besides the GA hit, a Snowplow screen view named Page is tracked with an id of the
		// Snowplow ID followed by /34/page_5 in the example above; the title ID is not part of it.
		if(getSpTracker() != null) {
			getSpTracker().track(ScreenView.builder()
					.name("Page")
					.id(Constants.getSnowplowID() + "/" + Integer.toString(edicao_id) + "/" + "page_" + Integer.toString(pagina_id))
					.build());
		}

	}


	public static void artigolidoGA(final int artigo_id) {
		String categoria = "Artigo";
		// Article events carry only the article ID, in the label and in dimension 10, with no
		// title, edition or advertising dimensions.
		String label = "article/"+ Integer.toString(artigo_id);
		String action = "article_view";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(ARTIGO_ID, Integer.toString(artigo_id));

		reportGA(data.build());
	}

	public static void artigolidoPushGA(final int artigo_id) {
		String categoria = "Artigo";
		String label = "article/"+ Integer.toString(artigo_id);
		// Same label and dimension as artigolidoGA; only the action article_push_opened differs,
		// which is what separates the two in reports.
		String action = "article_push_opened";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(ARTIGO_ID, Integer.toString(artigo_id));

		reportGA(data.build());
	}

	public static void artigoreadedGA(final int artigo_id, long tempo_leitura) {
		String categoria = "Artigo";
		String label = "article/"+ Integer.toString(artigo_id);
		String action = "article_read";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(TEMPO_LEITURA, Long.toString(tempo_leitura))
				.setCustomDimension(ARTIGO_ID, Integer.toString(artigo_id));

		reportGA(data.build());
	}


	public static void anuncioembarcadoGA(int titulo_id, final int edicao_id, final int anuncio_id, final int tela_id, final String nome_anuncio, final String nome_titulo, final String id_ad, final String msg_id) {
		String categoria = "Anuncio";
		// The label ends in tela_id, not anuncio_id, while both IDs also go into their own
		// dimensions 1 and 2.
		String label = "titulo/"+ Integer.toString(titulo_id) +"/edicao/"+ Integer.toString(edicao_id) +"/anuncio_embarcado/"+ Integer.toString(tela_id);
		String action = "anuncio_embarcado";

		// This is the only event that fills dimension 8, with msg_id.
		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(ANUNCIO_ID_DIMENSIONS, Integer.toString(anuncio_id))
				.setCustomDimension(ANUNCIO_TELA_ID_DIMENSIONS, Integer.toString(tela_id))
				.setCustomDimension(ANUNCIO_NOME_DIMENSIONS, nome_anuncio)
				.setCustomDimension(TITULO_ID_DIMENSIONS, Integer.toString(titulo_id))
				.setCustomDimension(TITULO_NOME_DIMENSIONS, nome_titulo)
				.setCustomDimension(EDICAO_ID_DIMENSIONS, Integer.toString(edicao_id))
				.setCustomDimension(ADVERTISING_ID_DIMENSIONS, id_ad)
				.setCustomDimension(MENSAGEM_ID_DIMENSIONS, msg_id);

		reportGA(data.build());
	}

	/**
	 * The Snowplow screen ID ends in the ad's anuncio_id.
	 */
	public static void anunciolidoGA(int titulo_id, final int edicao_id, final int anuncio_id, final int tela_id, final String nome_anuncio, final String nome_titulo, final String id_ad) {
		String categoria = "Anuncio";
		// Same dimensions as anuncioembarcadoGA minus the message ID; the action anuncio_lido is
		// what separates a read from an embed.
		String label = "titulo/"+ Integer.toString(titulo_id) +"/edicao/"+ Integer.toString(edicao_id) +"/anuncio_lido/"+ Integer.toString(tela_id);
		String action = "anuncio_lido";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(ANUNCIO_ID_DIMENSIONS, Integer.toString(anuncio_id))
				.setCustomDimension(ANUNCIO_TELA_ID_DIMENSIONS, Integer.toString(tela_id))
				.setCustomDimension(ANUNCIO_NOME_DIMENSIONS, nome_anuncio)
				.setCustomDimension(TITULO_ID_DIMENSIONS, Integer.toString(titulo_id))
				.setCustomDimension(TITULO_NOME_DIMENSIONS, nome_titulo)
				.setCustomDimension(EDICAO_ID_DIMENSIONS, Integer.toString(edicao_id))
				.setCustomDimension(ADVERTISING_ID_DIMENSIONS, id_ad);

		reportGA(data.build());

		// Named Ad, like the admag reads below, which put uuid_anuncio where this one puts the
		// numeric anuncio_id.
		if(getSpTracker() != null) {
			getSpTracker().track(ScreenView.builder()
					.name("Ad")
					.id(Constants.getSnowplowID() + "/" + Integer.toString(edicao_id)  + "/" + "ad_" + Integer.toString(anuncio_id))
					.build());
		}

	}

	public static void reportarEmbarqueAdmag(int titulo_id, final int edicao_id, final String uuid_anuncio,final String nome_anuncio, final String nome_titulo, final int pagina) {

		String categoria = "Anuncio";
		// Admag ads are keyed by a string UUID, so it ends the label and fills dimension 1, while
		// the page number goes into the screen dimension 2.
		String label = "titulo/"+ Integer.toString(titulo_id) +"/edicao/"+ Integer.toString(edicao_id) +"/admag_embarcado/"+ uuid_anuncio;
		String action = "admag_embarcado";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(ANUNCIO_ID_DIMENSIONS, uuid_anuncio)
				.setCustomDimension(ANUNCIO_TELA_ID_DIMENSIONS, Integer.toString(pagina))
				.setCustomDimension(ANUNCIO_NOME_DIMENSIONS, nome_anuncio)
				.setCustomDimension(TITULO_ID_DIMENSIONS, Integer.toString(titulo_id))
				.setCustomDimension(TITULO_NOME_DIMENSIONS, nome_titulo)
				.setCustomDimension(EDICAO_ID_DIMENSIONS, Integer.toString(edicao_id))
				.setCustomDimension(ADVERTISING_ID_DIMENSIONS, Constants.getIdAdvertising());

		reportGA(data.build());
	}


	public static void reportarLeituraAdmag(int titulo_id, final int edicao_id, final String uuid_anuncio, final String nome_anuncio, final String nome_titulo, final int pagina) {

		String categoria = "Anuncio";
		String label = "titulo/"+ Integer.toString(titulo_id) +"/edicao/"+ Integer.toString(edicao_id) +"/admag_lido/"+ uuid_anuncio;
		String action = "admag_lido";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label)
				.setCustomDimension(ANUNCIO_ID_DIMENSIONS, uuid_anuncio)
				.setCustomDimension(ANUNCIO_TELA_ID_DIMENSIONS, Integer.toString(pagina))
				.setCustomDimension(ANUNCIO_NOME_DIMENSIONS, nome_anuncio)
				.setCustomDimension(TITULO_ID_DIMENSIONS, Integer.toString(titulo_id))
				.setCustomDimension(TITULO_NOME_DIMENSIONS, nome_titulo)
				.setCustomDimension(EDICAO_ID_DIMENSIONS, Integer.toString(edicao_id))
				.setCustomDimension(ADVERTISING_ID_DIMENSIONS, Constants.getIdAdvertising());

		reportGA(data.build());

		// Unlike the embed event, a read also emits a Snowplow Ad screen view, whose id ends in
		// /34/ad_ plus the UUID for edition 34.
		if(getSpTracker() != null) {
			getSpTracker().track(ScreenView.builder()
					.name("Ad")
					.id(Constants.getSnowplowID() + "/" + Integer.toString(edicao_id)  + "/" + "ad_" + uuid_anuncio)
					.build());
		}
	}

	/**
	 * Sends a GA screen view to each configured tracker plus a Snowplow screen view, with only the
	 * current title ID attached as a dimension. setScreenName is stored on the GA tracker and
	 * applies to every later hit it sends, including event hits from reportGA, until the next
	 * call.
	 */
	public static void relataTelaGA(String nameview){

		HitBuilders.ScreenViewBuilder data = new HitBuilders.ScreenViewBuilder()
				.setCustomDimension(TITULO_ID_DIMENSIONS, Integer.toString(Constants.getTitleID()));

		if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
			com.google.android.gms.analytics.Tracker t = SplashActivity.getMyTracker();
			t.setScreenName(nameview);
			t.send(data.build());
		}

		if (!Constants.getGaiTrackingID().equals("")) {
			com.google.android.gms.analytics.Tracker t = SplashActivity.getEditorTracker();
			t.setScreenName(nameview);
			t.send(data.build());
		}

		if(getSpTracker() != null) {
			getSpTracker().track(ScreenView.builder()
					.name(nameview)
					.id(Constants.getSnowplowID() + "/" + nameview)
					.build());
		}

	}

	public static void relataRoot(boolean isRooted){
		String categoria = "Device";
		// The label is the string true or false, so rooted and unrooted devices are counted under
		// the one action root.
		String label = String.valueOf(isRooted);
		String action = "root";

		HitBuilders.EventBuilder data = new HitBuilders.EventBuilder(categoria, action)
				.setLabel(label);

		reportGA(data.build());
	}


    /**
     * Synchronized so concurrent first calls cannot build two emitters or trackers. The emitter is
     * built first because the tracker is constructed on top of it, and both need MyApplication's
     * context, so this must not run before that context exists. Once built, the same tracker is
     * returned for the rest of the process.
     */
    public static synchronized Tracker getSpTracker() {

        if (spEmitter == null) {
            spEmitter = new Emitter.EmitterBuilder(Constants.getSnowplowEndpoint(), MyApplication.getAppContext()).build();
        }
        if (spTracker == null) {
            // The namespace is the app's package name and the app ID is the Snowplow ID from
            // Constants.
            spTracker = new Tracker.TrackerBuilder(spEmitter, MyApplication.getAppContext().getPackageName(), Constants.getSnowplowID(), MyApplication.getAppContext()).build();
        }

        return spTracker;
    }

	/**
	 * Sets the user ID on the tracker's subject so later Snowplow events carry it; nothing happens
	 * when the tracker has no subject.
	 */
	public static void setUserID( final String user_id){

		if(getSpTracker() != null && getSpTracker().getSubject() != null) {
			getSpTracker().getSubject().setUserId(user_id);
		}
	}

}
