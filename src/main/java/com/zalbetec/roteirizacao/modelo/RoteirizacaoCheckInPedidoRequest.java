/*
 * Holds an order's time and number; the number is a primitive int, so it cannot be null.
 */
package com.zalbetec.roteirizacao.modelo;

public class RoteirizacaoCheckInPedidoRequest {

	public String pedido_data_hora;
	public int pedido_numero;
	
	public RoteirizacaoCheckInPedidoRequest(String pedido_data_hora, int pedido_numero) {
		this.pedido_data_hora = pedido_data_hora;
		this.pedido_numero = pedido_numero;
	}

}
