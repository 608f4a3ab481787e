/*
 * Checks that the catalogue takes its colours, slug text size and header height from the theme
 * matching the device class. A phone expects a 180 dp header and an xlarge hdpi tablet expects 225
 * dp, with the same colours in both. Before and after each test, TemplateDefinition's cached
 * instance and PublicacaoManager are cleared so the next test reads its own theme.
 */
package com.velverel.VTRENDSVicunha2.Telas.Banca;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.velverel.StandInServerRule;
import com.velverel.VTRENDSVicunha2.Dados.PublicacaoManager;
import com.velverel.VTRENDSVicunha2.Host;
import com.velverel.VTRENDSVicunha2.R;
import com.velverel.VTRENDSVicunha2.Temas.TemplateDefinition;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The catalogue themed from TemplateDefinitionsPhone.json on a phone, TemplateDefinitions.json on a tablet. */
@RunWith(RobolectricTestRunner.class)
public class TemaTest {

	@ClassRule
	public static StandInServerRule servidor = new StandInServerRule();

	@Before
	@After
	public void esquecerTema() throws Exception {
		// the theme is read once per process; each test here plays another device
		Field tema = TemplateDefinition.class.getDeclaredField("instance");
		tema.setAccessible(true);
		tema.set(null, null);
		PublicacaoManager.clearInstance();
	}

	private static int cor(View v) {
		// Only works when the view's background is a ColorDrawable; any other drawable fails with
		// a ClassCastException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static void conferir(int alturaCabecalhoDp) {
		BancaActivity banca = Host.abrir(BancaActivity.class, new Intent());
		assertEquals(0xFF8E1B3A, cor(banca.findViewById(R.id.navbar)));
		TextView slug = (TextView) banca.findViewById(R.id.slug);
		assertEquals(0xFFFFFFFF, slug.getCurrentTextColor());
		// 18 sp converted to pixels through scaledDensity, compared with a tolerance of 0.01.
		assertEquals(18 * banca.getResources().getDisplayMetrics().scaledDensity, slug.getTextSize(), 0.01);
		assertEquals(0xFFF2F2F2, cor(banca.findViewById(R.id.grid)));
		assertEquals(0xFF222222, cor(banca.findViewById(R.id.left_drawer)));
		// Converts dp to pixels with rounding; at the hdpi density of 1.5, 225 dp gives
		// (int)(337.5 + 0.5) = 338.
		int altura = (int) (alturaCabecalhoDp * banca.getResources().getDisplayMetrics().density + 0.5f);
		assertEquals(altura, banca.findViewById(R.id.header).getLayoutParams().height);
		// The grid's top padding must equal the header height exactly.
		assertEquals(altura, banca.findViewById(R.id.grid).getPaddingTop());
	}

	@Test
	public void telefoneUsaOTemaDoTelefone() {
		conferir(180);
	}

	@Test
	@Config(qualifiers = "xlarge-hdpi")
	public void tabletUsaOTemaDoTablet() {
		conferir(225);
	}
}
