/*
 * Drives the point-of-sale login screen against the local server. The helper fills login and
 * password, clicks enter and waits until the screen finishes or a toast appears. Accepted
 * credentials must open BancaActivity and leave a session that PdvApi reports open and
 * LoginManager can restore. Refused credentials must show the refusal toast, keep the screen and
 * re-enable the button. LoginManager is initialised before each test and the session is ended
 * after it.
 */
package com.velverel.VTRENDSVicunha2.Telas.Precadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Telas.Banca.BancaActivity;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.standin.PdvApi;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	@Before
	public void setUp() {
		LoginManager.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Host.encerrarSessao();
	}

	private static PreLogin entrar(String login, String senha) {
		PreLogin tela = Host.abrir(PreLogin.class, new Intent());
		((EditText) tela.findViewById(R.id.input_login)).setText(login);
		((EditText) tela.findViewById(R.id.input_senha)).setText(senha);
		tela.findViewById(R.id.bt_entrar).performClick();
		// The wait's result is ignored; each test asserts on the outcome, so a timeout shows up
		// there as a failed assertion.
		Host.rodar(10000, () -> tela.isFinishing() || ShadowToast.getLatestToast() != null);
		return tela;
	}

	@Test
	public void loginDoPontoDeVendaGuardaASessaoEAbreABanca() {
		PreLogin tela = entrar("loja01", "vitrine");
		assertTrue(tela.isFinishing());
		assertEquals(BancaActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

		String chave = LoginManager.getInstance().getUserSessionKey();
		// The stored key must be a session that the server side recorded as open.
		assertTrue(PdvApi.sessaoAberta(chave));
		// guardada como pre-cadastro: volta sem consultar assinatura
		assertTrue(LoginManager.getInstance().restaurar_sessao());
		// After restoring, the key must be the same one the login produced.
		assertEquals(chave, LoginManager.getInstance().getUserSessionKey());
	}

	@Test
	public void loginRecusadoAvisaEFica() {
		PreLogin tela = entrar("loja01", "errada");
		assertEquals(tela.getString(R.string.erro_pdv_recusado), ShadowToast.getTextOfLatestToast());
		assertFalse(tela.isFinishing());
		assertNull(shadowOf(tela).getNextStartedActivity());
		// The button must be enabled again so the user can retry.
		assertTrue(tela.findViewById(R.id.bt_entrar).isEnabled());
	}
}
