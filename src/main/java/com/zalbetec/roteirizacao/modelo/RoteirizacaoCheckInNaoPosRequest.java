/*
 * Holds a no-sale report's time, reason and note as plain strings, stored unchanged.
 */
package com.zalbetec.roteirizacao.modelo;

public class RoteirizacaoCheckInNaoPosRequest {

	public String nao_pos_data_hora;
	public String nao_pos_motivo;
	public String nao_pos_obs;
	
	public RoteirizacaoCheckInNaoPosRequest(String nao_pos_data_hora, String nao_pos_motivo, String nao_pos_obs) {
		this.nao_pos_data_hora = nao_pos_data_hora;
		this.nao_pos_motivo = nao_pos_motivo;
		this.nao_pos_obs = nao_pos_obs;
	}

}
