package com.zalbetec.token;

/**
 * Gson target for the Keycloak token endpoint reply (only the two tokens are kept).
 */
public class KeycloakTokenResponse
{
	private String access_token;
	private String refresh_token;

	public String getAccess_token()
	{
		return access_token;
	}

	public String getRefresh_token()
	{
		return refresh_token;
	}
}
