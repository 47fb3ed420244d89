package com.zalbetec.ormob;

/**
 * Representa um erro utilizado na comunicação entre as camadas de Serviço Web, EJB, para
 * informar o status e mensagens pertinentes ao processamento.
 */
public class ErrorMessage {

    /**
     * Plain public fields, all strings, left null until assigned.
     */
    public String status;
    public String message;
    public String detail;
    public String error_code_list;

}
