/*
 * Iterates over the <rot ...>...</rot> blocks in a StringBuilder. Each block is parsed into a
 * Roteirizacao and then deleted from the buffer, so iterating uses up the caller's builder.
 */
package com.zalbetec.roteirizacao.modelo;

import java.util.Iterator;

public class RoteirizacaoLista implements Iterator<Roteirizacao> {
    private static final String cTAG_INI = "<rot";
    private static final String cTAG_FIM = "</rot>";

    private StringBuilder lstXML;
    private Roteirizacao lRoteirizacao;

    public RoteirizacaoLista(StringBuilder pstXML) {
        lstXML = pstXML;
        // This single object is reused: every next() refills and returns the same instance, so
        // callers must copy its data before calling next() again.
        lRoteirizacao = new Roteirizacao();
    }

    @Override
    public boolean hasNext() {
        return lstXML.indexOf(cTAG_INI) != -1;
    }

    @Override
    public Roteirizacao next() {
        int linIni, linFim;

        linIni = lstXML.indexOf(cTAG_INI);
        linFim = lstXML.indexOf(cTAG_FIM);

        // Lê o próximo bloco <rot>...</rot> e o retira do buffer
        String lstErro = lRoteirizacao.fromXML(lstXML.substring(linIni, linFim + cTAG_FIM.length()));
        // The block is deleted before any parse error is thrown, so a bad block does not stop the
        // next call from moving on to later blocks.
        lstXML.delete(linIni, linFim + cTAG_FIM.length());

        if (lstErro != null && !lstErro.isEmpty())
            throw new IllegalArgumentException(lstErro);
        return lRoteirizacao;
    }

    @Override
    public void remove() {
    }
}
