/*
 * Looks up the seller's server-side id by seller code through the ORMob API and saves it in the
 * configuration. obterId builds an authenticated Retrofit client from the configuration and sends
 * the request asynchronously. The callback parses the JSON body with Gson and stores the first
 * item's id in the shared Configuracao, then writes it to file. The failure paths shown either
 * show a Toast or do nothing.
 */
package com.zalbetec.vendedor.processo;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalbetec.ormob.CollectionResponse;
import com.zalbetec.ormob.conexao.processo.ORMobApiClient;
import com.zalbetec.ormob.conexao.processo.ORMobApiInterface;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.vendedor.modelo.VendedorResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class VendedorProcesso {
    private static final String GRANT_TYPE = "password";
    private static final String CLIENT_ID = "ormob-client";
    private static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";
    /**
     * Passed in by the caller, used to build the client, and updated in place when the id arrives.
     */
    private Configuracao configuracao;

    public VendedorProcesso(Configuracao configuracao) {
        this.configuracao = configuracao;
    }

    public void obterId(final Context context, int codigoVendedor) {
        Retrofit retrofit = ORMobApiClient.getAuthClientByDomainId(this.configuracao);
        ORMobApiInterface apiInterface = retrofit.create(ORMobApiInterface.class);
        Call<ResponseBody> call = apiInterface.getVendedorByCodigo(codigoVendedor);

        // enqueue returns at once and the id is written only later in the callback, so code
        // reading the configuration right after obterId may still see the old id.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if(responseBody.isSuccessful()) {
                    // A successful response with no body does nothing: no Toast and no update.
                    if (responseBody.body() != null) {
                        try {
                            // string() reads the whole body. An exception from reading, from Gson
                            // or from the cast below lands in the catch.
                            String response = responseBody.body().string();
                            Gson gson = new Gson();
                            CollectionResponse collectionResponse = gson.fromJson(response, CollectionResponse.class);
                            // An empty data list means the server has no seller with this code.
                            if (collectionResponse.getData().isEmpty()) {
                                Toast.makeText(context, "ERRO! Vendedor não encontrado." , Toast.LENGTH_LONG).show();
                            } else {
                                VendedorResponse vendedor =
                                        (VendedorResponse) collectionResponse.getData().get(0);

                                // Only the first returned item is used. The shared configuration
                                // is changed and saved, so the caller's Configuracao object also
                                // sees the new id.
                                configuracao.setVendedorId(vendedor.getVendedor_id());
                                XML.toFile(configuracao);
                            }
                        } catch (Exception e) {
                            // Any parsing or cast error is reported to the user with a credentials
                            // message.
                            Toast.makeText(context, "ERRO! Verifique seu usuário e senha." , Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Any unsuccessful HTTP status gets the same credentials message.
                    Toast.makeText(context, "ERRO! Verifique se o usuário e senha estão corretos." , Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure covers requests that got no HTTP response at all, such as network
                // errors.
                Toast.makeText(context, "ERRO! Verifique sua internet." , Toast.LENGTH_LONG).show();
            }
        });
    }
}
