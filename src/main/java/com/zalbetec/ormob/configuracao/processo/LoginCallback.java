/*
 * Receives the outcome of the login chain as a success or error message for the user.
 */
package com.zalbetec.ormob.configuracao.processo;

public interface LoginCallback {
    void onSuccessLogin(String message);
    void onFailureLogin(String errorMessage);
}
