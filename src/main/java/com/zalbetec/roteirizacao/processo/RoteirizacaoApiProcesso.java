/*
 * Sends route-visit records (check-ins, orders, not-positive reasons, reschedules, check-outs) to
 * a remote REST API through Retrofit, and pulls the seller's routes back into local storage.
 * Results reach the caller only as message strings on a RoteirizacaoCallback. Each public method
 * first asks KeycloakTokenParser whether the stored access token has expired. If it has, a
 * Keycloak refresh runs first, the new tokens are written into the shared Configuracao and saved,
 * and then the matching private sender runs. Each sender turns Date fields into UTC strings, posts
 * a JSON body asynchronously, and on a 2xx reply marks the local record as sent through
 * RoteirizacaoProcesso before reporting success.
 */
package com.zalbetec.roteirizacao.processo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.zalbetec.ormob.CollectionResponse;
import com.zalbetec.ormob.ErrorResponse;
import com.zalbetec.ormob.conexao.processo.KeycloakApiClient;
import com.zalbetec.ormob.conexao.processo.KeycloakApiInterface;
import com.zalbetec.ormob.conexao.processo.ORMobApiClient;
import com.zalbetec.ormob.conexao.processo.ORMobApiInterface;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckIn;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckInCompletoRequest;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckInNaoPosRequest;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckInPedidoRequest;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckInReagendamentoRequest;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoCheckInRequest;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoReagendamento;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoReagendamentoRequest;
import com.zalbetec.roteirizacao.modelo.RoteirizacaoResponse;
import com.zalbetec.token.KeycloakTokenParser;
import com.zalbetec.token.KeycloakTokenResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RoteirizacaoApiProcesso {

    /**
     * Shared with the refresh flow, which writes new or cleared tokens into this same instance.
     * Every sender builds its API client from it.
     */
    private final Configuracao configuracao;
    /**
     * Receives every user-facing outcome message. Nothing is returned directly, because all
     * network work finishes later in Retrofit callbacks.
     */
    private final RoteirizacaoCallback roteirizacaoCallback;

    /**
     * Only stores the two collaborators. No request is made until one of the public methods is
     * called.
     */
    public RoteirizacaoApiProcesso(Configuracao configuracao, RoteirizacaoCallback roteirizacaoCallback) {
        this.configuracao = configuracao;
        this.roteirizacaoCallback = roteirizacaoCallback;
    }

    /** Gson whose dates are written in UTC, followed by a literal "Z". */
    private static Gson gsonUTC() {
        // T and Z are quoted literals, so the pattern adds no offset of its own. The setTimeZone
        // call below is what makes the trailing Z true. For example, 10:30:00.000 local time at
        // UTC−03:00 is written with the time part 13:30:00.000Z.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The adapter is registered for Date only. A new formatter and Gson are built on each
        // call, so this SimpleDateFormat is never shared between the senders.
        return new GsonBuilder().registerTypeAdapter(Date.class, (JsonSerializer<Date>) (data, tipo, contexto) -> new JsonPrimitive(formato.format(data))).create();
    }

    private void checkIn(RoteirizacaoCheckIn roteirizacaoCheckIn) {

        // The date is formatted in UTC, as its "Z" says. toJsonTree on a null date gives
        // JsonNull, whose getAsString throws, so the check-in date must be set.
        Gson gson = gsonUTC();
        // Going through toJsonTree and getAsString yields the bare formatted text without the JSON
        // quotes that toJson would add.
        String dataHora = gson.toJsonTree(roteirizacaoCheckIn.getCheckInDataHora()).getAsString();
        String roteirizacaoId = roteirizacaoCheckIn.getRoteirizacaoId();

        // Carries only the check-in part: its id, UTC time and coordinates. Order, not-positive
        // and check-out fields are sent later by the other methods.
        RoteirizacaoCheckInRequest checkInRequest = new RoteirizacaoCheckInRequest(
                roteirizacaoCheckIn.getCheckInId(),
                dataHora,
                roteirizacaoCheckIn.getCheckInLatitude(),
                roteirizacaoCheckIn.getCheckInLongitude()
        );

        // A plain Gson is enough here, because the date is already a string inside the request.
        // MediaType.parse returns null only for a malformed type string; requireNonNull turns that
        // into an immediate exception instead of a bad request.
        RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), new Gson().toJson(checkInRequest));

        // A new client and service proxy are obtained from configuracao on every send rather than
        // kept in a field.
        ORMobApiInterface apiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);
        // The route id goes into the call separately from the JSON body, which holds only the
        // check-in id and its data.
        Call<ResponseBody> call = apiInterface.registerCheckIn(roteirizacaoId, body);

        // enqueue returns at once, so this method finishes before the server answers. Success or
        // failure is known only inside the callback below.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                // isSuccessful is true only for HTTP status codes 200 to 299.
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {

                        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                        // The record is marked as sent only after a 2xx reply with a body. A
                        // status error or a network failure leaves it unmarked.
                        roteirizacaoProcesso.registrarEnviadoEmCheckIn(roteirizacaoCheckIn);

                        roteirizacaoCallback.onSuccessRoteirizacao("CHECKIN registrado com sucesso.");
                    }
                } else {
                    // Any non-2xx status ends here with a fixed message. The error body is not
                    // read.
                    roteirizacaoCallback.onFailureRoteirizacao("ERRO! Não foi possível registrar o CHECKIN.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Retrofit calls onFailure when no HTTP response was obtained, such as on a
                // connection or timeout error, so no status code exists here.
                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique sua internet.");
            }
        });

    }

    /**
     * Sends the order that belongs to an existing check-in. The check-in is addressed by both the
     * route id and the check-in id in the call. registrarPedido only reaches this once the
     * check-in carries a sent timestamp.
     */
    private void pedido(RoteirizacaoCheckIn roteirizacaoCheckIn) {

        String roteirizacaoId = roteirizacaoCheckIn.getRoteirizacaoId();
        String checkInId = roteirizacaoCheckIn.getCheckInId();

        Gson gson = gsonUTC();
        // getPedidoDataHora must be set. A null date becomes JsonNull, and its getAsString throws
        // before any request is built.
        String dataHora = gson.toJsonTree(roteirizacaoCheckIn.getPedidoDataHora()).getAsString();
        RoteirizacaoCheckInPedidoRequest checkInRequest = new RoteirizacaoCheckInPedidoRequest(
                dataHora,
                roteirizacaoCheckIn.getPedidoNumero());

        RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), new Gson().toJson(checkInRequest));

        ORMobApiInterface apiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);
        // Unlike checkIn, the check-in id travels in the call arguments here rather than in the
        // body.
        Call<ResponseBody> call = apiInterface.registerCheckInPedido(roteirizacaoId, checkInId, body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {

                        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                        // Marks the order part of this record as sent. The check-in part was
                        // already marked earlier by checkIn or checkOut.
                        roteirizacaoProcesso.registrarEnviadoEmPedido(roteirizacaoCheckIn);

                        roteirizacaoCallback.onSuccessRoteirizacao("PEDIDO registrado com sucesso.");
                    }
                } else {
                    roteirizacaoCallback.onFailureRoteirizacao("ERRO! Não foi possível registrar o PEDIDO.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique sua internet.");
            }
        });

    }

    /**
     * Reports why a visit did not become positive. The reason's toString and an optional free-text
     * note are sent with the UTC time.
     */
    private void naoPos(RoteirizacaoCheckIn roteirizacaoCheckIn) {

        String roteirizacaoId = roteirizacaoCheckIn.getRoteirizacaoId();
        String checkInId = roteirizacaoCheckIn.getCheckInId();

        Gson gson = gsonUTC();
        // The not-positive date must be non-null for the same JsonNull reason as the other dates.
        // getMotivoNaoPos must also be non-null, because toString is called on it.
        String dataHora = gson.toJsonTree(roteirizacaoCheckIn.getMotivoNaoPosDataHora()).getAsString();
        RoteirizacaoCheckInNaoPosRequest checkInRequest = new RoteirizacaoCheckInNaoPosRequest(
                dataHora,
                roteirizacaoCheckIn.getMotivoNaoPos().toString(),
                roteirizacaoCheckIn.getMotivoNaoPosObs());

        RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), new Gson().toJson(checkInRequest));

        ORMobApiInterface apiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);
        // Uses the same pair of ids as pedido, so the check-in must already exist remotely under
        // this route.
        Call<ResponseBody> call = apiInterface.registerCheckInNaoPos(roteirizacaoId, checkInId, body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {

                        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                        // Marks only the not-positive part of the record as sent.
                        roteirizacaoProcesso.registrarEnviadoEmNosPos(roteirizacaoCheckIn);

                        roteirizacaoCallback.onSuccessRoteirizacao("NAO_POS registrado com sucesso.");
                    }
                } else {
                    roteirizacaoCallback.onFailureRoteirizacao("ERRO! Não foi possível registrar o NAO_POS.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique sua internet.");
            }
        });

    }

    /**
     * Sends a reschedule in one of two shapes, chosen by whether it belongs to a check-in. Both
     * the event time and the target day are formatted as UTC strings.
     */
    private void reagendamento(RoteirizacaoReagendamento reagendamento) {

        Gson gson = gsonUTC();
        String dataHora = gson.toJsonTree(reagendamento.getDataHora()).getAsString();
        // getParaDia is serialized as a full UTC timestamp like the event time. It must be
        // non-null, as must getDataHora.
        String paraDia = gson.toJsonTree(reagendamento.getParaDia()).getAsString();

        RequestBody body;
        String roteirizacaoId;
        String checkInId = null;

        // getRoteirizacaoId, getReagendamentoId and getMotivo must all be non-null, because
        // toString is called on each below.
        roteirizacaoId = reagendamento.getRoteirizacaoId().toString();

        // With a check-in id, the route id and check-in id go in the call path, so the body omits
        // the route id. Without one, the route id is put in the body instead.
        if (reagendamento.getCheckInId() != null) {

            checkInId = reagendamento.getCheckInId().toString();

            RoteirizacaoCheckInReagendamentoRequest checkInReagendamentoRequest = new RoteirizacaoCheckInReagendamentoRequest(
                    reagendamento.getReagendamentoId().toString(),
                    dataHora,
                    reagendamento.getMotivo().toString(),
                    paraDia,
                    reagendamento.getObservacao());

            body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), new Gson().toJson(checkInReagendamentoRequest));

        } else {

            // The route id appears here as a body field, because registerReagendamento receives no
            // path ids.
            RoteirizacaoReagendamentoRequest reagendamentoRequest = new RoteirizacaoReagendamentoRequest(
                    reagendamento.getReagendamentoId().toString(),
                    reagendamento.getRoteirizacaoId().toString(),
                    dataHora,
                    reagendamento.getMotivo().toString(),
                    paraDia,
                    reagendamento.getObservacao());

            body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), new Gson().toJson(reagendamentoRequest));

        }


        ORMobApiInterface apiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);

        Call<ResponseBody> call;
        // checkInId is non-null exactly when the branch above built the check-in form. This choice
        // of endpoint therefore always matches the body that was built.
        if (checkInId == null) {
            call = apiInterface.registerReagendamento(body);
        } else {
            call = apiInterface.registerCheckInReagendamento(roteirizacaoId, checkInId, body);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {

                        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                        // The same marking call is used for both endpoint forms.
                        roteirizacaoProcesso.registrarEnviadoEmReagendamento(reagendamento);

                        roteirizacaoCallback.onSuccessRoteirizacao("REAGENDAMENTO registrado com sucesso.");
                    }
                } else {
                    roteirizacaoCallback.onFailureRoteirizacao("ERRO! Não foi possível registrar o REAGENDAMENTO.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique sua internet.");
            }
        });

    }

    /**
     * Sends the whole visit in one request to the same endpoint as checkIn: check-in data,
     * optional order, optional not-positive reason, and the check-out time and coordinates.
     * registrarCheckOut only reaches this once the check-in was sent.
     */
    private void checkOut(RoteirizacaoCheckIn roteirizacaoCheckIn) {

        Gson gson = gsonUTC();
        String dataHoraCheckIn = gson.toJsonTree(roteirizacaoCheckIn.getCheckInDataHora()).getAsString();

        String pedidoDataHora = null;
        Integer pedidoNumero = null;
        // The order date and number are sent only together. If no order date exists, both stay
        // null even if a number is stored. Gson leaves null fields out of its JSON by default, so
        // those keys are then absent from the body.
        if (roteirizacaoCheckIn.getPedidoDataHora() != null) {
            pedidoDataHora = gson.toJsonTree(roteirizacaoCheckIn.getPedidoDataHora()).getAsString();
            pedidoNumero = roteirizacaoCheckIn.getPedidoNumero();
        }

        String naoPosDataHora = null;
        String naoPosMotivo = null;
        String naoPosObservacao = null;
        // Same pairing for the not-positive reason. A date with a null reason throws at toString.
        if (roteirizacaoCheckIn.getMotivoNaoPosDataHora() != null) {
            naoPosDataHora = gson.toJsonTree(roteirizacaoCheckIn.getMotivoNaoPosDataHora()).getAsString();
            naoPosMotivo = roteirizacaoCheckIn.getMotivoNaoPos().toString();
            // An empty note is treated like a missing one. For example, "" stays null here and the
            // key is left out of the JSON.
            if (roteirizacaoCheckIn.getMotivoNaoPosObs() != null && !roteirizacaoCheckIn.getMotivoNaoPosObs().isEmpty())
                naoPosObservacao = roteirizacaoCheckIn.getMotivoNaoPosObs();
        }

        // The check-out date is required. A null value throws here for the same JsonNull reason.
        String dataHoraCheckOut = gson.toJsonTree(roteirizacaoCheckIn.getCheckOutDataHora()).getAsString();

        String roteirizacaoId = roteirizacaoCheckIn.getRoteirizacaoId();

        RoteirizacaoCheckInCompletoRequest checkInRequest = new RoteirizacaoCheckInCompletoRequest(
                roteirizacaoCheckIn.getCheckInId(),
                dataHoraCheckIn,
                roteirizacaoCheckIn.getCheckInLatitude(),
                roteirizacaoCheckIn.getCheckInLongitude(),
                pedidoDataHora,
                pedidoNumero,
                naoPosDataHora,
                naoPosMotivo,
                naoPosObservacao,
                dataHoraCheckOut,
                roteirizacaoCheckIn.getCheckOutLatitude(),
                roteirizacaoCheckIn.getCheckOutLongitude()
        );

        String json = new Gson().toJson(checkInRequest);
        RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), json);

        ORMobApiInterface apiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);
        // Same endpoint and route id as checkIn. The body differs only by the extra fields set
        // above.
        Call<ResponseBody> call = apiInterface.registerCheckIn(roteirizacaoId, body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {

                        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                        // Marks the check-out as sent. Because the full body was accepted, this
                        // single mark covers the whole visit.
                        roteirizacaoProcesso.registrarEnviadoEmCheckOut(roteirizacaoCheckIn);

                        roteirizacaoCallback.onSuccessRoteirizacao("CHECKOUT registrado com sucesso.");
                    }
                } else {
                    roteirizacaoCallback.onFailureRoteirizacao("ERRO! Não foi possível registrar o CHECKOUT.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique sua internet.");
            }
        });

    }

    /**
     * Downloads the routes of the seller stored in configuracao and hands them to
     * RoteirizacaoProcesso.povoar. The second argument, "cliente", is passed to the API as given.
     */
    private void obter() {

        String vendedorId = configuracao.getVendedorId();

        ORMobApiInterface apiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);
        Call<ResponseBody> call = apiInterface.getRoteirizacoesByVendedorId(vendedorId, "cliente");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {
                        try {
                            String response = responseBody.body().string();
                            // CollectionResponse declares its data as an untyped list, so Gson
                            // fills it with generic maps rather than RoteirizacaoResponse objects.
                            CollectionResponse collectionResponse = new Gson().fromJson(response, CollectionResponse.class);

                            // An empty list is reported as a failure, and povoar is not called, so
                            // the local routes are left untouched. A null data list throws and
                            // falls into the catch below.
                            if (collectionResponse.getData().isEmpty()) {
                                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Roteirizacao do vendedor não encontrado.");
                                return;
                            }

                            List<RoteirizacaoResponse> listaRoteirizacao = new ArrayList<>();
                            List<?> data = collectionResponse.getData();
                            for (Object object : data) {
                                // Each generic element is written back to JSON and read again as a
                                // RoteirizacaoResponse. This converts it to the typed model one
                                // item at a time.
                                RoteirizacaoResponse roteirizacaoResponse = new Gson().fromJson(new Gson().toJson(object), RoteirizacaoResponse.class);
                                listaRoteirizacao.add(roteirizacaoResponse);
                            }

                            RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                            // povoar returns an error text. An empty string is the only value
                            // treated as success; any other text is passed on as the failure
                            // message.
                            String lstErro = roteirizacaoProcesso.povoar(listaRoteirizacao);
                            if (!lstErro.equals("")) {
                                roteirizacaoCallback.onFailureRoteirizacao(lstErro);
                                return;
                            }

                            roteirizacaoCallback.onSuccessRoteirizacao("Roteirização atualizada com sucesso.");


                        } catch (Exception e) {
                            // Any exception here lands in this catch, whether from reading the
                            // body, parsing JSON or povoar itself. All of them are reported with
                            // the same credentials message.
                            roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique seu usuário e senha.");
                        }
                    }
                } else {
                    // Non-2xx status codes on this fetch are reported as a credentials problem.
                    roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique se o usuário e senha estão corretos.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique sua internet.");
            }
        });
    }

    /**
     * Builds the same full-visit body as checkOut, but reports to the per-call ApiCallback so the
     * one-by-one sender can continue or stop. An error reply whose detail contains "[ROT1000]" is
     * treated exactly like success.
     */
    private void checkInCompleto(RoteirizacaoCheckIn roteirizacaoCheckIn, ApiCallback<Void> callback) {

        Gson gson = gsonUTC();
        String dataHoraCheckIn = gson.toJsonTree(roteirizacaoCheckIn.getCheckInDataHora()).getAsString();

        String pedidoDataHora = null;
        Integer pedidoNumero = null;
        if (roteirizacaoCheckIn.getPedidoDataHora() != null) {
            pedidoDataHora = gson.toJsonTree(roteirizacaoCheckIn.getPedidoDataHora()).getAsString();
            pedidoNumero = roteirizacaoCheckIn.getPedidoNumero();
        }

        String naoPosDataHora = null;
        String naoPosMotivo = null;
        String naoPosObservacao = null;
        if (roteirizacaoCheckIn.getMotivoNaoPosDataHora() != null) {
            naoPosDataHora = gson.toJsonTree(roteirizacaoCheckIn.getMotivoNaoPosDataHora()).getAsString();
            naoPosMotivo = roteirizacaoCheckIn.getMotivoNaoPos().toString();
            if (roteirizacaoCheckIn.getMotivoNaoPosObs() != null && !roteirizacaoCheckIn.getMotivoNaoPosObs().isEmpty())
                naoPosObservacao = roteirizacaoCheckIn.getMotivoNaoPosObs();
        }

        String dataHoraCheckOut = gson.toJsonTree(roteirizacaoCheckIn.getCheckOutDataHora()).getAsString();

        String roteirizacaoId = roteirizacaoCheckIn.getRoteirizacaoId();

        RoteirizacaoCheckInCompletoRequest checkInRequest = new RoteirizacaoCheckInCompletoRequest(
                roteirizacaoCheckIn.getCheckInId(),
                dataHoraCheckIn,
                roteirizacaoCheckIn.getCheckInLatitude(),
                roteirizacaoCheckIn.getCheckInLongitude(),
                pedidoDataHora,
                pedidoNumero,
                naoPosDataHora,
                naoPosMotivo,
                naoPosObservacao,
                dataHoraCheckOut,
                roteirizacaoCheckIn.getCheckOutLatitude(),
                roteirizacaoCheckIn.getCheckOutLongitude()
        );

        String json = new Gson().toJson(checkInRequest);
        RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json; charset=utf-8")), json);

        ORMobApiInterface apiInterface = ORMobApiClient.getAuthClientByDomainId(configuracao).create(ORMobApiInterface.class);
        Call<ResponseBody> call = apiInterface.registerCheckIn(roteirizacaoId, body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    // Marking the record here also removes it from later
                    // obterCheckInCheckOutNaoEnviados lists, as long as that method selects
                    // records by this mark.
                    if (responseBody.body() != null) {

                        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                        roteirizacaoProcesso.registrarEnviadoEmCheckOut(roteirizacaoCheckIn);

                        callback.onSuccess();
                    }
                } else if (responseBody.errorBody() != null) {
                    try {
                        String response = responseBody.errorBody().string();
                        ErrorResponse errorResponse = new Gson().fromJson(response, ErrorResponse.class);
                        // The match is a plain substring test on detail. A detail like "x
                        // [ROT1000] y" counts, and any other detail fails the item.
                        if (errorResponse.getError().detail.contains("[ROT1000]")) {

                            RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
                            // Marked the same way as on a 2xx reply, so the record is not picked
                            // up again.
                            roteirizacaoProcesso.registrarEnviadoEmCheckOut(roteirizacaoCheckIn);

                            callback.onSuccess();
                        } else {
                            callback.onFailure("ERRO! Não foi possível registrar o CHECKIN.");
                        }
                    } catch (IOException | RuntimeException e) {
                        callback.onFailure("ERRO! Não foi possível registrar o CHECKIN.");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is sent straight to roteirizacaoCallback, not to the per-call
                // callback. The sequence therefore stops at this item and the later items are not
                // tried.
                roteirizacaoCallback.onFailureRoteirizacao("ERROR! Verifique sua internet.");
            }
        });
    }

    /**
     * Sends the list strictly in order, with at most one request in flight. Each next call starts
     * from the previous item's onSuccess, which runs in a later Retrofit callback. The method
     * returns before any result. Example with three items: indexes 0, 1 and 2 are sent, then index
     * 3 reaches this check and one success message is sent. If index 1 fails, item 0 stays marked
     * and item 2 is never sent.
     */
    private void enviarCheckInCheckOutNaoEnviadosUmPorUm(List<RoteirizacaoCheckIn> lstCheckInNaoEnviado, int index) {

        // Reached only after every earlier item succeeded, or with index 0 on a list the caller
        // knows is non-empty.
        if (index >= lstCheckInNaoEnviado.size()) {
            roteirizacaoCallback.onSuccessRoteirizacao("CHECKIN completo registrado com sucesso.");
            return; // All check-ins processed successfully
        }

        RoteirizacaoCheckIn roteirizacaoCheckIn = lstCheckInNaoEnviado.get(index);

        checkInCompleto(roteirizacaoCheckIn, new ApiCallback<Void>() {
            @Override
            public void onSuccess() {
                // Process the next check-in
                enviarCheckInCheckOutNaoEnviadosUmPorUm(lstCheckInNaoEnviado, index + 1);
            }

            @Override
            public void onFailure(String errorMessage) {
                // Stop processing on failure
                roteirizacaoCallback.onFailureRoteirizacao(errorMessage);
            }
        });
    }

    private void enviarCheckInCheckOutNaoEnviados() {

        RoteirizacaoProcesso roteirizacaoProcesso = new RoteirizacaoProcesso();
        // Reads the locally stored visits that RoteirizacaoProcesso reports as not yet sent.
        List<RoteirizacaoCheckIn> lstCheckInNaoEnviado = roteirizacaoProcesso.obterCheckInCheckOutNaoEnviados();

        // With nothing to send, the method returns without any callback message at all.
        if (lstCheckInNaoEnviado.isEmpty()) {
            return;
        }

        // Starts the chain at the first item. The chain itself reports the final outcome.
        enviarCheckInCheckOutNaoEnviadosUmPorUm(lstCheckInNaoEnviado, 0);

    }

    /**
     * Exchanges the stored refresh token for new tokens, then re-runs the operation named by
     * callback with roteirizacaoCheckIn. That argument is null for "obter" and
     * "enviarCheckInCheckOutNaoEnviados". On an error status, both tokens are cleared and saved
     * and the user is asked to log in again. On a network failure the tokens are kept.
     */
    private void refreshToken(String callback, RoteirizacaoCheckIn roteirizacaoCheckIn) {

        String keyCloakAPI = configuracao.getKeyCloakAPI();
        String refreshToken = configuracao.getRefreshToken();

        // Uses the standard OAuth2 refresh_token grant, with client credentials and the stored
        // refresh token, against the Keycloak base URL from configuracao.
        Call<ResponseBody> call = KeycloakApiClient.getClient(keyCloakAPI).create(KeycloakApiInterface.class).getAccessTokenByRefresh(
                "refresh_token",
                "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                refreshToken);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {
                        try {
                            String response = responseBody.body().string();
                            KeycloakTokenResponse token = new Gson().fromJson(response, KeycloakTokenResponse.class);

                            // Both tokens are replaced, because Keycloak may issue a new refresh
                            // token with each refresh.
                            configuracao.setAccessToken(token.getAccess_token());
                            configuracao.setRefreshToken(token.getRefresh_token());

                            // The tokens are saved before the operation is re-run, so both the
                            // retried call and later runs start from the new tokens.
                            XML.toFile(configuracao);


                            // The string must match one of these labels exactly. Any other label
                            // refreshes and saves the tokens, then does nothing else and sends no
                            // message.
                            switch (callback) {
                                case "obter":
                                    obter();
                                    break;
                                case "registrarCheckIn":
                                    checkIn(roteirizacaoCheckIn);
                                    break;
                                case "registrarPedido":
                                    pedido(roteirizacaoCheckIn);
                                    break;
                                case "registrarNaoPos":
                                    naoPos(roteirizacaoCheckIn);
                                    break;
                                case "registrarCheckOut":
                                    checkOut(roteirizacaoCheckIn);
                                    break;
                                case "enviarCheckInCheckOutNaoEnviados":
                                    enviarCheckInCheckOutNaoEnviados();
                                    break;
                            }

                        } catch (Exception e) {
                            configuracao.setAccessToken("");
                            configuracao.setRefreshToken("");
                            XML.toFile(configuracao);
                            roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique seu usuário e senha.");
                        }
                    }
                } else {
                    // An error status from Keycloak, such as an expired or revoked refresh token,
                    // clears and saves both tokens. Every later call must then start from a new
                    // login.
                    configuracao.setAccessToken("");
                    configuracao.setRefreshToken("");
                    XML.toFile(configuracao);
                    // This line goes only to standard output; the user sees the login message on
                    // the next line.
                    System.out.println("ERRO! Verifique se o usuário e senha estão corretos.");
                    roteirizacaoCallback.onFailureRoteirizacao("ERRO! Faça LOGIN novamente.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique sua internet.");
            }
        });

    }

    /**
     * Same refresh as the overload above, for a reagendamento. A reagendamento is not a
     * RoteirizacaoCheckIn, so it cannot go through the string switch. Failures here are
     * printed and also reported to roteirizacaoCallback.
     */
    private void refreshToken(RoteirizacaoReagendamento reagendamento) {

        String keyCloakAPI = configuracao.getKeyCloakAPI();
        String refreshToken = configuracao.getRefreshToken();

        Call<ResponseBody> call = KeycloakApiClient.getClient(keyCloakAPI).create(KeycloakApiInterface.class).getAccessTokenByRefresh(
                "refresh_token",
                "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                refreshToken);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> responseBody) {
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {
                        try {
                            String response = responseBody.body().string();
                            KeycloakTokenResponse token = new Gson().fromJson(response, KeycloakTokenResponse.class);

                            configuracao.setAccessToken(token.getAccess_token());
                            configuracao.setRefreshToken(token.getRefresh_token());

                            XML.toFile(configuracao);

                            // As in the other overload, an exception thrown while building the
                            // reschedule request falls into this catch and clears the tokens.
                            reagendamento(reagendamento);

                        } catch (Exception e) {
                            configuracao.setAccessToken("");
                            configuracao.setRefreshToken("");
                            XML.toFile(configuracao);
                            System.out.println("ERRO! Verifique seu usuário e senha.");
                            roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique seu usuário e senha.");
                        }
                    }
                } else {
                    // Same token reset as the other overload.
                    configuracao.setAccessToken("");
                    configuracao.setRefreshToken("");
                    XML.toFile(configuracao);
                    System.out.println("ERRO! Verifique se o usuário e senha estão corretos.");
                    roteirizacaoCallback.onFailureRoteirizacao("ERRO! Faça LOGIN novamente.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("ERRO! Verifique sua internet.");
                roteirizacaoCallback.onFailureRoteirizacao("ERRO! Verifique sua internet.");
            }
        });

    }

    /**
     * Public entry point for downloading routes. When the parser reports the token expired, only
     * the refresh runs now, and obter follows from its callback.
     */
    public void obterRoteirizacao() {
        String accessToken = configuracao.getAccessToken();
        KeycloakTokenParser keycloakTokenParser = new KeycloakTokenParser(accessToken);
        if (keycloakTokenParser.isExpired()) {
            // null because obter needs no record.
            refreshToken("obter", null);
            return;
        }

        obter();
    }

    public void registrarCheckIn(RoteirizacaoCheckIn roteirizacaoCheckIn) {
        String accessToken = configuracao.getAccessToken();
        KeycloakTokenParser keycloakTokenParser = new KeycloakTokenParser(accessToken);
        if (keycloakTokenParser.isExpired()) {
            // The record is held by the refresh callback and passed to checkIn once the new tokens
            // are saved.
            refreshToken("registrarCheckIn", roteirizacaoCheckIn);
            return;
        }

        checkIn(roteirizacaoCheckIn);
    }

    public void registrarPedido(RoteirizacaoCheckIn roteirizacaoCheckIn) {

        // Returns silently, with no callback message, until the check-in carries a sent timestamp.
        // The order is addressed under that check-in's id.
        if (roteirizacaoCheckIn.getCheckInEnviadoEm() == null)
            return;

        String accessToken = configuracao.getAccessToken();
        KeycloakTokenParser keycloakTokenParser = new KeycloakTokenParser(accessToken);
        if (keycloakTokenParser.isExpired()) {
            refreshToken("registrarPedido", roteirizacaoCheckIn);
            return;
        }

        pedido(roteirizacaoCheckIn);
    }

    public void registrarNaoPos(RoteirizacaoCheckIn roteirizacaoCheckIn) {

        // Same gate as registrarPedido: a not-positive reason is sent only for a check-in already
        // marked as sent.
        if (roteirizacaoCheckIn.getCheckInEnviadoEm() == null)
            return;

        String accessToken = configuracao.getAccessToken();
        KeycloakTokenParser keycloakTokenParser = new KeycloakTokenParser(accessToken);
        if (keycloakTokenParser.isExpired()) {
            refreshToken("registrarNaoPos", roteirizacaoCheckIn);
            return;
        }

        naoPos(roteirizacaoCheckIn);
    }

    /**
     * Has no sent-check gate and uses the refresh overload that takes a reagendamento, so it can
     * be sent without a check-in.
     */
    public void registrarReagendamento(RoteirizacaoReagendamento reagendamento) {
        String accessToken = configuracao.getAccessToken();
        KeycloakTokenParser keycloakTokenParser = new KeycloakTokenParser(accessToken);
        if (keycloakTokenParser.isExpired()) {
            refreshToken(reagendamento);
            return;
        }

        reagendamento(reagendamento);
    }

    public void registrarCheckOut(RoteirizacaoCheckIn roteirizacaoCheckIn) {

        // The check-out waits for the check-in to be marked as sent, even though checkOut resends
        // the check-in fields as well.
        if (roteirizacaoCheckIn.getCheckInEnviadoEm() == null)
            return;

        String accessToken = configuracao.getAccessToken();
        KeycloakTokenParser keycloakTokenParser = new KeycloakTokenParser(accessToken);
        if (keycloakTokenParser.isExpired()) {
            refreshToken("registrarCheckOut", roteirizacaoCheckIn);
            return;
        }

        checkOut(roteirizacaoCheckIn);
    }

    /**
     * Sends all stored, unsent full visits. The chain reports a single success at the end, or the
     * first failure.
     */
    public void enviarDados() {
        String accessToken = configuracao.getAccessToken();
        KeycloakTokenParser keycloakTokenParser = new KeycloakTokenParser(accessToken);
        if (keycloakTokenParser.isExpired()) {
            // null because the batch reads its own list from RoteirizacaoProcesso.
            refreshToken("enviarCheckInCheckOutNaoEnviados", null);
            return;
        }

        enviarCheckInCheckOutNaoEnviados();
    }

    // Define a simple callback interface
    private interface ApiCallback<T> {
        /**
         * Called when an item is accepted, or treated as accepted through "[ROT1000]", and the
         * sequence should move to the next index. The type parameter is used by neither method.
         */
        void onSuccess();

        /**
         * Receives the message that ends the sequence. The chain passes it unchanged to
         * roteirizacaoCallback.
         */
        void onFailure(String errorMessage);
    }

}
