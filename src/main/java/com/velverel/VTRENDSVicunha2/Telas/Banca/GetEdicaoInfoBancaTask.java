package com.velverel.VTRENDSVicunha2.Telas.Banca;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PaginasManager;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Download.DownloadFIFO;
import com.velverel.VTRENDSVicunha2.Download.DownloadService;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Utils.MyApplication;

/**
 * Fetches an edition's info (its pages JSON) and queues its download. The catalogue's own object
 * for the edition is the one downloaded, so that its cell shows the progress.
 */
public class GetEdicaoInfoBancaTask extends AsyncTask<GetInfoEdicaoBancaParams, Integer, Boolean> {

	private GetInfoEdicaoBancaParams params;
	private Edicao edicao;

	@Override
	protected Boolean doInBackground(GetInfoEdicaoBancaParams... params) {
		Context ctx = MyApplication.getAppContext();
		// Only the first parameter is used.
		this.params = params[0];
		edicao = params[0].getEdicao();
		// an edition from a push is another object than the catalogue's
		Edicao daBanca = PublicacaoManager.getInstance(true).findEdicao(edicao.getId());
		if (daBanca != null && daBanca != edicao) {
			daBanca.setBaixando(true);
			daBanca.setEdicaoPronta(ctx, false);
			edicao = daBanca;
		}
		PaginasManager paginasManager = PaginasManager.getInstance(edicao, false);
		// No pages returns false: a toast is shown and nothing is queued.
		if (paginasManager.getNumTotal() == 0)
			return false;
		// Inserts are left out of the total, as DownloadService counts only the other pages. For
		// example, 24 pages with 4 inserts give 20.
		edicao.setNumPaginasTotal(ctx, paginasManager.getNumTotal() - paginasManager.getEncartes().size());
		// Marked incomplete until DownloadService finishes the edition.
		edicao.setDownloadIncompleto(ctx, true);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// onPostExecute runs on the UI thread, where the toast and the adapter need to be.
		BancaActivity activity = params.getActivity();
		// paused while the info was fetched: nothing to queue
		if (ok && edicao.isBaixando()) {
			DownloadFIFO.getInstance().adicionar(edicao);
			// If the service is already running, its loop picks the edition from the queue.
			activity.startService(new Intent(activity, DownloadService.class));
		} else if (!ok) {
			edicao.setBaixando(false);
			Toast.makeText(activity, R.string.erro_download, Toast.LENGTH_LONG).show();
		}
		params.getAdapter().notifyDataSetChanged();
	}
}
