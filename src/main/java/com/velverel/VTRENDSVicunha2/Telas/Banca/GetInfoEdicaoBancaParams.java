/*
 * Bundles an edition with the catalogue activity and its editions adapter so the three travel as
 * one argument; each is set once in the constructor and only read afterwards.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import com.velverel.VTRENDSVicunha2.Dados.Edicao;

public class GetInfoEdicaoBancaParams {
	private Edicao edicao;
	private BancaActivity activity;
	private EdicoesAdapter adapter;

	public GetInfoEdicaoBancaParams(Edicao edicao, BancaActivity activity, EdicoesAdapter adapter) {
		this.edicao = edicao;
		this.activity = activity;
		this.adapter = adapter;
	}

	public Edicao getEdicao() {
		return edicao;
	}

	public BancaActivity getActivity() {
		return activity;
	}

	public EdicoesAdapter getAdapter() {
		return adapter;
	}
}
