package com.zalbetec.ormob;

/**
 * Gson target for a REST error, {"error":{"status","message","detail","error_code_list"}}.
 */
public class ErrorResponse
{
	private ErrorMessage error;

	public ErrorMessage getError()
	{
		return error;
	}
}
