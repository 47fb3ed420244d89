package com.zalbetec.ormob;

import com.zalbetec.db.DBConexao;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Test helper: each test starts from a clean app state, with no files under the app's fixed
 * folders and no database helper left from an earlier test.
 */
public final class AppTeste {

	private AppTeste() {
	}

	public static void limpar() throws Exception {
		apagar(new File(Constantes.cAPP_PATH));
		apagar(new File(Constantes.cTMP_PATH));
		Field lobHelper = DBConexao.class.getDeclaredField("aDbHelper");
		lobHelper.setAccessible(true);
		lobHelper.set(null, null);
	}

	private static void apagar(File pArquivo) {
		File[] lobFilhos = pArquivo.listFiles();
		if (lobFilhos != null) {
			for (File lobFilho : lobFilhos) {
				apagar(lobFilho);
			}
		}
		pArquivo.delete();
	}
}
