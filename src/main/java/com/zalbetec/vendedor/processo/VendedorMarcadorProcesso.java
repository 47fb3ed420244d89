/*
 * Passes calls through to a new VendedorMarcadorSQLite for each call. povoar and obter forward
 * directly. The three is* checks each ask whether a fixed marker string is stored for any seller.
 */
package com.zalbetec.vendedor.processo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.vendedor.persistencia.VendedorMarcadorSQLite;

import java.util.ArrayList;

public class VendedorMarcadorProcesso {
    public String povoar(StringBuilder xmlLista){
        VendedorMarcadorSQLite vendedorMarcadorSQLite = new VendedorMarcadorSQLite();
        return vendedorMarcadorSQLite.povoar(xmlLista);
    }

    public ArrayList<ORObject> obter(int codigoVendedor){
        VendedorMarcadorSQLite vendedorMarcadorSQLite = new VendedorMarcadorSQLite();

        return vendedorMarcadorSQLite.obter(codigoVendedor);
    }

    public Boolean isRoteirizado(){
        String []lstVendedorMarcador;
        VendedorMarcadorSQLite vendedorMarcadorSQLite = new VendedorMarcadorSQLite();

        // encontrar does not filter by seller, so this is true if any stored row carries this
        // marker, including rows loaded for other sellers.
        lstVendedorMarcador = vendedorMarcadorSQLite.encontrar("#ORMOB#ROTEIRIZACAO");
        return (lstVendedorMarcador.length > 0);
    }

    public Boolean isVendedorMDLZ(){
        String []lstVendedorMarcador;

        VendedorMarcadorSQLite vendedorMarcadorSQLite = new VendedorMarcadorSQLite();
        // This is the same presence test as isRoteirizado, with a different fixed marker.
        lstVendedorMarcador = vendedorMarcadorSQLite.encontrar("#MDLZ#EQP");
        return (lstVendedorMarcador.length > 0);
    }

    public Boolean isVendedorDPA(){
        String []lstVendedorMarcador;

        VendedorMarcadorSQLite vendedorMarcadorSQLite = new VendedorMarcadorSQLite();
        // Again a presence-only test; the number of matching rows does not matter beyond zero.
        lstVendedorMarcador = vendedorMarcadorSQLite.encontrar("#DPA#EQP");
        return (lstVendedorMarcador.length > 0);
    }
}
