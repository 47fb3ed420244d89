/*
 * Holds one check-in as public fields, keeping the id and timestamp as text and parsing both
 * coordinate strings to Double in the constructor.
 */
package com.zalbetec.roteirizacao.modelo;

public class RoteirizacaoCheckInRequest {
    public String  checkin_id;
    public String  checkin_data_hora;
    public Double checkin_latitude;
    public Double checkin_longitude;

    public RoteirizacaoCheckInRequest(String pcheckin_id,
                                      String pcheckin_data_hora,
                                      String pcheckin_latitude,
                                      String pcheckin_longitude) {
        this.checkin_id = pcheckin_id;
        this.checkin_data_hora = pcheckin_data_hora;
        // Double.valueOf throws on null or non-numeric text, so construction fails instead of
        // storing a bad coordinate.
        this.checkin_latitude = Double.valueOf(pcheckin_latitude);
        this.checkin_longitude = Double.valueOf(pcheckin_longitude);
    }
}
