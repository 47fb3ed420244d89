/*
 * Holds one rescheduling of a route visit: the route and check-in it belongs to, when it was
 * registered, the reason, the target day, a note and, once approved, who approved it and when. The
 * reason is kept as an enum and converted to and from both the constant names and the Portuguese
 * display texts in cMotivoReagendamento, whose positions must follow the enum order. toString
 * builds a one-line summary from the target day, reason, registration time and approval state.
 */
package com.zalbetec.roteirizacao.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class RoteirizacaoReagendamento extends ORObject {
    /**
     * Entry i is the display text for the enum constant at position i. Both motivoToString
     * overloads and setMotivoExtenso rely on this pairing, so adding a reason means changing both
     * lists and the switches.
     */
    public  static final String[] cMotivoReagendamento = {"Comprador Ausente", "Estabelecimento Fechado", "Não pode atender no dia", "Outro"};
    public enum eMotivoReagendamento {COMPRADOR_AUSENTE, ESTABELECIMENTO_FECHADO, NAO_PODE_ATENDER_DIA, OUTRO}

    public  static final String[] cReagendarPara = {"Amanhã", "Depois de amanhã", "Próxima semana", "Data específica"};

    /**
     * Each instance gets a new random id, which stays until setReagendamentoId replaces it.
     */
    private UUID reagendamentoId = UUID.randomUUID();
    private UUID roteirizacaoId = null;
    private UUID checkInId = null;
    /**
     * dataHora and paraDia both default to the moment of creation. toString reads both and throws
     * NullPointerException if either has been set to null.
     */
    private Date dataHora = new Date();

    private eMotivoReagendamento motivo = eMotivoReagendamento.COMPRADOR_AUSENTE;
    private Date paraDia = new Date();
    private String observacao = "";

    /**
     * Stays null until the rescheduling is approved, and toString treats null as not approved.
     */
    private Date aprovadoEm;
    private String aprovadoPor;

    public RoteirizacaoReagendamento() {}

    public UUID getReagendamentoId() {
        return reagendamentoId;
    }

    public void setReagendamentoId(UUID reagendamentoId) {
        this.reagendamentoId = reagendamentoId;
    }

    public UUID getRoteirizacaoId() {
        return roteirizacaoId;
    }

    public void setRoteirizacaoId(UUID roteirizacaoId) {
        this.roteirizacaoId = roteirizacaoId;
    }

    public UUID getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(UUID checkInId) {
        this.checkInId = checkInId;
    }

    public Date getDataHora() {
        return dataHora;
    }

    public void setDataHora(Date dataHora) {
        this.dataHora = dataHora;
    }

    public eMotivoReagendamento getMotivo() {
        return motivo;
    }

    /**
     * Maps each constant to its display text: for example, NAO_PODE_ATENDER_DIA returns entry 2,
     * "Não pode atender no dia". OUTRO falls to the default, and a null argument throws
     * NullPointerException.
     */
    public static String motivoToString(eMotivoReagendamento motivoReagendamento) {
        switch (motivoReagendamento) {
            case COMPRADOR_AUSENTE:
                return cMotivoReagendamento[0];
            case ESTABELECIMENTO_FECHADO:
                return cMotivoReagendamento[1];
            case NAO_PODE_ATENDER_DIA:
                return cMotivoReagendamento[2];
            default:
                return cMotivoReagendamento[3];
        }
    }

    public static String motivoToString(String motivoReagendamento) {
        // valueOf accepts only an exact constant name such as "OUTRO" and otherwise throws
        // IllegalArgumentException. setMotivo(String) differs: it falls back to OUTRO.
        eMotivoReagendamento motivo = eMotivoReagendamento.valueOf(motivoReagendamento);

        switch (motivo) {
            case COMPRADOR_AUSENTE:
                return cMotivoReagendamento[0];
            case ESTABELECIMENTO_FECHADO:
                return cMotivoReagendamento[1];
            case NAO_PODE_ATENDER_DIA:
                return cMotivoReagendamento[2];
            default:
                return cMotivoReagendamento[3];
        }
    }

    /**
     * Any text other than the three listed names, including a lower-case variant, becomes OUTRO. A
     * null argument throws NullPointerException.
     */
    public void setMotivo(String reagendamentoMotivo) {
        switch (reagendamentoMotivo) {
            case "COMPRADOR_AUSENTE":
                this.motivo = eMotivoReagendamento.COMPRADOR_AUSENTE;
                break;
            case "ESTABELECIMENTO_FECHADO":
                this.motivo = eMotivoReagendamento.ESTABELECIMENTO_FECHADO;
                break;
            case "NAO_PODE_ATENDER_DIA":
                this.motivo = eMotivoReagendamento.NAO_PODE_ATENDER_DIA;
                break;
            default:
                this.motivo = eMotivoReagendamento.OUTRO;
                break;
        }
    }

    /**
     * Does the reverse of motivoToString, matching the exact display texts including accents, so
     * "Nao pode atender no dia" without the tilde becomes OUTRO.
     */
    public void setMotivoExtenso(String reagendamentoMotivo) {
        switch (reagendamentoMotivo) {
            case "Comprador Ausente":
                this.motivo = eMotivoReagendamento.COMPRADOR_AUSENTE;
                break;
            case "Estabelecimento Fechado":
                this.motivo = eMotivoReagendamento.ESTABELECIMENTO_FECHADO;
                break;
            case "Não pode atender no dia":
                this.motivo = eMotivoReagendamento.NAO_PODE_ATENDER_DIA;
                break;
            default:
                this.motivo = eMotivoReagendamento.OUTRO;
                break;
        }
    }

    public void setMotivo(eMotivoReagendamento motivoReagendamento) {
        this.motivo = motivoReagendamento;
    }

    public Date getParaDia() {
        return paraDia;
    }

    public void setParaDia(Date paraDia) {
        this.paraDia = paraDia;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Date getAprovadoEm() {
        return aprovadoEm;
    }

    public void setAprovadoEm(Date aprovadoEm) {
        this.aprovadoEm = aprovadoEm;
    }

    public String getAprovadoPor() {
        return aprovadoPor;
    }

    public void setAprovadoPor(String aprovadoPor) {
        this.aprovadoPor = aprovadoPor;
    }

    @Override
    public String toXML() {
        return null;
    }

    @Override
    public String fromXML(String pstTag) {
        return null;
    }

    @Override
    public String toString() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(paraDia);

        // Calendar.MONTH is zero-based, so one is added and a month value of 2 prints as 3. Day
        // and month are not zero-padded, so the fifth day of the third month prints as 5/3.
        String reagendadoPara = Biblioteca.getDiaSemana(paraDia).toLowerCase() + " " +
                cal.get(Calendar.DAY_OF_MONTH) + "/" +
                (cal.get(Calendar.MONTH) + 1) + "/" +
                cal.get(Calendar.YEAR);

        String lstReagendamento;

        lstReagendamento = "REAGENDAMENTO, motivo " + motivoToString(motivo) + ", reagendado para " + reagendadoPara + ", registrado " + Biblioteca.getTimeAgo(dataHora.getTime());
        // Only aprovadoEm decides the suffix; aprovadoPor is not checked.
        if ( aprovadoEm == null) {
            lstReagendamento += " mas NÃO APROVADO";
        } else {
            lstReagendamento += " e APROVADO ";
        }

        return lstReagendamento;
    }
}
