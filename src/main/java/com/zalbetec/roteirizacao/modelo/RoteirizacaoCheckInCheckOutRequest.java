/*
 * Carries the check-out time and position, converting the coordinate text to Double as the object
 * is built.
 */
package com.zalbetec.roteirizacao.modelo;

public class RoteirizacaoCheckInCheckOutRequest {

	public String checkout_data_hora;
	public Double checkout_latitude;
	public Double checkout_longitude;
	
	/**
	 * Double.valueOf turns text such as "-23.55" into -23.55 and throws on null or non-numeric
	 * text.
	 */
	public RoteirizacaoCheckInCheckOutRequest(String checkout_data_hora, String checkout_latitude, String checkout_longitude) {
		this.checkout_data_hora = checkout_data_hora;
		this.checkout_latitude = Double.valueOf(checkout_latitude);
		this.checkout_longitude = Double.valueOf(checkout_longitude);
	}
	
}
