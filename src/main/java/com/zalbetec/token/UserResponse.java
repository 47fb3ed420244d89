package com.zalbetec.token;

/**
 * Gson target for the REST users/{user_id} reply.
 */
public class UserResponse
{
	private int codigo_vendedor;

	public int getCodigo_vendedor()
	{
		return codigo_vendedor;
	}
}
