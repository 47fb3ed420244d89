/*
 * Declares the REST calls for token check, user and seller lookup, route plans and their check-ins
 * and reschedules. Every call returns the raw ResponseBody, so the caller parses the JSON.
 */
package com.zalbetec.ormob.conexao.processo;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * ORMob REST API (JSON), relative to Configuracao.getAPI().
 */
public interface ORMobApiInterface
{
	/**
	 * Asks the server whether the current bearer token is accepted; the headers come from the
	 * ORMobApiClient that built this interface.
	 */
	@GET("validate-token")
	Call<ResponseBody> validateToken();

	@GET("users/{user_id}")
	Call<ResponseBody> getUserById(@Path("user_id") String userId);

	/**
	 * Looks up a seller by numeric code, sent as the codigo query parameter rather than as a path
	 * id.
	 */
	@GET("vendedores")
	Call<ResponseBody> getVendedorByCodigo(@Query("codigo") int codigo);

	@GET("vendedores/{vendedor_id}/roteirizacoes")
	Call<ResponseBody> getRoteirizacoesByVendedorId(@Path("vendedor_id") String vendedorId, @Query("include") String include);

	@POST("roteirizacoes/{roteirizacao_id}/checkins")
	Call<ResponseBody> registerCheckIn(@Path("roteirizacao_id") String roteirizacaoId, @Body RequestBody body);

	/**
	 * The check-in sub-resources (pedido, nao-pos, reagendamentos) need both the route plan id and
	 * a check-in id in the path.
	 */
	@POST("roteirizacoes/{roteirizacao_id}/checkins/{checkin_id}/pedido")
	Call<ResponseBody> registerCheckInPedido(@Path("roteirizacao_id") String roteirizacaoId, @Path("checkin_id") String checkInId, @Body RequestBody body);

	@POST("roteirizacoes/{roteirizacao_id}/checkins/{checkin_id}/nao-pos")
	Call<ResponseBody> registerCheckInNaoPos(@Path("roteirizacao_id") String roteirizacaoId, @Path("checkin_id") String checkInId, @Body RequestBody body);

	@POST("roteirizacoes/{roteirizacao_id}/checkins/{checkin_id}/reagendamentos")
	Call<ResponseBody> registerCheckInReagendamento(@Path("roteirizacao_id") String roteirizacaoId, @Path("checkin_id") String checkInId, @Body RequestBody body);

	@POST("reagendamentos")
	Call<ResponseBody> registerReagendamento(@Body RequestBody body);
}
