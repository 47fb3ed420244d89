/*
 * Models one scheduled client visit in a seller's route: identifiers, client data and the schedule
 * fields frequencia, diaSemana, quinzena, diaMes and ordem, plus optional check-in and
 * rescheduling objects. toXML and fromXML exchange the scheduled fields through short tags inside
 * a rot element, while check-in and rescheduling are only set through their setters. The static
 * helpers turn a Date into the same weekday and fortnight codes kept in diaSemana and quinzena,
 * and the state queries and toString combine checkIn and reagendamento to describe visit progress.
 * Equality depends on codigoCliente alone.
 */
package com.zalbetec.roteirizacao.modelo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.util.Calendar;
import java.util.Date;

public class Roteirizacao extends ORObject {
	/**
	 * Name of the root element written by toXML.
	 */
	public static final String cXML = "rot";
	private static final long serialVersionUID = 2L;
	/**
	 * Unset text fields are empty and unset numbers are -1, and toXML writes these values as they
	 * are.
	 */
	private String roteirizacaoId = "", vendedorId = "", clienteId = "", nomeCliente = "", cpfCnpj = "", frequencia = "", diaSemana = "", quinzena = "";
	private int codigoCliente = -1, diaMes = -1, ordem = -1;
	private RoteirizacaoCheckIn checkIn = null;
	private RoteirizacaoReagendamento reagendamento = null;
	
	/**
	 * Turns the frequencia code into a phrase for toString; unknown codes give a fallback text,
	 * while a null frequencia makes the String switch throw NullPointerException.
	 */
	private String getFrequenciaVisita() {
		switch (frequencia) {
			case "DIARIA": return "Diariamente";
			case "SEMANAL": return "Semanalmente";
			case "QUINZENAL": return "Quinzenalmente";
			case "MENSAL": return "Mensalmente";
			default: return "Frequencia indefinida";
		}
	}

	/**
	 * Uses Calendar's DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday, in the default
	 * time zone, and returns the same codes getDiaSemanaExtenso expects; a valid Calendar never
	 * reaches the default branch.
	 */
	public static String diaSemanaFromDay(Date dia) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dia);
		int lintDiaSemana = calendar.get(Calendar.DAY_OF_WEEK);
		switch (lintDiaSemana) {
			case 1: return "DOMINGO";
			case 2: return "SEGUNDA_FEIRA";
			case 3: return "TERCA_FEIRA";
			case 4: return "QUARTA_FEIRA";
			case 5: return "QUINTA_FEIRA";
			case 6: return "SEXTA_FEIRA";
			case 7: return "SABADO";
			default: return "Dia da semana indefinido";
		}
	}

	/**
	 * The parity of WEEK_OF_YEAR decides the fortnight: week 14 gives SEGUNDA_QUINZENA and week 15
	 * gives PRIMEIRA_QUINZENA. Week numbering follows the default locale, so the same date can
	 * fall in different halves under different week rules.
	 */
	public static String quinzenaFromDay(Date pdatDia) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(pdatDia);
		int lintSemana = calendar.get(Calendar.WEEK_OF_YEAR);
		return (lintSemana % 2 == 0 ? "SEGUNDA_QUINZENA" : "PRIMEIRA_QUINZENA");
	}
	/**
	 * Display form of the diaSemana code, accepting the codes produced by diaSemanaFromDay.
	 */
	public String getDiaSemanaExtenso() {
		switch (diaSemana) {
			case "SEGUNDA_FEIRA": return "Segunda-feira";
			case "TERCA_FEIRA": return "Terça-feira";
			case "QUARTA_FEIRA": return "Quarta-feira";
			case "QUINTA_FEIRA": return "Quinta-feira";
			case "SEXTA_FEIRA": return "Sexta-feira";
			case "SABADO": return "Sabado";
			case "DOMINGO": return "Domingo";
			default: return "Dia da semana indefinido";
		}
	}
	public String getRoteirizacaoId() {return roteirizacaoId;}
	public void setRoteirizacaoId(String pstRoteirizacaoId) {this.roteirizacaoId = pstRoteirizacaoId;}
	public String getVendedorId() {return vendedorId;}
	public void setVendedorId(String pstVendedorId) {this.vendedorId = pstVendedorId;}
	public String getClienteId() {return clienteId;}
	public void setClienteId(String pstClienteId) {this.clienteId = pstClienteId;}
	public int getCodigoCliente() {return codigoCliente;}
	public void setCodigoCliente(int pintCodigoCliente) {this.codigoCliente = pintCodigoCliente;}
	public String getNomeCliente() {return nomeCliente;}
	public void setNomeCliente(String pstNomeCliente) {this.nomeCliente = pstNomeCliente;}
	public String getCPFCNPJ() {return cpfCnpj;}
	public void setCPFCNPJ(String pstCPFCNPJ) {this.cpfCnpj = pstCPFCNPJ;}
	public String getFrequencia() {return frequencia;}
	public void setFrequencia(String pstFrequencia) {this.frequencia = pstFrequencia;}
	public String getDiaSemana() {return diaSemana;}
	public void setDiaSemana(String pstDiaSemana) {this.diaSemana = pstDiaSemana;}
	public RoteirizacaoCheckIn getCheckIn() {return checkIn;}
	public void setCheckIn(RoteirizacaoCheckIn pRoteirizacaoCheckIn) {this.checkIn = pRoteirizacaoCheckIn;}
	public RoteirizacaoReagendamento getReagendamento() {return reagendamento;}
	public void setReagendamento(RoteirizacaoReagendamento pRoteirizacaoReagendamento) {this.reagendamento = pRoteirizacaoReagendamento;}
	public String getQuinzena() {return quinzena;}
	public void setQuinzena(String pstQuinzena) {this.quinzena = pstQuinzena;}
	public int getDiaMes() {return diaMes;}
	public void setDiaMes(int pintDiaMes) {this.diaMes = pintDiaMes;}
	public int getOrdem() {return ordem;}
	public void setOrdem(int pintOrdem) {this.ordem = pintOrdem;}
	/**
	 * notCheckedIn and isCheckedIn, like naoTemReagendamento and temReagendamento, are
	 * complementary tests on the two optional objects.
	 */
	public boolean notCheckedIn(){return checkIn==null;}
	public boolean naoTemReagendamento() { return reagendamento==null;}
	public Boolean isCheckedIn() {return checkIn != null;}
	public boolean temReagendamento() { return reagendamento != null;}
	/**
	 * Delegates to the check-in and is false when there is none, as is
	 * isCheckedInWithOutCheckedOut.
	 */
	public Boolean isCheckedOut() {return checkIn != null && checkIn.isCheckedOut();}
	/**
	 * Waiting also requires that no rescheduling is recorded.
	 */
	public Boolean isCheckedInAndWait() {return checkIn != null && checkIn.isCheckedInAndWait() && naoTemReagendamento();}
	public Boolean isCheckedInWithOutCheckedOut() {return checkIn != null && checkIn.isCheckedInWithOutCheckedOut();}
	/**
	 * Tag order matches what fromXML reads; check-in and rescheduling are left out, so a round
	 * trip through fromXML keeps only the scheduled fields.
	 */
	@Override
	public String toXML() {
		String lstXML = "";
		lstXML += "<" + cXML + ">";
		lstXML += "<id>" + getRoteirizacaoId() + "</id>";
		lstXML += "<vid>" + getVendedorId() + "</vid>";
		lstXML += "<cid>" + getClienteId() + "</cid>";
		lstXML += "<cli>" + getCodigoCliente() + "</cli>";
		lstXML += "<nom>" + getNomeCliente() + "</nom>";
		lstXML += "<cfj>" + getCPFCNPJ() + "</cfj>";
		lstXML += "<fre>" + getFrequencia() + "</fre>";
		lstXML += "<dis>" + getDiaSemana() + "</dis>";
		lstXML += "<qui>" + getQuinzena() + "</qui>";
		lstXML += "<dia>" + getDiaMes() + "</dia>";
		lstXML += "<ord>" + getOrdem() + "</ord>";
		lstXML += "</" + cXML + ">";
		return lstXML;
	}
	/**
	 * Returns an empty string on success or the exception message on the first failure. Fields are
	 * assigned in order, so those before a failing tag already hold new values while the rest keep
	 * their old ones; a non-numeric cli, for example, leaves id, vid and cid updated and
	 * codigoCliente onward unchanged.
	 */
	@Override
	public String fromXML(String pstTag) {
		String lstErro = "";
		try {
			roteirizacaoId = XML.getTagValue(pstTag, "id");
			vendedorId = XML.getTagValue(pstTag, "vid");
			clienteId = XML.getTagValue(pstTag, "cid");
			codigoCliente = Integer.parseInt(XML.getTagValue(pstTag, "cli"));
			nomeCliente = XML.getTagValue(pstTag, "nom");
			cpfCnpj = XML.getTagValue(pstTag, "cfj");
			frequencia = XML.getTagValue(pstTag, "fre");
			diaSemana = XML.getTagValue(pstTag, "dis");
			quinzena = XML.getTagValue(pstTag, "qui");
			diaMes = Integer.parseInt(XML.getTagValue(pstTag, "dia"));
			ordem = Integer.parseInt(XML.getTagValue(pstTag, "ord"));
		} catch (Exception e) {
			lstErro = e.getMessage();
		}
		
		return lstErro;
	}
	/**
	 * Hashes codigoCliente only, so code 5 gives 31 * 1 + 5 = 36, consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + codigoCliente;
		return result;
	}
	/**
	 * Two routes for the same client are equal even when day, frequency or ordem differ, which
	 * affects sets and map keys holding them.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Roteirizacao other = (Roteirizacao) obj;
		if (codigoCliente != other.codigoCliente)
			return false;
		return true;
	}
	/**
	 * Builds a three-line summary, then appends the visit state. The else branch runs only when a
	 * check-in exists, and it first copies this object's reagendamento into the check-in, so
	 * calling toString changes that check-in.
	 */
	@Override
	public String toString() {
		String lstRoteirizacao = getDiaSemana() + ", " + getFrequenciaVisita() + ",\n" + 
				getNomeCliente() + "-" + getCodigoCliente() + ",\n" + 
				Biblioteca.formatarCPFCNPJ(getCPFCNPJ());
		if (notCheckedIn() && naoTemReagendamento()) {
			lstRoteirizacao += "\nSem CheckIn/CheckOut e sem Reagendamento";
		} else if (temReagendamento() && notCheckedIn()) {
			lstRoteirizacao += "\n" + getReagendamento().toString();
		} else {
			checkIn.setReagendamento(reagendamento);
			lstRoteirizacao += "\n" + getCheckIn().toString();
		}
		return lstRoteirizacao;
	}
	/**
	 * Returns the check-in only while it has no check-out time, and null both when no check-in
	 * exists and when it is already closed.
	 */
	public RoteirizacaoCheckIn getOpenCheckInCheckOut() {
		RoteirizacaoCheckIn lstCheckInCheckOut;

		if (notCheckedIn()) {
			return null;
		}
		lstCheckInCheckOut = getCheckIn();
		if (lstCheckInCheckOut.getCheckOutDataHora() != null) {
			return null;
		}

		return lstCheckInCheckOut;
	}

}
