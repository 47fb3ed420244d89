package com.zalbetec.ormob;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Constantes utilizadas pelo App para identificação dos diretorios do dispositivo, valores default, etc
 */
public class Constantes {

    // identifica o nome do pacote da APK
    public static final String       cAPK_NAME = "ORMob";

    // PATH dos diretorios da APK
    public static final String       cAPP_PATH = "/data/data/com.zalbetec.ormob/";
    public static final String       cLOG_PATH = cAPP_PATH + "log/";
    public static final String       cOBJ_PATH = cAPP_PATH + "obj/";
    /**
     * Unlike the other paths, this directory is not under cAPP_PATH.
     */
    public static final String       cTMP_PATH = "/tmp/com.zalbetec.ormob/";
    public static final String       cPDF_PATH = cAPP_PATH + "pdf/";
    public static final String       cXML_PATH = cAPP_PATH + "xml/";
    public static final String       cIMG_PATH = cAPP_PATH + "files/";

    // identificação de variaves na camada de BO para controle das ações
    public static final String       cVALOR_INDEFINIDO = "?";
    /**
     * -1 marks an absent integer; cNULL_INTEGER_CLASS holds the same value boxed.
     */
    public static final int          cNULL_INTEGER = -1;
    public static final Integer cNULL_INTEGER_CLASS = -1;
    public static  Long             cNULL_LONG = -1L;
    public static final String cNULL_STRING  = "";
    public static final Date cNULL_DATETIME = null;

    /**
     * Flags are kept as 1 for true and 0 for false.
     */
    public static final int cVERDADEIRO = 1;
    public static final int cFALSO      = 0;
    public static final int cPOS_NAO_ENCONTRADA = -1;

    // definicao de um VALOR BigDecimal null no Java
    public static final BigDecimal cNULL_BIGDECIMAL = BigDecimal.ZERO;

    // codigos fabricante para criaçõ es típicas
    public static final long CODIGO_FABRICANTE_ALISUL = 174;
    public static final long CODIGO_FABRICANTE_DPA = 1260;
    public static final long CODIGO_FABRICANTE_MDLZ = 190;
    public static final int cTAMANHO_CPF = 11;

    // constant values in milliseconds
    public static final int MINUTE_MILLIS = 60 * 1000;
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final int SECOND_MILLIS = 1000;
    /**
     * DAY_MILLIS is 86,400,000 and WEEK_MILLIS 604,800,000. Both fit in int, but multiplying
     * WEEK_MILLIS by 4 or more overflows, since 4 × 604,800,000 exceeds 2,147,483,647.
     */
    public static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    public static final int WEEK_MILLIS = 7 * DAY_MILLIS;

}
