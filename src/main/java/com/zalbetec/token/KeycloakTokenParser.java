package com.zalbetec.token;

import com.google.gson.Gson;
import com.zalbetec.ormob.Constantes;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the expiry ("exp", seconds) of a Keycloak JWT access token; the signature is not checked.
 */
public class KeycloakTokenParser
{
	private final String accessToken;

	public KeycloakTokenParser(String accessToken)
	{
		this.accessToken = accessToken;
	}

	/** True when the token is null, empty, malformed or past its exp. */
	public boolean isExpired()
	{
		try
		{
			String[] lstPartes = accessToken.split("\\.");
			String lstPayload = new String(Base64.getUrlDecoder().decode(lstPartes[1]), StandardCharsets.UTF_8);
			long linExp = new Gson().fromJson(lstPayload, JsonObject.class).get("exp").getAsLong();
			return linExp * Constantes.SECOND_MILLIS <= System.currentTimeMillis();
		}
		catch (Exception excecao)
		{
			return true;
		}
	}
}
