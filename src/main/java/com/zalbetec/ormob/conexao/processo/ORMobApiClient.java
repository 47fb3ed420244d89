package com.zalbetec.ormob.conexao.processo;

import com.zalbetec.ormob.configuracao.modelo.Configuracao;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Authenticated Retrofit clients of the ORMob REST API (base Configuracao.getAPI()).
 */
public class ORMobApiClient
{
	/** Bearer token and "X-Domain-Id", both read from pConfiguracao at each call. */
	public static Retrofit getAuthClientByDomainId(final Configuracao pConfiguracao)
	{
		return criar(pConfiguracao, chain -> chain.proceed(chain.request().newBuilder()
				.header("Authorization", "Bearer " + pConfiguracao.getAccessToken())
				.header("X-Domain-Id", pConfiguracao.getDomainId())
				.build()));
	}

	/** Bearer token and "X-Realm", the path segment after "realms/" in getKeyCloakAPI(); used before the domain is known. */
	public static Retrofit getAuthClientByDomainRealm(final Configuracao pConfiguracao)
	{
		return criar(pConfiguracao, chain ->
		{
			String lstRealm = pConfiguracao.getKeyCloakAPI();
			int linPos = lstRealm.indexOf("realms/");
			lstRealm = (linPos == -1) ? "" : lstRealm.substring(linPos + "realms/".length());
			if (lstRealm.contains("/"))
			{
				lstRealm = lstRealm.substring(0, lstRealm.indexOf('/'));
			}
			return chain.proceed(chain.request().newBuilder()
					.header("Authorization", "Bearer " + pConfiguracao.getAccessToken())
					.header("X-Realm", lstRealm)
					.build());
		});
	}

	private static Retrofit criar(Configuracao pConfiguracao, Interceptor pCabecalhos)
	{
		return KeycloakApiClient.criar(pConfiguracao.getAPI(), new OkHttpClient.Builder().addInterceptor(pCabecalhos).build());
	}
}
