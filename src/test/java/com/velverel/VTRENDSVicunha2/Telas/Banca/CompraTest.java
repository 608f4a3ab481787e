/*
 * Covers how the banca prices and sells edition 102 and the subscription for each store mode
 * chosen through LojaInstalada: Google billing, Google without a billing service, Amazon, and no
 * store. Before each test the singleton, the static Amazon flag and both billing services are
 * reset, and after each test the store setting is emptied. Whether a store price arrived is told
 * apart by its comma decimal, against the dot decimal of the title's prices. comprarSemPagar taps
 * both purchase entry points and checks that nothing unlocks.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.StandInStore;
import com.android.vending.billing.StandInBillingService;
import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Billing.LojaInstalada;
import com.velverel.VTRENDSVicunha2.Constants;
import com.velverel.VTRENDSVicunha2.Dados.Edicao;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompraTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	private BancaActivity banca;

	@Before
	public void setUp() {
		PublicacaoManager.clearInstance();
		// A static flag; resetting it keeps the Amazon wait from passing on a value left by an
		// earlier test.
		PublicacaoManager.setHasIDamazonIAP(false);
		StandInBillingService.reset();
		StandInStore.reset();
	}

	@After
	public void tearDown() {
		// The empty store string is what semLojaAAssinaturaSoRegistraNoLog expects to find.
		Constants.setStore("");
	}

	private void abrirBanca() {
		banca = Host.bancaPeloSplash(new Intent());
	}

	/**
	 * Looked up on each call so it reflects the singleton's current state after purchases or
	 * downloads.
	 */
	private Edicao edicao2() {
		return PublicacaoManager.getInstance(true).findEdicao(102);
	}

	private View celula2() {
		return Host.celula(banca, 102);
	}

	/** Position of the subscription in the drawer, or -1. */
	private int assinatura() {
		ListView drawer = (ListView) banca.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (((NavDrawerItem) drawer.getAdapter().getItem(i)).getTitle().startsWith(banca.getString(R.string.subscriptionLocale)))
				return i;
		return -1;
	}

	private String tituloAssinatura() {
		ListView drawer = (ListView) banca.findViewById(R.id.left_drawer);
		return ((NavDrawerItem) drawer.getAdapter().getItem(assinatura())).getTitle();
	}

	/** Buys edition 102 and the subscription; neither is paid, so nothing unlocks. */
	private void comprarSemPagar() {
		// Taps the cell's action button and then the subscription entry, and runs the looper for 1
		// s. Afterwards the edition must be neither bought nor downloading, the subscription must
		// still be offered, and the cell must still show the buy label.
		celula2().findViewById(R.id.acao).performClick();
		((ListView) banca.findViewById(R.id.left_drawer)).performItemClick(null, assinatura(), 0);
		Host.rodar(1000);
		assertFalse(edicao2().jaComprado(banca));
		assertFalse(edicao2().isBaixando());
		assertFalse(PublicacaoManager.getInstance(true).getJaAssinadoSubscription());
		assertTrue(assinatura() >= 0);
		assertTrue(Host.textos(celula2()).contains(banca.getString(R.string.comprar)));
	}

	@Test
	public void googleMostraOsPrecosDaLojaEACompraNaoEPaga() {
		LojaInstalada.google();
		abrirBanca();
		assertEquals("google", Constants.getStore());
		// The comma in "R$ 9,90" only comes from the store, since the title's price is "R$ 9.90",
		// so this wait proves the Google prices were loaded.
		assertTrue(Host.rodar(10000, () -> Host.textos(celula2()).contains("R$ 9,90")));
		assertEquals("Assinar por R$ 19,90", tituloAssinatura());
		comprarSemPagar();
	}

	@Test
	public void googleItensDadosComoCompradosSemAssinaturaValidaContinuamBloqueados() {
		// Both product ids are marked as owned in the billing service, yet the edition stays
		// locked and the subscription stays on offer.
		StandInBillingService.markOwned("42.102", "inapp");
		StandInBillingService.markOwned("42.assinatura", "subs");
		LojaInstalada.google();
		abrirBanca();
		assertTrue(Host.rodar(10000, () -> Host.textos(celula2()).contains("R$ 9,90")));
		assertFalse(edicao2().jaComprado(banca));
		assertFalse(PublicacaoManager.getInstance(true).getJaAssinadoSubscription());
		assertTrue(assinatura() >= 0);
	}

	@Test
	public void googleSemServicoDeBillingFicaComOPrecoDoTituloENaoCompra() {
		// With no billing service, both prices keep the title's dot format, and the purchase still
		// does not go through.
		LojaInstalada.googleSemBilling();
		abrirBanca();
		Host.rodar(1000);
		assertTrue(Host.textos(celula2()).contains("R$ 9.90"));
		assertEquals("Assinar por R$ 19.90", tituloAssinatura());
		comprarSemPagar();
	}

	@Test
	public void amazonConheceAAssinaturaEACompraNaoEPaga() {
		LojaInstalada.amazon();
		abrirBanca();
		assertEquals("amazon", Constants.getStore());
		// Waits for the static Amazon flag. The subscription price and id come from the store,
		// while the edition still shows the title's dot-decimal price.
		assertTrue(Host.rodar(5000, () -> PublicacaoManager.isHasIDamazonIAP()));
		assertEquals("R$ 19,90", PublicacaoManager.getInstance(true).getValorSubscriptionLocale());
		assertEquals("42.assinatura", PublicacaoManager.getInstance(true).getSubId());
		assertTrue(Host.textos(celula2()).contains("R$ 9.90"));
		comprarSemPagar();
	}

	@Test
	public void amazonItensDadosComoCompradosLiberamPeloObserver() {
		// Entitlement and subscription owned in the Amazon store unlock through the purchase
		// observer.
		StandInStore.markOwned("42.102", Item.ItemType.ENTITLED);
		StandInStore.markOwned("42.assinatura", Item.ItemType.SUBSCRIPTION);
		LojaInstalada.amazon();
		abrirBanca();
		assertTrue(Host.rodar(5000, () -> PublicacaoManager.getInstance(true).getJaAssinadoSubscription()));
		assertTrue(edicao2().jaComprado(banca));
		// updateEdComprada comeca o download; a 102 nao tem paginas no stand-in, e ele termina em erro
		assertTrue(Host.rodar(5000, () -> ShadowToast.showedToast(banca.getString(R.string.erro_download))));
	}

	@Test
	public void semLojaAAssinaturaSoRegistraNoLog() {
		abrirBanca();
		assertEquals("", Constants.getStore());
		// isDev is set by reflection so the store-less path writes its log line; the finally block
		// puts it back even if the click throws.
		ReflectionHelpers.setStaticField(Constants.class, "isDev", true);
		try {
			((ListView) banca.findViewById(R.id.left_drawer)).performItemClick(null, assinatura(), 0);
		} finally {
			ReflectionHelpers.setStaticField(Constants.class, "isDev", false);
		}
		assertTrue(ShadowLog.getLogsForTag(Constants.getLoggerName()).stream()
				.anyMatch(l -> l.msg.equals("Sem loja configurada")));
		assertTrue(assinatura() >= 0);
	}
}
