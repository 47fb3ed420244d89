/*
 * Passes every group request straight to one GrupoSQLite instance that each object creates for
 * itself, returning that store's strings and lists unchanged.
 */
package com.zalbetec.grupo.processo;

import com.zalbetec.grupo.modelo.Grupo;
import com.zalbetec.grupo.persistencia.GrupoSQLite;
import com.zalbetec.ormob.ORObject;

import java.util.ArrayList;

public class GrupoAtualizarDados {

    private GrupoSQLite grupoSQLite = new GrupoSQLite();

    public String encontrar(Grupo pGrupo){
        return this.grupoSQLite.encontrar(pGrupo);
    }

    /**
     * Hands the XML list to the store's povoar method; sincronizar, not this method, is the one
     * that reaches the store's atualizar.
     */
    public String atualizar(StringBuilder pstXMLListaGrupo){
        return this.grupoSQLite.povoar(pstXMLListaGrupo);
    }

    public String sincronizar(String pstXMLLista){
        return this.grupoSQLite.atualizar(pstXMLLista);
    }

    public ArrayList<ORObject> obter(boolean resultadoPorCodigo){
        return this.grupoSQLite.obter(resultadoPorCodigo);
    }

    public ArrayList<ORObject> obterCombo(boolean resultadoPorCodigo, int codigoFabricante){

        return this.grupoSQLite.obterPorFabricante(resultadoPorCodigo, codigoFabricante);
    }

}
