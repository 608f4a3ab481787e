/*
 * Holds a push notification's message and, when the extras carry a nonzero numeric magazine_id,
 * the matching Edicao from the PublicacaoManager singleton.
 */
package com.velverel.VTRENDSVicunha2.Dados;

import android.os.Bundle;

import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Utils.LogTab;

public class Push {

	private String bear = "TVRZME1VVTVSRVV5UXpJMk5VTTJDZz09Cg==";
	private String message;
	private Edicao edicao;

	public Push(Bundle extras) {

		if(extras.containsKey("message"))
			message = extras.getString("message");

		if(extras.containsKey("magazine_id")) {
			int magazine_id = 0;
			try {
				magazine_id = Integer.parseInt(extras.getString("magazine_id"));
			}catch(Exception e) {
				LogTab.d(Constants.getLoggerName(), "Erro ao pegar numero de magazine_id do push");
			}

			// Zero, which is left when magazine_id fails to parse, skips the lookup. Otherwise
			// getInstance builds the catalogue if needed, and findEdicao yields null for issues
			// not listed.
			if(magazine_id != 0)
				edicao = PublicacaoManager.getInstance(true).findEdicao(magazine_id);
		}
	}

	public Push() { }

	public String getMessage() {
		// A missing message becomes the text "null" and is stored, so later calls return the same
		// text.
		if(message == null)
			message = "null";

		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Edicao getEdicao() {
		return edicao;
	}

	public void setEdicao(Edicao edicao) {
		this.edicao = edicao;
	}

	public String getBear() {
		return bear;
	}


}
