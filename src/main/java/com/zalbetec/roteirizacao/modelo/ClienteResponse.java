/*
 * Carries a client's identifier, numeric code, name and CPF/CNPJ as public fields.
 */
package com.zalbetec.roteirizacao.modelo;

public class ClienteResponse {
    public String cliente_id;
    public int codigo;
    public String nome;
    public String cpf_cnpj;
}
