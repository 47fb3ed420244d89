/*
 * Gathers every stage of a visit (check-in, order, no-sale reason and check-out) into one request.
 * Dates and text are kept as given; only the four coordinates are parsed.
 */
package com.zalbetec.roteirizacao.modelo;

public class RoteirizacaoCheckInCompletoRequest {

        public String checkin_id;
        public String checkin_data_hora;
        public Double checkin_latitude;
        public Double checkin_longitude;
        public String pedido_data_hora;
        public Integer pedido_numero;
        public String nao_pos_data_hora;
        public String nao_pos_motivo;
        public String nao_pos_obs;
        public String checkout_data_hora;
        public Double checkout_latitude;
        public Double checkout_longitude;

        /**
         * All four coordinate strings go through Double.valueOf, so even a visit not yet checked
         * out must supply parseable check-out coordinates. Null throws NullPointerException and
         * text like "abc" throws NumberFormatException. pedido_numero is an Integer and may stay
         * null.
         */
        public RoteirizacaoCheckInCompletoRequest(String checkin_id, String checkin_data_hora, String checkin_latitude, String checkin_longitude,
                                                String pedido_data_hora, Integer pedido_numero, String nao_pos_data_hora, String nao_pos_motivo,
                                                String nao_pos_obs, String checkout_data_hora, String checkout_latitude, String checkout_longitude) {
            this.checkin_id = checkin_id;
            this.checkin_data_hora = checkin_data_hora;
            this.checkin_latitude = Double.valueOf(checkin_latitude);
            this.checkin_longitude = Double.valueOf(checkin_longitude);
            this.pedido_data_hora = pedido_data_hora;
            this.pedido_numero = pedido_numero;
            this.nao_pos_data_hora = nao_pos_data_hora;
            this.nao_pos_motivo = nao_pos_motivo;
            this.nao_pos_obs = nao_pos_obs;
            this.checkout_data_hora = checkout_data_hora;
            this.checkout_latitude = Double.valueOf(checkout_latitude);
            this.checkout_longitude = Double.valueOf(checkout_longitude);
        }
    }
