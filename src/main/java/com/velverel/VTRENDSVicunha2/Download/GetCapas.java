/*
 * Waits up to 60 s, polling every 200 ms, for PublicacaoManager to exist, then asks every edition
 * for its cover through pegarCapa and redraws the catalogue.
 */
package com.velverel.VTRENDSVicunha2.Download;

import android.app.IntentService;
import android.content.Intent;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Telas.Banca.EdicoesAdapter;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;

import java.util.ArrayList;

/**
 * Fetches the covers of the editions once the title JSON is loaded, so that the catalogue shows
 * them.
 */
public class GetCapas extends IntentService {

	private static final long ESPERA_MAXIMA = 60000;

	public GetCapas() {
		super("GetCapas");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		long limite = System.currentTimeMillis() + ESPERA_MAXIMA;
		try {
			while (!PublicacaoManager.hasInstance() && System.currentTimeMillis() < limite)
				Thread.sleep(200);
		} catch (InterruptedException e) {
			// An interrupted wait ends the job without touching the catalogue.
			return;
		}
		if (!PublicacaoManager.hasInstance())
			return;

		// Iterates a copy so that a catalogue reload while the covers are fetched does not disturb
		// the loop.
		for (Edicao edicao : new ArrayList<>(PublicacaoManager.getInstance(true).edicoes())) {
			if (edicao.pegarCapa() == null)
				LogTab.w(Constants.getLoggerName(), "Sem capa da edicao " + edicao.getId());
		}
		EdicoesAdapter.atualizar();
	}
}
