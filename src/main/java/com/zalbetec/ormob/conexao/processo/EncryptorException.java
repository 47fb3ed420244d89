package com.zalbetec.ormob.conexao.processo;

/**
 * Failure to encrypt or decrypt sync data (checked; deliberately not an IOException).
 */
public class EncryptorException extends Exception
{
	public EncryptorException(String pstMensagem)
	{
		super(pstMensagem);
	}
}
