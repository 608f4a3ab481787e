/*
 * Runs the whole point-of-sale flow: the splash opens the terms screen, then the pre-login screen,
 * and the PdvApi account "loja02" opens a server session. Logging out from the banca must bring
 * back the splash, close the session on the server, empty the local key and the saved preference,
 * and reset the accepted terms version. The resources configuration is static, so tearDown empties
 * it after the test.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Precadastro.PreLogin;
import com.velverel.VTRENDSVicunha2.Telas.Precadastro.PreUseTerm;
import com.velverel.VTRENDSVicunha2.Telas.Splash.SplashActivity;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.standin.PdvApi;

import org.json.JSONArray;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutPdvTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	@After
	public void tearDown() {
		Constants.setRecursos(new JSONArray());
	}

	@Test
	public void sairDoPontoDeVendaEncerraASessaoEVoltaAoSplash() throws Exception {
		// With "Pre-cadastro" as the only resource, the splash sends the user to the terms screen,
		// whose accept button is enabled within 10 s.
		Constants.setRecursos(new JSONArray("[\"Pre-cadastro\"]"));
		PublicacaoManager.clearInstance();
		Host.abrir(SplashActivity.class, new Intent());
		PreUseTerm termo = Host.esperar(PreUseTerm.class, 15000);
		assertTrue(Host.rodar(10000, () -> termo.findViewById(R.id.bt_aceite).isEnabled()));
		termo.findViewById(R.id.bt_aceite).performClick();
		PreLogin login = Host.esperar(PreLogin.class, 1000);
		((EditText) login.findViewById(R.id.input_login)).setText("loja02");
		((EditText) login.findViewById(R.id.input_senha)).setText("balcao");
		login.findViewById(R.id.bt_entrar).performClick();
		BancaActivity banca = Host.esperar(BancaActivity.class, 15000);
		assertNotNull(banca);
		// The key is kept so the server side can be checked after logout.
		String chave = LoginManager.getInstance().getUserSessionKey();
		assertTrue(PdvApi.sessaoAberta(chave));

		// Logout returns to the splash within 10 s. The server session closes, the local key
		// becomes empty, the saved user is removed and the accepted terms version drops to 0.
		assertTrue(Host.tocarNoMenu(banca, R.string.logout2));

		assertNotNull(Host.esperar(SplashActivity.class, 10000));
		assertTrue(Host.rodar(10000, () -> !PdvApi.sessaoAberta(chave)));
		assertTrue(Host.rodar(5000, () -> LoginManager.getInstance().getUserSessionKey().isEmpty()));
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("sessoes_usuarios", Context.MODE_PRIVATE).contains("usuario"));
		assertEquals(0, PreUseTerm.recuperaVersaoTermo());
		// sem sessao e sem termo aceito, o splash volta a pedir o termo
		assertNotNull(Host.esperar(PreUseTerm.class, 15000));
	}
}
