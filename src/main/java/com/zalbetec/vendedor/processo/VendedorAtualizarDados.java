/*
 * Loads the Configuracao from its file and stores the first seller of the XML list in it as XML.
 * It then writes the configuration back and always returns "".
 */
package com.zalbetec.vendedor.processo;

import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.vendedor.modelo.Vendedor;
import com.zalbetec.vendedor.modelo.VendedorLista;

import java.util.Iterator;

public class VendedorAtualizarDados {

    public String atualizar(StringBuilder xmlLista){
        String  lstRetorno = "";

        Configuracao configuracao = new Configuracao();

        XML.fromFile(configuracao);

        Iterator<Vendedor> lItrVendedor = new VendedorLista(xmlLista);
        // Further sellers in the list are ignored; with an empty list the loaded configuration is
        // saved without a seller change.
        if (lItrVendedor.hasNext()) {
            configuracao.setVendedor(lItrVendedor.next().toXML());
        }

        XML.toFile(configuracao);

        return(lstRetorno);
    }

}
