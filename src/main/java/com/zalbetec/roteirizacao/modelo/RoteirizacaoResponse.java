/*
 * Holds one route entry as public fields, with the client nested and nullable boxed numbers.
 */
package com.zalbetec.roteirizacao.modelo;

public class RoteirizacaoResponse {
    public String roteirizacao_id;
    public String cliente_id;
    public Long ordem;
    public String frequencia;
    public String dia_semana;
    public Long dia_mes;
    public String quinzena;
    public ClienteResponse cliente;
    public String vendedor_id;
}
