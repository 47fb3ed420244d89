/*
 * Holds reschedule data as plain strings; reagendamento_id stays text here, whereas
 * RoteirizacaoCheckIn.fromXML parses the rgi identifier with UUID.fromString.
 */
package com.zalbetec.roteirizacao.modelo;

public class RoteirizacaoCheckInReagendamentoRequest {

	public String reagendamento_id;
	public String data_hora;
	public String motivo;
	public String para_dia;
	public String observacao;
	
	public RoteirizacaoCheckInReagendamentoRequest(String reagendamento_id, String data_hora, String motivo, String para_dia, String observacao) {
		this.reagendamento_id = reagendamento_id;
		this.data_hora = data_hora;
		this.motivo = motivo;
		this.para_dia = para_dia;
		this.observacao = observacao;
	}

}
