package com.velverel.VTRENDSVicunha2.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.Dados.Usuario;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.standin.AssinantesRpc;
import com.velverel.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	/**
	 * Running both before and after each test means neither test starts with a session or RPC
	 * state left by the other.
	 */
	@Before
	@After
	public void semSessao() {
		Host.encerrarSessao();
		AssinantesRpc.reset();
	}

	@Test
	public void sessaoVencidaNoServidorNaoVoltaNoSplash() {
		AssinantesRpc.marcarAssinante("ana");
		assertEquals(R.string.login_sucesso, LoginManager.getInstance().login(new Usuario("ana", "ana123")));
		// The mark is undone after a successful login, so the restore below can only fail by
		// asking the server again.
		AssinantesRpc.reset();

		assertFalse(LoginManager.getInstance().restaurar_sessao());
		assertFalse(LoginManager.getInstance().logado());
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("sessoes_usuarios", Context.MODE_PRIVATE)
				.getString("usuario", null));
	}

	@Test
	public void semServicoOLoginFalhaComErroGenerico() throws Exception {
		StandInServer.stop();
		try {
			assertEquals(R.string.erro_login_generico, LoginManager.getInstance().login(new Usuario("ana", "ana123")));
			assertFalse(LoginManager.getInstance().logado());
		} finally {
			// The server belongs to the class-wide rule, so it is restarted even when an assertion
			// fails.
			StandInServer.start();
		}
	}
}
