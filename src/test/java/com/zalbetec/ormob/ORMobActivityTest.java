/*
 * Checks the main screen right after setup: its title and cell count, and that tapping the first
 * cell with no seller configured shows an error and opens the configuration screen.
 */
package com.zalbetec.ormob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.zalbetec.ormob.configuracao.visao.ConfiguracaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ORMobActivityTest {

	@Before
	public void limpar() throws Exception {
		AppTeste.limpar();
	}

	@Test
	public void inicioMostraVersaoEOitoCelulas() {
		ORMobActivity lobActivity = Robolectric.buildActivity(ORMobActivity.class).setup().get();

		assertEquals("ORMob DS v1.0.80 dbv 53", lobActivity.getTitle().toString());
		assertEquals(8, ((GridView) lobActivity.findViewById(R.id.GridView)).getAdapter().getCount());
	}

	@Test
	public void pedidoSemVendedorLevaAConfiguracao() {
		ORMobActivity lobActivity = Robolectric.buildActivity(ORMobActivity.class).setup().get();

		GridView lobGrid = lobActivity.findViewById(R.id.GridView);
		// The grid's item click listener runs as it would for a tap at position 0; a null view is
		// enough here.
		lobGrid.performItemClick(null, 0, 0);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERRO! Você deve definir as CONFIGURAÇÕES"));
		assertEquals(ConfiguracaoActivity.class.getName(),
				shadowOf(lobActivity).getNextStartedActivity().getComponent().getClassName());
	}
}
