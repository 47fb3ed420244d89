/*
 * Delegates to one VendedorBloqFabrCidSQLite instance. atualizar replaces the stored block rows
 * from XML, and isFabricanteBloqueadoCidade reports whether any row exists for a manufacturer and
 * city.
 */
package com.zalbetec.vendedor.processo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.vendedor.persistencia.VendedorBloqFabrCidSQLite;

import java.util.ArrayList;

public class VendedorBloqFabrCidAtualizarDados {

	private VendedorBloqFabrCidSQLite vendedorBloqFabrCidSQLite;

	public VendedorBloqFabrCidAtualizarDados() {

		vendedorBloqFabrCidSQLite = new VendedorBloqFabrCidSQLite();
	}

	public String atualizar(StringBuilder pstXMLListaVendedorBloqFabrCid){
		return(vendedorBloqFabrCidSQLite.povoar(pstXMLListaVendedorBloqFabrCid));
	}

	public Boolean isFabricanteBloqueadoCidade(int codigoFabricante, int codigoCidade){

		ArrayList<ORObject> lstVendedorBloqFabrCid;

		lstVendedorBloqFabrCid = vendedorBloqFabrCidSQLite.encontrar(codigoFabricante, codigoCidade);
		// True when at least one row matches, whatever its seller code; false for an empty result.
		return (lstVendedorBloqFabrCid.size() > 0);
	}

}
