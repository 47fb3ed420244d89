package com.zalbetec.token;

/**
 * Gson target for the REST validate-token reply.
 */
public class ValidateTokenResponse
{
	private String token_id;
	private String domain_id;
	private String user_id;

	public String getToken_id()
	{
		return token_id;
	}

	public String getDomain_id()
	{
		return domain_id;
	}

	public String getUser_id()
	{
		return user_id;
	}
}
