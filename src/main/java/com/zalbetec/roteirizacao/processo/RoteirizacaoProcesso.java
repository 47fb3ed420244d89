/*
 * Thin facade over the SQLite helpers for routes, check-ins and reschedulings. Each method builds
 * a fresh helper, calls one method on it and returns that result unchanged, so the String results,
 * lists and objects come straight from the persistence layer with no checks or changes here.
 * Nothing carries over between calls except the helper fields, which are overwritten each time.
 * Callers may invoke methods in any order; any required sequence, such as check-in before
 * check-out, is not enforced here.
 */
package com.zalbetec.roteirizacao.processo;

import com.zalbetec.ormob.ORObject;
import com.zalbetec.roteirizacao.modelo.Roteirizacao;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckIn;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoReagendamento;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoResponse;
import com.zalbetec.roteirizacao.persistencia.RoteirizacaoCheckInSQLite;
import com.zalbetec.roteirizacao.persistencia.RoteirizacaoReagendamentoSQLite;
import com.zalbetec.roteirizacao.persistencia.RoteirizacaoSQLite;

import java.util.ArrayList;
import java.util.List;

public class RoteirizacaoProcesso {

	/**
	 * Holds the helper created by the latest route call; it is replaced on every call and never
	 * reused, so it carries no state between calls.
	 */
	private RoteirizacaoSQLite roteirizacaoSQLite;
	/**
	 * Shared by all check-in, order, check-out and reason methods; each call assigns a new
	 * instance before using it.
	 */
	private RoteirizacaoCheckInSQLite roteirizacaoCheckInSQLite;
	/**
	 * Used only by the two rescheduling methods, which also replace it per call.
	 */
	private RoteirizacaoReagendamentoSQLite roteirizacaoReagendamentoSQLite;

	// Inserir Lista de Roteirizacao
	public String povoar(List<RoteirizacaoResponse> lista) {
		// The helper's return value is passed through as is, so the meaning of the String (error
		// text or empty) is set by the helper.
		roteirizacaoSQLite = new RoteirizacaoSQLite();
		return roteirizacaoSQLite.povoarLista(lista);
	}

	// Obter Lista de Roteirizacao
	public ArrayList<ORObject> obter() {
		roteirizacaoSQLite = new RoteirizacaoSQLite();
		return roteirizacaoSQLite.obter();
	}

	// Obter uma Lista de Roteirizacao do dia
	public List<Roteirizacao> obterRoteirizacaoDia() {
		roteirizacaoSQLite = new RoteirizacaoSQLite();
		return roteirizacaoSQLite.obterRoteirizacaoDia();
	}

	// Obter a Roteirizacao em aberto
	public Roteirizacao obterRoteirizacaoEmAberto() {
		roteirizacaoSQLite = new RoteirizacaoSQLite();
		return roteirizacaoSQLite.obterRoteirizacaoEmAberto();
	}

	// Grava Checkin
	public String gravarCheckIn(RoteirizacaoCheckIn roteirizacaoCheckInCheckOut) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		return roteirizacaoCheckInSQLite.gravarCheckIn(roteirizacaoCheckInCheckOut);
	}

	// Grava pedido
	public String gravarPedido(RoteirizacaoCheckIn roteirizacaoCheckInCheckOut) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		return roteirizacaoCheckInSQLite.gravarPedido(roteirizacaoCheckInCheckOut);
	}

	// Grava checkout
	public String gravarCheckOut(RoteirizacaoCheckIn roteirizacaoCheckInCheckOut) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		return roteirizacaoCheckInSQLite.gravarCheckOut(roteirizacaoCheckInCheckOut);
	}

	// Cancelar checkout
	public String cancelarCheckOut(RoteirizacaoCheckIn roteirizacaoCheckInCheckOut) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		return roteirizacaoCheckInSQLite.cancelarCheckOut(roteirizacaoCheckInCheckOut);
	}
	
	// Grava motivo não pos
	public String gravarMotivoNaoPos(RoteirizacaoCheckIn roteirizacaoCheckInCheckOut) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		return roteirizacaoCheckInSQLite.gravarMotivoNaoPos(roteirizacaoCheckInCheckOut);
	}

	// Grava reagendamento
	public String gravarReagendamento(RoteirizacaoReagendamento roteirizacaoReagendamento) {
		roteirizacaoReagendamentoSQLite = new RoteirizacaoReagendamentoSQLite();
		return roteirizacaoReagendamentoSQLite.gravarReagendamento(roteirizacaoReagendamento);
	}

	// Registra Checkin Enviado
	public String registrarEnviadoEmCheckIn(RoteirizacaoCheckIn roteirizacaoCheckIn) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		// The facade name says EnviadoEm first, while the helper name says CheckInEnviadoEm; the
		// two are paired here by hand.
		return roteirizacaoCheckInSQLite.registrarCheckInEnviadoEm(roteirizacaoCheckIn);
	}

	// Registra pedido Enviado
	public String registrarEnviadoEmPedido(RoteirizacaoCheckIn roteirizacaoCheckIn) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		return roteirizacaoCheckInSQLite.registrarPedidoEnviadoEm(roteirizacaoCheckIn);
	}
	
	// Registra motivo não pos Enviado
	public String registrarEnviadoEmNosPos(RoteirizacaoCheckIn roteirizacaoCheckIn) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		// Pairs with gravarMotivoNaoPos, marking that reason as sent.
		return roteirizacaoCheckInSQLite.registrarNaoPosEnviadoEm(roteirizacaoCheckIn);
	}

	// Registra checkout Enviado
	public String registrarEnviadoEmCheckOut(RoteirizacaoCheckIn roteirizacaoCheckIn) {
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		return roteirizacaoCheckInSQLite.registrarCheckOutEnviadoEm(roteirizacaoCheckIn);
	}
	
	// Registra reagendamento Enviado
	public String registrarEnviadoEmReagendamento(RoteirizacaoReagendamento roteirizacaoReagendamento) {
		roteirizacaoReagendamentoSQLite = new RoteirizacaoReagendamentoSQLite();
		return roteirizacaoReagendamentoSQLite.registrarReagendamentoEnviadoEm(roteirizacaoReagendamento);
	}

	// Obter uma Lista de CheckIn/CheckOut Nao Enviados
	public List<RoteirizacaoCheckIn> obterCheckInCheckOutNaoEnviados() {
		// Returns the pending records a sending routine would pass, one by one, to the
		// registrarEnviadoEm methods above.
		roteirizacaoCheckInSQLite = new RoteirizacaoCheckInSQLite();
		return roteirizacaoCheckInSQLite.obterCheckInCheckOutNaoEnviados();
	}

}
