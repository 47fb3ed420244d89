/*
 * Holds one text value as an ORObject and converts it to and from XML: toXML wraps the value in a
 * cnt child of an orl element, and fromXML reads cnt back and denormalizes it.
 */
package com.zalbetec.ormob;

import com.zalbetec.ormob.lib.XML;

public class ORList extends ORObject {

    private static final long serialVersionUID = 1L;
    private static final String cXML = "orl";

    private String conteudo = "";

    private String getConteudo() {
        return this.conteudo;
    }

    public void setConteudo(String conteudo) {
        this.conteudo = conteudo;
    }

    @Override
    public String toXML(){
        String lstXML = "";

        lstXML = lstXML + "<" + cXML + ">";
        // Empty content writes no cnt child, only the bare orl element.
        if(!this.getConteudo().equals("")){
            lstXML = lstXML + "<cnt>" + XML.normalizar(this.getConteudo())  + "</cnt>";
        }
        lstXML = lstXML + "</" + cXML + ">";

        return lstXML;
    }

    @Override
    public String fromXML(String pstTag) {
        String lstErro = "";

        try {
            this.conteudo = XML.desnormalizar(XML.getTagValue( pstTag, "cnt"));
        } catch (Exception e) {
            // A failure is returned as the exception message rather than thrown; otherwise the
            // empty string set above is returned.
            lstErro = e.getMessage();
        }

        return lstErro;
    }
}
