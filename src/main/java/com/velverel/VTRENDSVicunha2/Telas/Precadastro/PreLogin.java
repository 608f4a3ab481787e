package com.velverel.VTRENDSVicunha2.Telas.Precadastro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Point-of-sale login screen. Minimal form: the form and the login are a later change.
 */
public class PreLogin extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
