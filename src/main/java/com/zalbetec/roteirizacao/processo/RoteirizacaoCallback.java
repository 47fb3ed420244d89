/*
 * Callback interface reporting a routing operation's failure or success, each with a message.
 */
package com.zalbetec.roteirizacao.processo;

public interface RoteirizacaoCallback {
	public void onFailureRoteirizacao(String pstMensagem);
	public void onSuccessRoteirizacao(String pstMensagem);
}
