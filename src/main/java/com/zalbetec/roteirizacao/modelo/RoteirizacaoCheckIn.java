/*
 * Models one client visit on a route as a series of stages: check-in, then either an order or a
 * no-sale reason, an optional reschedule, and check-out. It also converts the visit to and from a
 * compact XML form. A stage counts as done when its timestamp no longer holds
 * Constantes.cNULL_DATETIME, or, for the reschedule, when the object is non-null; the
 * isCheckedInAnd... methods combine those tests into the visit's current state. toXML always
 * writes the identity and check-in tags, then writes only the stages that are set. fromXML reads
 * the same tags back and leaves fields whose tag is empty at their current values. The no-sale
 * reason is held as an enum, shown through the parallel label array cMotivoNaoPos, and stored in
 * XML by constant name.
 */
package com.zalbetec.roteirizacao.modelo;

import com.zalbetec.ormob.Constantes;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

public class RoteirizacaoCheckIn extends ORObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Root element name that wraps every record in toXML output, e.g. <rcc>...</rcc>.
	 */
	public static final String cXML = "rcc";

	public RoteirizacaoCheckIn() {

	}

	/**
	 * Constants line up by position with the labels in cMotivoRemoverCarteira: ENCERROU_ATIVIDADE
	 * is index 0 and MUDOU_DONO is index 1.
	 */
	public enum eMotivoRemoverCarteira {
		ENCERROU_ATIVIDADE, MUDOU_DONO
	}

	/**
	 * Declaration order matters: getMotivoNaoPosToString maps each constant to the cMotivoNaoPos
	 * label at the same position. OUTRO, the last constant, is also the fallback for unrecognised
	 * input in both string setters.
	 */
	public enum eMotivoNaoPos {
		CLIENTE_ABASTECIDO, CLIENTE_RECLAMOU_PRECO, CLIENTE_INADIMPLENTE, CLIENTE_SEM_CREDITO, COMPROU_POR_ECOMMERCE,
		COMPROU_PELO_TELEVENDAS, COMPROU_CONCORRENTE, NAO_PODE_ATENDER_MOMENTO, OUTRO
	}

	private String checkInId = "";
	private String roteirizacaoId = "";
	private int codigoCliente = -1;
	private String nomeCliente = "";
	/**
	 * Starts at the moment of construction rather than at the sentinel, so a new object already
	 * reports isCheckedIn() as true unless this is set to Constantes.cNULL_DATETIME.
	 */
	private Date checkInDataHora = new Date();
	private String checkInLatitude = "";
	private String checkInLongitude = "";
	/**
	 * The sentinel Constantes.cNULL_DATETIME marks a stage not yet reached; toXML omits the
	 * matching tag and the have/is methods report the stage as missing while it is held.
	 */
	private Date pedidoDataHora = Constantes.cNULL_DATETIME;
	/**
	 * -1 means no order number; toXML omits the ped tag and toString omits the order line while it
	 * holds -1.
	 */
	private int pedidoNumero = -1;
	private Date motivoNaoPosDataHora = Constantes.cNULL_DATETIME;
	private eMotivoNaoPos motivoNaoPos = eMotivoNaoPos.OUTRO;
	private String motivoNaoPosObs = "";
	/**
	 * Stays null until a reschedule is attached; fromXML creates one only when the rgi tag is
	 * present.
	 */
	private RoteirizacaoReagendamento reagendamento = null;
	private Date checkOutDataHora = Constantes.cNULL_DATETIME;
	private String checkOutLatitude = "";
	private String checkOutLongitude = "";
	/**
	 * The four sent-at timestamps are neither written by toXML nor read by fromXML, so they do not
	 * survive an XML round trip.
	 */
	private Date checkInEnviadoEm = Constantes.cNULL_DATETIME;
	private Date pedidoEnviadoEm = Constantes.cNULL_DATETIME;
	private Date NaoPosEnviadoEm = Constantes.cNULL_DATETIME;
	private Date checkOutEnviadoEm = Constantes.cNULL_DATETIME;

	// Getters and Setters
	public String getCheckInId() {
		return checkInId;
	}

	public void setCheckInId(String checkInId) {
		this.checkInId = checkInId;
	}

	public String getRoteirizacaoId() {
		return roteirizacaoId;
	}

	public void setRoteirizacaoId(String roteirizacaoId) {
		this.roteirizacaoId = roteirizacaoId;
	}

	public int getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public String getNomeCliente() {
		return nomeCliente;
	}

	public void setNomeCliente(String nomeCliente) {
		this.nomeCliente = nomeCliente;
	}

	public Date getCheckInDataHora() {
		return checkInDataHora;
	}

	public void setCheckInDataHora(Date checkInDataHora) {
		this.checkInDataHora = checkInDataHora;
	}

	public String getCheckInLatitude() {
		return checkInLatitude;
	}

	public void setCheckInLatitude(String checkInLatitude) {
		this.checkInLatitude = checkInLatitude;
	}

	public String getCheckInLongitude() {
		return checkInLongitude;
	}

	public void setCheckInLongitude(String checkInLongitude) {
		this.checkInLongitude = checkInLongitude;
	}

	public Date getPedidoDataHora() {
		return pedidoDataHora;
	}

	public void setPedidoDataHora(Date pedidoDataHora) {
		this.pedidoDataHora = pedidoDataHora;
	}

	public int getPedidoNumero() {
		return pedidoNumero;
	}

	public void setPedidoNumero(int pedidoNumero) {
		this.pedidoNumero = pedidoNumero;
	}

	public Date getMotivoNaoPosDataHora() {
		return motivoNaoPosDataHora;
	}

	public void setMotivoNaoPosDataHora(Date motivoNaoPosDataHora) {
		this.motivoNaoPosDataHora = motivoNaoPosDataHora;
	}

	public RoteirizacaoCheckIn.eMotivoNaoPos getMotivoNaoPos() {
		return motivoNaoPos;
	}

	/**
	 * Maps the enum to its display label by fixed index, e.g. COMPROU_CONCORRENTE returns
	 * cMotivoNaoPos[6], "Comprou no concorrente". OUTRO falls to index 8, "Outro". Adding a
	 * constant requires a new case and a label at the matching position.
	 */
	public String getMotivoNaoPosToString() {
		switch (this.motivoNaoPos) {
		case CLIENTE_ABASTECIDO:
			return cMotivoNaoPos[0];
		case CLIENTE_RECLAMOU_PRECO:
			return cMotivoNaoPos[1];
		case CLIENTE_INADIMPLENTE:
			return cMotivoNaoPos[2];
		case CLIENTE_SEM_CREDITO:
			return cMotivoNaoPos[3];
		case COMPROU_POR_ECOMMERCE:
			return cMotivoNaoPos[4];
		case COMPROU_PELO_TELEVENDAS:
			return cMotivoNaoPos[5];
		case COMPROU_CONCORRENTE:
			return cMotivoNaoPos[6];
		case NAO_PODE_ATENDER_MOMENTO:
			return cMotivoNaoPos[7];
		default:
			return cMotivoNaoPos[8];
		}
	}

	/**
	 * Parses a display label case-insensitively, so the output of getMotivoNaoPosToString
	 * round-trips: "Cliente Reclamou dos Preços" lowercases to "cliente reclamou dos preços" and
	 * yields CLIENTE_RECLAMOU_PRECO. Null or blank input, and any text that matches no case, gives
	 * OUTRO.
	 */
	public void setMotivoNaoPos(String motivoNaoPos) {
		if (motivoNaoPos == null || motivoNaoPos.equals("") || motivoNaoPos.trim().isEmpty()) {
			this.motivoNaoPos = eMotivoNaoPos.OUTRO;
			return;
		}

		// Only letter case is normalised, not whitespace: the blank check above trims but this
		// switch does not, so " cliente abastecido" with a leading space becomes OUTRO.
		switch (motivoNaoPos.toLowerCase()) {
		case "cliente abastecido":
			this.motivoNaoPos = eMotivoNaoPos.CLIENTE_ABASTECIDO;
			break;
		case "cliente reclamou dos preços":
			this.motivoNaoPos = eMotivoNaoPos.CLIENTE_RECLAMOU_PRECO;
			break;
		case "cliente inadimplente":
			this.motivoNaoPos = eMotivoNaoPos.CLIENTE_INADIMPLENTE;
			break;
		case "cliente sem crédito":
			this.motivoNaoPos = eMotivoNaoPos.CLIENTE_SEM_CREDITO;
			break;
		case "comprou por ecommerce":
			this.motivoNaoPos = eMotivoNaoPos.COMPROU_POR_ECOMMERCE;
			break;
		case "comprou pelo televendas":
			this.motivoNaoPos = eMotivoNaoPos.COMPROU_PELO_TELEVENDAS;
			break;
		case "comprou no concorrente":
			this.motivoNaoPos = eMotivoNaoPos.COMPROU_CONCORRENTE;
			break;
		case "não pode atender no momento":
			this.motivoNaoPos = eMotivoNaoPos.NAO_PODE_ATENDER_MOMENTO;
			break;
		default:
			this.motivoNaoPos = eMotivoNaoPos.OUTRO;
			break;
		}

	}

	/**
	 * Parses the enum constant name exactly as toXML writes it, case-sensitively. Unlike
	 * Enum.valueOf it never throws: null, blank or unknown names such as "cliente_abastecido" map
	 * to OUTRO.
	 */
	public void setMotivoNaoPosEnum(String motivoNaoPos) {
		if (motivoNaoPos == null || motivoNaoPos.equals("") || motivoNaoPos.trim().isEmpty()) {
			this.motivoNaoPos = eMotivoNaoPos.OUTRO;
			return;
		}

		switch (motivoNaoPos) {
		case "CLIENTE_ABASTECIDO":
			this.motivoNaoPos = eMotivoNaoPos.CLIENTE_ABASTECIDO;
			break;
		case "CLIENTE_RECLAMOU_PRECO":
			this.motivoNaoPos = eMotivoNaoPos.CLIENTE_RECLAMOU_PRECO;
			break;
		case "CLIENTE_INADIMPLENTE":
			this.motivoNaoPos = eMotivoNaoPos.CLIENTE_INADIMPLENTE;
			break;
		case "CLIENTE_SEM_CREDITO":
			this.motivoNaoPos = eMotivoNaoPos.CLIENTE_SEM_CREDITO;
			break;
		case "COMPROU_POR_ECOMMERCE":
			this.motivoNaoPos = eMotivoNaoPos.COMPROU_POR_ECOMMERCE;
			break;
		case "COMPROU_PELO_TELEVENDAS":
			this.motivoNaoPos = eMotivoNaoPos.COMPROU_PELO_TELEVENDAS;
			break;
		case "COMPROU_CONCORRENTE":
			this.motivoNaoPos = eMotivoNaoPos.COMPROU_CONCORRENTE;
			break;
		case "NAO_PODE_ATENDER_MOMENTO":
			this.motivoNaoPos = eMotivoNaoPos.NAO_PODE_ATENDER_MOMENTO;
			break;
		default:
			this.motivoNaoPos = eMotivoNaoPos.OUTRO;
			break;
		}

	}

	/**
	 * Assigns the enum directly with no fallback to OUTRO, so whatever is passed, including null,
	 * is stored as is.
	 */
	public void setMotivoNaoPos(eMotivoNaoPos motivoNaoPos) {
		this.motivoNaoPos = motivoNaoPos;
	}

	public String getMotivoNaoPosObs() {
		return motivoNaoPosObs;
	}

	public void setMotivoNaoPosObs(String motivoNaoPosObs) {
		this.motivoNaoPosObs = motivoNaoPosObs;
	}

	public Date getCheckOutDataHora() {
		return checkOutDataHora;
	}

	public void setCheckOutDataHora(Date checkOutDataHora) {
		this.checkOutDataHora = checkOutDataHora;
	}

	public String getCheckOutLatitude() {
		return checkOutLatitude;
	}

	public void setCheckOutLatitude(String checkOutLatitude) {
		this.checkOutLatitude = checkOutLatitude;
	}

	public String getCheckOutLongitude() {
		return checkOutLongitude;
	}

	public void setCheckOutLongitude(String checkOutLongitude) {
		this.checkOutLongitude = checkOutLongitude;
	}

	/**
	 * Display labels indexed in eMotivoNaoPos declaration order; the lowercase form of each entry
	 * except "Outro" is a case in setMotivoNaoPos(String).
	 */
	public static final String[] cMotivoNaoPos = { "Cliente Abastecido", "Cliente Reclamou dos Preços",
			"Cliente Inadimplente", "Cliente sem Crédito", "Comprou por ecommerce", "Comprou pelo televendas",
			"Comprou no concorrente", "Não pode atender no momento", "Outro" };
	public static final String[] cMotivoRemoverCarteira = { "Encerrou a Atividade", "Mudou de Dono" };

	// Funções de validação para identificar a etapa completada
	public Boolean isCheckedIn() {
		// These stage checks compare references with !=, not date values, so a field counts as
		// unset only while it still holds the very Constantes.cNULL_DATETIME object.
		return (checkInDataHora != Constantes.cNULL_DATETIME);
	}

	public Boolean havePedido() {
		return (pedidoDataHora != Constantes.cNULL_DATETIME);
	}

	public Boolean haveMotivoNaoPos() {
		return (motivoNaoPosDataHora != Constantes.cNULL_DATETIME);
	}

	public Boolean haveReagendamento() {
		return (reagendamento != null);
	}

	public Boolean isCheckedOut() {
		return (checkOutDataHora != Constantes.cNULL_DATETIME);
	}

	public Date getCheckInEnviadoEm() {
		return checkInEnviadoEm;
	}

	public void setCheckInEnviadoEm(Date checkInEnviadoEm) {
		this.checkInEnviadoEm = checkInEnviadoEm;
	}

	public Date getPedidoEnviadoEm() {
		return pedidoEnviadoEm;
	}

	public void setPedidoEnviadoEm(Date pedidoEnviadoEm) {
		this.pedidoEnviadoEm = pedidoEnviadoEm;
	}

	public Date getNaoPosEnviadoEm() {
		return NaoPosEnviadoEm;
	}

	public void setNaoPosEnviadoEm(Date naoPosEnviadoEm) {
		NaoPosEnviadoEm = naoPosEnviadoEm;
	}

	public Date getCheckOutEnviadoEm() {
		return checkOutEnviadoEm;
	}

	public void setCheckOutEnviadoEm(Date checkOutEnviadoEm) {
		this.checkOutEnviadoEm = checkOutEnviadoEm;
	}

	/**
	 * True only in the waiting state: checked in, with no order, no no-sale reason, no reschedule
	 * and no check-out yet.
	 */
	public Boolean isCheckedInAndWait() {
		return isCheckedIn() && !havePedido() && !haveMotivoNaoPos() && !haveReagendamento() && !isCheckedOut();
	}

	/**
	 * Unlike isCheckedInAndWait, this check and the next one ignore the reschedule, so a visit
	 * with both an order and a reschedule still qualifies. A visit with both an order and a
	 * no-sale reason satisfies neither.
	 */
	public Boolean isCheckedInAndHavePedido() {
		return isCheckedIn() && havePedido() && !haveMotivoNaoPos() && !isCheckedOut();
	}

	public Boolean isCheckedInAndHaveMotivoNaoPos() {
		return isCheckedIn() && !havePedido() && haveMotivoNaoPos() && !isCheckedOut();
	}

	public Boolean isCheckedInWithOutCheckedOut() {
		return isCheckedIn() && !isCheckedOut();
	}

	public void setReagendamento(RoteirizacaoReagendamento reagendamento) {
		this.reagendamento = reagendamento;
	}

	@Override
	public String toXML() {
		// Tags are appended in a fixed order. id, rid, cli, nom, cid, cilat and cilong are always
		// written, while each later tag appears only when its field is set, e.g. ped is skipped
		// while pedidoNumero is -1.
		String lstXML = "";

		lstXML += "<" + cXML + ">";
		lstXML += "<id>" + this.getCheckInId() + "</id>";
		lstXML += "<rid>" + this.getRoteirizacaoId() + "</rid>";
		lstXML += "<cli>" + this.getCodigoCliente() + "</cli>";
		lstXML += "<nom>" + this.getNomeCliente() + "</nom>";
		lstXML += "<cid>" + XML.normalizar(this.getCheckInDataHora()) + "</cid>";
		lstXML += "<cilat>" + this.getCheckInLatitude() + "</cilat>";
		lstXML += "<cilong>" + this.getCheckInLongitude() + "</cilong>";
		// PEDIDO
		if (this.getPedidoDataHora() != Constantes.cNULL_DATETIME) {
			lstXML += "<pdh>" + XML.normalizar(this.getPedidoDataHora()) + "</pdh>";
		}
		if (this.getPedidoNumero() != -1) {
			lstXML += "<ped>" + this.getPedidoNumero() + "</ped>";
		}
		// NÃO POSITIVADO
		if (this.getMotivoNaoPosDataHora() != Constantes.cNULL_DATETIME) {
			lstXML += "<mnd>" + XML.normalizar(this.getMotivoNaoPosDataHora()) + "</mnd>";
		}
		// The enum is written by constant name, e.g. NAO_PODE_ATENDER_MOMENTO, which is what
		// setMotivoNaoPosEnum expects when fromXML reads it back.
		if (!this.getMotivoNaoPos().equals("")) {
			lstXML += "<mnp>" + this.getMotivoNaoPos().toString() + "</mnp>";
		}
		if (!this.getMotivoNaoPosObs().equals("")) {
			lstXML += "<mno>" + this.getMotivoNaoPosObs() + "</mno>";
		}
		// REAGENDAMENTO
		if (reagendamento != null) {
			// The rgi, rgd, rgm and rgp tags are written together whenever a reschedule is
			// attached; its two dates pass through XML.normalizar like the other dates.
			lstXML += "<rgi>" + reagendamento.getReagendamentoId() + "</rgi>";
			lstXML += "<rgd>" + XML.normalizar(reagendamento.getDataHora()) + "</rgd>";
			lstXML += "<rgm>" + reagendamento.getMotivo() + "</rgm>";
			lstXML += "<rgp>" + XML.normalizar(reagendamento.getParaDia()) + "</rgp>";
			if (reagendamento.getObservacao() != null && !reagendamento.getObservacao().equals("")) {
				lstXML += "<rgo>" + reagendamento.getObservacao() + "</rgo>";
			}
			// The approval date and the approver are written as a pair, and only when the approver
			// is set and non-empty.
			if (reagendamento.getAprovadoPor() != null && !reagendamento.getAprovadoPor().equals("")) {
				lstXML += "<rga>" + XML.normalizar(reagendamento.getAprovadoEm()) + "</rga>";
				lstXML += "<rgr>" + reagendamento.getAprovadoPor() + "</rgr>";
			}
		}
		// CHECKOUT
		if (this.getCheckOutDataHora() != Constantes.cNULL_DATETIME) {
			lstXML += "<cod>" + XML.normalizar(this.getCheckOutDataHora()) + "</cod>";
		}
		// Unlike the check-in coordinates, the check-out coordinates are skipped when null or
		// empty.
		if (this.getCheckOutLatitude() != null && !this.getCheckOutLatitude().equals("")) {
			lstXML += "<colat>" + this.getCheckOutLatitude() + "</colat>";
		}
		if (this.getCheckOutLongitude() != null && !this.getCheckOutLongitude().equals("")) {
			lstXML += "<colong>" + this.getCheckOutLongitude() + "</colong>";
		}
		lstXML += "</" + cXML + ">";

		return lstXML;

	}

	@Override
	public String fromXML(String pstTag) {
		// Returns an empty string on success or the exception's message on failure. Fields are
		// assigned in order, so a failure part-way leaves earlier fields overwritten and later
		// ones unchanged.
		String lstErro = "";

		try {

			checkInId = XML.getTagValue(pstTag, "id");
			roteirizacaoId = XML.getTagValue(pstTag, "rid");
			// Integer.parseInt throws on an empty or non-numeric cli value, which aborts the rest
			// of the parse and leaves every later field as it was.
			codigoCliente = Integer.parseInt(XML.getTagValue(pstTag, "cli"));
			nomeCliente = XML.getTagValue(pstTag, "nom");
			checkInDataHora = XML.desnormalizarData(XML.getTagValue(pstTag, "cid"));
			checkInLatitude = XML.getTagValue(pstTag, "cilat");
			checkInLongitude = XML.getTagValue(pstTag, "cilong");
			// PEDIDO
			if (!XML.getTagValue(pstTag, "pdh").equals("")) {
				pedidoDataHora = XML.desnormalizarData(XML.getTagValue(pstTag, "pdh"));
			}
			if (!XML.getTagValue(pstTag, "ped").equals("")) {
				pedidoNumero = Integer.parseInt(XML.getTagValue(pstTag, "ped"));
			}
			// NÃO POSITIVADO
			if (!XML.getTagValue(pstTag, "mnd").equals("")) {
				motivoNaoPosDataHora = XML.desnormalizarData(XML.getTagValue(pstTag, "mnd"));
			}
			if (!XML.getTagValue(pstTag, "mnp").equals("")) {
				// mnp holds the constant name written by toXML, hence setMotivoNaoPosEnum rather
				// than the display-label setter.
				this.setMotivoNaoPosEnum(XML.getTagValue(pstTag, "mnp"));
			}
			if (!XML.getTagValue(pstTag, "mno").equals("")) {
				motivoNaoPosObs = XML.getTagValue(pstTag, "mno");
			}
			// REAGENDAMENTO
			if (reagendamento == null && !XML.getTagValue(pstTag, "rgi").equals("")) {
				reagendamento = new RoteirizacaoReagendamento();
			}
			if (reagendamento != null) {
				if (!XML.getTagValue(pstTag, "rgi").equals("")) {
					// UUID.fromString throws IllegalArgumentException for text that is not a UUID,
					// which ends the parse here and returns that message.
					reagendamento.setReagendamentoId(UUID.fromString(XML.getTagValue(pstTag, "rgi")));
				}
				if (!XML.getTagValue(pstTag, "rgd").equals("")) {
					reagendamento.setDataHora(XML.desnormalizarData(XML.getTagValue(pstTag, "rgd")));
				}
				if (!XML.getTagValue(pstTag, "rgm").equals("")) {
					reagendamento.setMotivo(XML.getTagValue(pstTag, "rgm"));
				}
				if (!XML.getTagValue(pstTag, "rgp").equals("")) {
					reagendamento.setParaDia(XML.desnormalizarData(XML.getTagValue(pstTag, "rgp")));
				}
				if (!XML.getTagValue(pstTag, "rgo").equals("")) {
					reagendamento.setObservacao(XML.getTagValue(pstTag, "rgo"));
				}
				if (!XML.getTagValue(pstTag, "rga").equals("")) {
					reagendamento.setAprovadoEm(XML.desnormalizarData(XML.getTagValue(pstTag, "rga")));
				}
				if (!XML.getTagValue(pstTag, "rgr").equals("")) {
					reagendamento.setAprovadoPor(XML.getTagValue(pstTag, "rgr"));
				}
			}
			// CHECKOUT
			if (!XML.getTagValue(pstTag, "cod").equals("")) {
				checkOutDataHora = XML.desnormalizarData(XML.getTagValue(pstTag, "cod"));
			}
			if (!XML.getTagValue(pstTag, "colat").equals("")) {
				checkOutLatitude = XML.getTagValue(pstTag, "colat");
			}
			if (!XML.getTagValue(pstTag, "colong").equals("")) {
				checkOutLongitude = XML.getTagValue(pstTag, "colong");
			}

		} catch (Exception e) {
			lstErro = e.getMessage();
		}

		return lstErro;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Identity rests on checkInId alone, matching equals; changing the id while the object is
		// in a hash-based collection makes it unfindable there.
		result = prime * result + checkInId.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoteirizacaoCheckIn other = (RoteirizacaoCheckIn) obj;
		return Objects.equals(checkInId, other.checkInId);
	}

	@Override
	public String toString() {
		// Builds a multi-line summary: a check-in line, then one line for each stage present. Each
		// time is passed to Biblioteca.getTimeAgo as Date.getTime() milliseconds.
		String lstCheckInCheckOut = "CHECKIN realizado " + Biblioteca.getTimeAgo(checkInDataHora.getTime());

		// The order line depends on pedidoNumero, not on pedidoDataHora as havePedido does.
		if (pedidoNumero != -1) {
			lstCheckInCheckOut += "\nPEDIDO #" + Integer.toString(pedidoNumero) + " realizado "
					+ Biblioteca.getTimeAgo(pedidoDataHora.getTime());
		}

		if (motivoNaoPosDataHora != Constantes.cNULL_DATETIME) {
			lstCheckInCheckOut += "\nNÃO POSITIVADO, " + getMotivoNaoPosToString() + " registrado " + Biblioteca.getTimeAgo(motivoNaoPosDataHora.getTime());
		}

		if (reagendamento != null) {
			lstCheckInCheckOut += "\n" + reagendamento.toString();
		}

		if (checkOutDataHora != Constantes.cNULL_DATETIME) {
			lstCheckInCheckOut += "\nCHECKOUT realizado " + Biblioteca.getTimeAgo(checkOutDataHora.getTime());
		}

		return lstCheckInCheckOut;
	}

}
