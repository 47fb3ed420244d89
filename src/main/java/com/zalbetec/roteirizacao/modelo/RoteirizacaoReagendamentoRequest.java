/*
 * Holds a rescheduling as six text fields. The constructor fills them in order without parsing or
 * checking, so ids, timestamps and reason keep whatever format the caller supplies.
 */
package com.zalbetec.roteirizacao.modelo;

public class RoteirizacaoReagendamentoRequest {
    public String  reagendamento_id;
    public String  roteirizacao_id;
    public String  data_hora;
    public String  motivo;
    public String  para_dia;
    public String  observacao;

    public RoteirizacaoReagendamentoRequest(String preagendamento_id,
                                            String proteirizacao_id,
                                            String pdata_hora,
                                            String pmotivo,
                                            String ppara_dia,
                                            String pobservacao) {
        this.reagendamento_id= preagendamento_id;
        this.roteirizacao_id = proteirizacao_id;
        this.data_hora = pdata_hora;
        this.motivo = pmotivo;
        this.para_dia = ppara_dia;
        this.observacao = pobservacao;
    }
}
