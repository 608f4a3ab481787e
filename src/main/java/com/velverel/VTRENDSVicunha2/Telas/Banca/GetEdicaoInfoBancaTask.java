package com.velverel.VTRENDSVicunha2.Telas.Banca;

import android.os.AsyncTask;

/**
 * Fetches an edition's info and starts its download. Minimal form: the work is a later change.
 */
public class GetEdicaoInfoBancaTask extends AsyncTask<GetInfoEdicaoBancaParams, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(GetInfoEdicaoBancaParams... params) {
		return false;
	}
}
