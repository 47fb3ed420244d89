package com.zalbetec.vendedor.modelo;

/**
 * Registro de vendedor da API REST (Gson); só o id é usado.
 */
public class VendedorResponse
{
	private String vendedor_id;

	public String getVendedor_id()
	{
		return vendedor_id;
	}
}
