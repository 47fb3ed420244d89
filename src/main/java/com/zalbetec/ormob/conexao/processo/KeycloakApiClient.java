package com.zalbetec.ormob.conexao.processo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Unauthenticated Retrofit client (Keycloak, XML sync hosts, product images).
 */
public class KeycloakApiClient
{
	/** A new client for baseUrl (a "/" is appended when missing); callbacks run on the main looper. */
	public static Retrofit getClient(String baseUrl)
	{
		return criar(baseUrl, new OkHttpClient.Builder()
				.connectTimeout(30, TimeUnit.SECONDS)
				.readTimeout(180, TimeUnit.SECONDS)
				.build());
	}

	/** The Retrofit of both clients: Scalars then Gson converters. */
	static Retrofit criar(String baseUrl, OkHttpClient pHttpClient)
	{
		return new Retrofit.Builder()
				.baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
				.client(pHttpClient)
				.callbackExecutor(new Handler(Looper.getMainLooper())::post)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}
}
