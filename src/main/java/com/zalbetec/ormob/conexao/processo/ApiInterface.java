package com.zalbetec.ormob.conexao.processo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface of the XML sync server (hosts 1 and 2) and of the product image query.
 */
public interface ApiInterface
{
	/** Sends a {@code <pda>…</pda>} request as text; the reply is the encrypted, compressed XML in base64. */
	@POST("pda")
	Call<String> getXML(@Body String xml);

	/** JPEG bytes of the product's image. */
	@GET("querys/qryImgProduto")
	Call<ResponseBody> getImage(@Query("codigo_produto") int codigoProduto);
}
