/*
 * Declares the two form-encoded calls to the OpenID Connect token endpoint; both return the raw
 * body, so the caller reads the tokens from it.
 */
package com.zalbetec.ormob.conexao.processo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Keycloak token endpoint, relative to {@code {server}/realms/{realm}/}.
 */
public interface KeycloakApiInterface
{
	/**
	 * Password sign-in: the caller passes the grant type string together with the client and user
	 * credentials.
	 */
	@FormUrlEncoded
	@POST("protocol/openid-connect/token")
	Call<ResponseBody> getAccessTokenByUsername(@Field("grant_type") String grantType,
												@Field("client_id") String clientId,
												@Field("client_secret") String clientSecret,
												@Field("username") String username,
												@Field("password") String password);

	/**
	 * Renews the tokens from a stored refresh token, sent in the refresh_token field.
	 */
	@FormUrlEncoded
	@POST("protocol/openid-connect/token")
	Call<ResponseBody> getAccessTokenByRefresh(@Field("grant_type") String grantType,
											   @Field("client_id") String clientId,
											   @Field("client_secret") String clientSecret,
											   @Field("refresh_token") String refreshToken);
}
