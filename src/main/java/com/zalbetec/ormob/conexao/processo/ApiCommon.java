package com.zalbetec.ormob.conexao.processo;

import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;

/**
 * Parts shared by every request to the XML sync server.
 */
public class ApiCommon
{
	/**
	 * The element that identifies seller and device, placed right after {@code <pda>}:
	 * {@code <vendedor codigo="12" device="…" versao="v1.0.80" bd="53"/>}. Reads the saved Configuracao.
	 */
	public static String getVendedorTag()
	{
		Configuracao lobConfiguracao = new Configuracao();
		XML.fromFile(lobConfiguracao);

		return "<vendedor codigo=\"" + lobConfiguracao.getCodigoVendedor()
				+ "\" device=\"" + XML.normalizar(lobConfiguracao.getDeviceID())
				+ "\" versao=\"" + XML.normalizar(lobConfiguracao.getVersaoPrograma())
				+ "\" bd=\"" + lobConfiguracao.getVersaoBancoDados() + "\"/>";
	}
}
