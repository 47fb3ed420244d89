package com.zalbetec.ormob.conexao.processo;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES key and cipher shared with the sync server ("AES" = AES/ECB/PKCS5Padding, text in base64).
 */
public class Sincronizar
{
	/** AES-128 key; the server must use the same one. */
	public static final byte[] CHAVE = "ORMobSync#2024!k".getBytes(StandardCharsets.US_ASCII);

	private static final String METODO_ENCRIPTACAO = "AES";

	/** Encrypts dados with chave and returns it in base64 (Base64.DEFAULT). */
	public static String encriptar(byte[] chave, byte[] dados) throws EncryptorException
	{
		try
		{
			Cipher cipher = Cipher.getInstance(METODO_ENCRIPTACAO);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(chave, METODO_ENCRIPTACAO));
			return Base64.encodeToString(cipher.doFinal(dados), Base64.DEFAULT);
		}
		catch (Exception excecao)
		{
			throw new EncryptorException("Erro ao criptografar informações: " + excecao.getMessage());
		}
	}

	/** Decodes base64 (Base64.DEFAULT) and decrypts it with chave. */
	public static byte[] decriptar(byte[] chave, String base64) throws EncryptorException
	{
		try
		{
			Cipher cipher = Cipher.getInstance(METODO_ENCRIPTACAO);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(chave, METODO_ENCRIPTACAO));
			return cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
		}
		catch (Exception excecao)
		{
			throw new EncryptorException("Erro ao descriptografar informações: " + excecao.getMessage());
		}
	}
}
