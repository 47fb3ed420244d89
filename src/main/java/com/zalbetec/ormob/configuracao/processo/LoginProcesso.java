/*
 * Runs login as a chain of asynchronous Retrofit calls, each started from the previous call's
 * success handler: a Keycloak password-grant token request, token validation against the ORMob
 * API, a user lookup, and then a seller lookup. Each step writes what it received into the shared
 * Configuracao and saves it with XML.toFile before starting the next step, whose API client is
 * built from that same object. An HTTP error, a network failure or a parse exception ends the
 * chain with onFailureLogin. Only the seller lookup reports onSuccessLogin.
 */
package com.zalbetec.ormob.configuracao.processo;

import com.google.gson.Gson;
import com.zalbetec.ormob.CollectionResponse;
import com.zalbetec.ormob.conexao.processo.KeycloakApiClient;
import com.zalbetec.ormob.conexao.processo.KeycloakApiInterface;
import com.zalbetec.ormob.conexao.processo.ORMobApiClient;
import com.zalbetec.ormob.conexao.processo.ORMobApiInterface;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.token.KeycloakTokenResponse;
import com.zalbetec.token.UserResponse;
import com.zalbetec.token.ValidateTokenResponse;
import com.zalbetec.vendedor.modelo.VendedorResponse;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginProcesso {

    /**
     * Owned by the caller and changed as the chain proceeds, so the caller sees the new tokens and
     * ids in this object.
     */
    private final Configuracao configuracao;
    private final LoginCallback loginCallback;

    public LoginProcesso(Configuracao pConfiguracao, LoginCallback pLoginCallback) {
        configuracao = pConfiguracao;
        loginCallback = pLoginCallback;
    }

    /**
     * Final step: fetches the seller with the configured codigo through the domain-scoped client
     * and stores the id of the first result.
     */
    public void getVendedor() {
        ORMobApiInterface ormobApiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);

        int codigoVendedor = configuracao.getCodigoVendedor();

        Call<ResponseBody> call = ormobApiInterface.getVendedorByCodigo(
                codigoVendedor);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {

                if (responseBody.isSuccessful()) {

                    if (responseBody.body() != null) {
                        try {
                            String response = responseBody.body().string();

                            Gson gson = new Gson();

                            CollectionResponse collectionResponse = gson.fromJson(response, CollectionResponse.class);

                            // An empty data list means that no seller has this codigo. It is
                            // reported as a failure rather than thrown as an exception.
                            if (collectionResponse.getData().isEmpty()) {
                                loginCallback.onFailureLogin("ERRO! Vendedor não encontrado.");
                            } else {
                                // The list items come back without a concrete type, so the first
                                // item is turned back into JSON and parsed again to get a typed
                                // VendedorResponse.
                                List<?> data = collectionResponse.getData();

                                // Converte o primeiro item em VendedorResponse.
                                VendedorResponse vendedor = gson.fromJson(gson.toJson(data.get(0)), VendedorResponse.class);

                                // Grava o VendedorId em configuração
                                configuracao.setVendedorId(vendedor.getVendedor_id());
                                // The save happens before the success callback, so the stored
                                // configuration already holds the seller id when onSuccessLogin
                                // runs.
                                XML.toFile(configuracao);

                                loginCallback.onSuccessLogin("Login efetuado com sucesso.");
                            }

                        } catch (Exception e) {
                            // This catches errors from reading the body, from parsing or from
                            // saving the file.
                            loginCallback.onFailureLogin("ERRO! Verifique seu usuário e senha.");
                        }
                    }
                } else {
                    loginCallback.onFailureLogin("ERRO! Verifique se o usuário e senha estão corretos.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure covers transport problems such as no connection or a timeout. HTTP
                // error statuses arrive in onResponse instead.
                loginCallback.onFailureLogin("ERRO! Verifique sua internet.");
            }
        });
    }

    /**
     * Third step: loads the user with the userId that validateToken stored, then checks that the
     * user's codigo_vendedor equals the codigo typed on the configuration screen.
     */
    public void getUser() {
        ORMobApiInterface ormobApiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);

        String userId = configuracao.getUserId();

        Call<ResponseBody> call = ormobApiInterface.getUserById(userId);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {

                if (responseBody.isSuccessful()) {

                    if (responseBody.body() != null) {
                        try {
                            String response = responseBody.body().string();

                            Gson gson = new Gson();

                            UserResponse user = gson.fromJson(response, UserResponse.class);

                            // On a mismatch, every token and id obtained so far is blanked and
                            // saved, so the file keeps no session for a different seller. usuario
                            // and senha are kept. On a match, the chain continues with
                            // getVendedor.
                            if (configuracao.getCodigoVendedor() != user.getCodigo_vendedor()) {
                                // Limpa os dados de login
                                configuracao.setAccessToken("");
                                configuracao.setRefreshToken("");
                                configuracao.setTokenId("");
                                configuracao.setDomainId("");
                                configuracao.setUserId("");
                                configuracao.setVendedorId("");

                                XML.toFile(configuracao);

                                loginCallback.onFailureLogin("ERRO! O código de vendedor do usuário não é o mesmo digitado em configuração.");
                            } else {
                                // Obter os dados do vendedor.
                                getVendedor();
                            }
                        } catch (Exception e) {
                            // This catches errors from reading, parsing or saving.
                            loginCallback.onFailureLogin("ERRO! Verifique seu usuário e senha.");
                        }
                    }
                } else {
                    loginCallback.onFailureLogin("ERRO! Verifique se o usuário e senha estão corretos.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loginCallback.onFailureLogin("ERRO! Verifique sua internet.");
            }
        });
    }

    /**
     * Second step: calls validate-token with the client built from the domain realm. It stores the
     * token id, domain id and user id that come back, and getUser reads the user id from there.
     */
    private void validateToken() {
        ORMobApiInterface ormobApiInterface = ORMobApiClient.getAuthClientByDomainRealm(configuracao).create(ORMobApiInterface.class);

        Call<ResponseBody> call = ormobApiInterface.validateToken();

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {

                if (responseBody.isSuccessful()) {

                    if (responseBody.body() != null) {
                        try {
                            String response = responseBody.body().string();

                            Gson gson = new Gson();

                            ValidateTokenResponse validateTokenResponse = gson.fromJson(response, ValidateTokenResponse.class);

                            configuracao.setTokenId(validateTokenResponse.getToken_id());
                            configuracao.setDomainId(validateTokenResponse.getDomain_id());
                            configuracao.setUserId(validateTokenResponse.getUser_id());

                            XML.toFile(configuracao);

                            // Obter os dados do usuário.
                            getUser();
                        } catch (Exception e) {
                            // Parse or save errors here are reported to the user as a credentials
                            // problem.
                            loginCallback.onFailureLogin("ERRO! Verifique se o usuário e senha estão corretos.");
                        }
                    }
                } else {
                    loginCallback.onFailureLogin("ERRO! Verifique se o usuário e senha estão corretos.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loginCallback.onFailureLogin("ERRO! Verifique sua internet.");
            }
        });
    }

    /**
     * First step: requests an access token from Keycloak with the password grant type. The typed
     * usuario and senha are copied into configuracao only after Keycloak accepts them.
     */
    private void getLogin(String usuario, String senha) {
        KeycloakApiInterface keycloakApiInterface = KeycloakApiClient.getClient(configuracao.getKeyCloakAPI()).create(KeycloakApiInterface.class);

        Call<ResponseBody> call = keycloakApiInterface.getAccessTokenByUsername(
                "password",
                "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                usuario,
                senha);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {

                if (responseBody.isSuccessful()) {

                    if (responseBody.body() != null) {
                        try {
                            String response = responseBody.body().string();

                            Gson gson = new Gson();

                            KeycloakTokenResponse token = gson.fromJson(response, KeycloakTokenResponse.class);

                            // These are set and saved before validateToken starts, because that
                            // step builds its client from this same configuracao.
                            configuracao.setUsuario(usuario);
                            configuracao.setSenha(senha);
                            configuracao.setAccessToken(token.getAccess_token());
                            configuracao.setRefreshToken(token.getRefresh_token());

                            XML.toFile(configuracao);

                            // Chama ORMob API - validate-token
                            validateToken();
                        } catch (Exception e) {
                            loginCallback.onFailureLogin("ERRO! Verifique seu usuário e senha.");
                        }
                    }
                } else {
                    loginCallback.onFailureLogin("ERRO! Verifique se o usuário e senha estão corretos.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loginCallback.onFailureLogin("ERRO! Verifique sua internet.");
            }
        });
    }

    /**
     * Public entry point. It returns at once, and the result arrives later through loginCallback.
     * On Android, Retrofit delivers callbacks on the main thread by default.
     */
    public void login(String usuario, String senha) {
        getLogin(usuario, senha);
    }
}
