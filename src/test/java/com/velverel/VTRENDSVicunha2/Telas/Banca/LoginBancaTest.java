/*
 * Logs in to the banca through the drawer's subscriber dialog and checks the answer dialog, the
 * saved session and which editions the grid shows. Session, RPC state and singleton are cleared
 * both before and after each test, so a login cannot leak between tests. Subscriber status comes
 * from AssinantesRpc.marcarAssinante, and edition 103 appears in the grid only for a subscriber
 * who is logged in. The last test logs in through LoginManager first and then checks that the
 * splash restores the session and that logout hides 103 again.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Dados.Usuario;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Utils.LoginManager;
import com.velverel.standin.AssinantesRpc;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginBancaTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	/**
	 * One method serves as both setup and teardown.
	 */
	@Before
	@After
	public void semSessao() {
		Host.encerrarSessao();
		AssinantesRpc.reset();
		PublicacaoManager.clearInstance();
	}

	/**
	 * Index of the drawer entry whose title equals the resource text exactly, or -1.
	 */
	private static int itemDoMenu(BancaActivity banca, int titulo) {
		ListAdapter itens = ((ListView) banca.findViewById(R.id.left_drawer)).getAdapter();
		for (int i = 0; i < itens.getCount(); i++)
			if (banca.getString(titulo).equals(((NavDrawerItem) itens.getItem(i)).getTitle()))
				return i;
		return -1;
	}

	/**
	 * Scans adapter item ids, which are edition ids.
	 */
	private static boolean mostraEdicao(BancaActivity banca, long id) {
		ListAdapter edicoes = ((CatalogGridView) banca.findViewById(R.id.grid)).getAdapter();
		for (int i = 0; i < edicoes.getCount(); i++)
			if (edicoes.getItemId(i) == id)
				return true;
		return false;
	}

	/** Logs in through the drawer's login dialog; returns the title of the dialog that answers. */
	private static String logar(BancaActivity banca, String login, String senha) {
		// The answer is the first showing dialog that is neither the login dialog nor a
		// ProgressDialog. The wait allows 15 s for it to appear, and its title is returned for
		// comparison with an error or success string.
		assertTrue(Host.tocarNoMenu(banca, R.string.assinante));
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialogo.findViewById(R.id.input_login)).setText(login);
		((EditText) dialogo.findViewById(R.id.input_senha)).setText(senha);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.rodar(15000, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != dialogo && !(d instanceof ProgressDialog) && d.isShowing();
		}));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	/**
	 * The session is saved under "usuario" in "sessoes_usuarios"; null means nothing was saved.
	 */
	private static String sessaoSalva() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sessoes_usuarios", Context.MODE_PRIVATE)
				.getString("usuario", null);
	}

	@Test
	public void senhaErradaMostraErroSenha() {
		BancaActivity banca = Host.bancaPeloSplash(new Intent());
		assertEquals(banca.getString(R.string.erro_senha), logar(banca, "ana", "errada"));
	}

	@Test
	public void usuarioDesconhecidoMostraErroUsuario() {
		BancaActivity banca = Host.bancaPeloSplash(new Intent());
		assertEquals(banca.getString(R.string.erro_usuario), logar(banca, "ninguem", "ana123"));
	}

	@Test
	public void assinaturaVencidaMostraErroAssinaturaENaoGuardaSessao() {
		BancaActivity banca = Host.bancaPeloSplash(new Intent());
		// Without marcarAssinante, bruno's credentials give erro_assinatura. He is not logged in,
		// nothing is saved, the login entry stays, and edition 103 is still hidden after 1 s.
		assertEquals(banca.getString(R.string.erro_assinatura), logar(banca, "bruno", "bruno123"));
		assertFalse(LoginManager.getInstance().logado());
		assertNull(sessaoSalva());
		assertTrue(itemDoMenu(banca, R.string.assinante) >= 0);
		Host.rodar(1000);
		assertFalse(mostraEdicao(banca, 103));
	}

	@Test
	public void assinanteComAcessoRestritoEntraEVeAsRestritas() {
		// As a marked subscriber, bruno sees 103 only after logging in, and the drawer then offers
		// logout.
		AssinantesRpc.marcarAssinante("bruno");
		BancaActivity banca = Host.bancaPeloSplash(new Intent());
		assertFalse(mostraEdicao(banca, 103));
		assertEquals(banca.getString(R.string.login_sucesso), logar(banca, "bruno", "bruno123"));
		assertTrue(itemDoMenu(banca, R.string.logout2) >= 0);
		assertTrue(Host.rodar(10000, () -> mostraEdicao(banca, 103)));
	}

	@Test
	public void sessaoVoltaNoSplashSeguinteESairEscondeAsRestritas() {
		AssinantesRpc.marcarAssinante("bruno");
		LoginManager.init(RuntimeEnvironment.getApplication());
		// Logs in without any screen; the saved session must not contain the password text.
		assertEquals(R.string.login_sucesso, LoginManager.getInstance().login(new Usuario("bruno", "bruno123")));
		assertFalse(sessaoSalva().contains("bruno123"));

		BancaActivity banca = Host.bancaPeloSplash(new Intent());
		assertTrue(mostraEdicao(banca, 103));
		// Logout brings back the login entry, hides 103 and removes the saved session.
		assertTrue(Host.tocarNoMenu(banca, R.string.logout2));
		assertTrue(Host.rodar(10000, () -> itemDoMenu(banca, R.string.assinante) >= 0 && !mostraEdicao(banca, 103)));
		assertFalse(LoginManager.getInstance().logado());
		assertNull(sessaoSalva());
	}
}
