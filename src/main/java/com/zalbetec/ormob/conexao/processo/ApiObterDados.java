/*
 * Downloads a seller's reference data from one of two configured servers into the local stores,
 * and uploads pending lot XML to them. Every request wraps short tags in a <pda> envelope after
 * ApiCommon.getVendedorTag() and posts it through ApiInterface.getXML. Every reply body is Base64
 * text of AES-encrypted bytes; these decrypt to a 4-byte big-endian length followed by deflate
 * data, which inflates to the XML handed to the updater classes. Each public entry point first
 * calls selecionarMelhorHost, because that call sets hostSelecionado, which every request method
 * reads. Error strings flow back up the call chain, where "" means success and any other text
 * stops the remaining steps.
 */
package com.zalbetec.ormob.conexao.processo;

import android.util.Base64;
import android.util.Log;

import com.zalbetec.cliente.processo.ClienteAtualizarDados;
import com.zalbetec.combo.processo.ComboProcesso;
import com.zalbetec.condicaoPagamento.processo.CondicaoPagamentoAtualizarDados;
import com.zalbetec.contaReceber.processo.ContaReceberAtualizarDados;
import com.zalbetec.fabricantePrePedido.processo.FabricantePrePedidoAtualizarDados;
import com.zalbetec.grupo.processo.GrupoAtualizarDados;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.configuracao.persistencia.ConfiguracaoSQLite;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.processo.PedidoEmpresaProcesso;
import com.zalbetec.produto.processo.ProdutoAtualizarDados;
import com.zalbetec.rebaixa.processo.RebaixaProcesso;
import com.zalbetec.subgrupo.processo.SubgrupoAtualizarDados;
import com.zalbetec.tabelaPreco.processo.TabelaPrecoClienteProcesso;
import com.zalbetec.tabelaPreco.processo.TabelaPrecoProcesso;
import com.zalbetec.vendedor.processo.VendedorAtualizarDados;
import com.zalbetec.vendedor.processo.VendedorBloqFabrCidAtualizarDados;
import com.zalbetec.vendedor.processo.VendedorMarcadorProcesso;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the loaded configuration and the chosen host for one sync session. Each request method
 * builds its own client and call, so the only state shared between them is hostSelecionado and
 * configuracao.
 */
public class ApiObterDados {

    /**
     * Filled from the configuration file in the constructor. It supplies host1 and host2 for host
     * selection and is passed to every ProdutoAtualizarDados this class creates.
     */
    private final Configuracao configuracao = new Configuracao();
    /**
     * Stays null until selecionarMelhorHost picks a host. When neither host answers, it keeps
     * whatever value an earlier selection on this instance left in it. All obter*Sync methods and
     * enviarDados build their client from it.
     */
    private String hostSelecionado;

    //MÉTODO DE ENCRIPTAÇÃO
    private static final String METODO_ENCRIPTACAO = "AES";

    /**
     * Loads the configuration once per instance, so the hosts are read here and not again on each
     * sync.
     */
    public ApiObterDados(){
        XML.fromFile(configuracao);
    }

    /**
     * Undoes the server's packing: bytes 0 to 3 hold the uncompressed length as a big-endian int,
     * and the remaining bytes are a deflate stream. The output array is sized from that header and
     * filled by a single inflate call. If the stream yields fewer bytes than the header states,
     * the rest of the array stays zero. An input shorter than four bytes throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    private byte[] descompactar(byte[] input) throws IOException {

        try {
            // Each byte is masked with 0xFF so a negative Java byte counts as 0 to 255 before
            // shifting. Example: header bytes 00 00 01 2C give 0 + 0 + (1 << 8) + 44 = 300, so a
            // 300-byte buffer is allocated.
            int uncompressedSize =  ((input[0] & 0xFF) << 24) + ((input[1] & 0xFF) << 16) + ((input[2] & 0xFF) << 8) + (input[3] & 0xFF);

            Inflater inflater = new Inflater();
            // Offset 4 skips the length header so that only the deflate data reaches the Inflater.
            inflater.setInput(input, 4, input.length - 4);
            inflater.finished();

            // The buffer length comes only from the header. inflate writes at most this many
            // bytes, so any output beyond the stated size is not returned.
            byte[] out = new byte[uncompressedSize];
            inflater.inflate(out);
            // Frees the Inflater's native memory. This runs only on the success path, because a
            // DataFormatException from inflate jumps straight to the catch block.
            inflater.end();

            return out;

        } catch (DataFormatException dfe) {
            // SE A GERAÇÃO DE ERRO ACONTECE É PORQUE A STRING NÃO ESTAVA BEM FORMADA
            throw new IOException("Input Stream is corrupt: " + dfe);
        }
    }

    /**
     * Decodes the Base64 text and decrypts it with the shared key Sincronizar.CHAVE.
     * Cipher.getInstance("AES") takes the provider's default mode and padding, so the server must
     * encrypt with the same defaults. Any failure along the way becomes an EncryptorException
     * carrying the original message: bad Base64, an invalid key length, or bad padding.
     */
    private static byte[] decriptar(String encriptado) throws EncryptorException {

        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(Sincronizar.CHAVE, METODO_ENCRIPTACAO);
            // Base64.DEFAULT accepts the line breaks that standard Base64 output may contain.
            byte[] arquivoEncriptado = Base64.decode(encriptado, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(METODO_ENCRIPTACAO);
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);

            // doFinal returns the whole plaintext at once. This is the length-prefixed compressed
            // block that descompactar expects.
            return cipher.doFinal(arquivoEncriptado);

        } catch (Exception excecao) {
            throw new EncryptorException("Erro ao descriptografar informações: " + excecao.getMessage());
        }
    }

    /**
     * Turns a successful reply body into XML text: decrypt, then inflate, then decode the bytes as
     * a String in the platform default charset. The checked exceptions are wrapped in
     * RuntimeException so the callers' RuntimeException branch handles them. The message that
     * branch reads is the cause's toString, so it carries both the exception class and the
     * original text.
     */
    private StringBuilder extractedResponse(Response<String> lobjMensagem) throws RuntimeException {
        StringBuilder lstRetorno;

        try {
            // body() is the raw Base64 string as the Retrofit converter delivered it. Only
            // successful responses reach this method, because each caller checks isSuccessful
            // first.
            byte[] lbyCompactado = decriptar(lobjMensagem.body());
            lstRetorno = new StringBuilder( new String( this.descompactar(lbyCompactado)) );
        } catch (EncryptorException | IOException excecao) {
            throw new RuntimeException(excecao);
        }

        return lstRetorno;
    }

    /**
     * Measures a host's round-trip time in milliseconds with a lightweight <upd/> request. It
     * returns -1 for a null or empty host, for any non-2xx status, and for any exception, which is
     * logged as a warning. Only the HTTP status is checked; the body is never decrypted, so a host
     * that answers with an unreadable payload still counts as available.
     */
    private long testarHost(String host) {
            if (host == null || host.isEmpty()) {
                return -1;
            }

            // Uses the same <upd/> envelope as obterVendedorSync, so the probe sends a request the
            // server already handles.
            String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<upd/></pda>";

            try {
                // The timing includes building the client and the full blocking execute. For
                // example, a start at 1000 and an end at 1120 returns 120.
                long inicio = System.currentTimeMillis();

                ApiInterface apiInterface = KeycloakApiClient.getClient(host).create(ApiInterface.class);
                Call<String> call = apiInterface.getXML(lstXML);
                Response<String> lobjResposta = call.execute();

                long tempo = System.currentTimeMillis() - inicio;

                // Any 2xx status counts as reachable, whatever the body holds.
                if (lobjResposta.isSuccessful()) {
                    return tempo;
                }

                return -1;

            } catch (Exception excecao) {
                Log.w("ApiObterDados", "Erro ao testar host " + host + ": " + excecao.getMessage());
                return -1;
            }
    }

    /**
     * Probes host1 and then host2 one after the other, so the wait is the sum of both requests. It
     * returns null when both fail. Otherwise it stores the winner in hostSelecionado and returns
     * "", and callers reuse that "" as their starting error value. A host that answers beats one
     * that failed. Between two answering hosts the lower time wins, and a tie goes to host2
     * because the check is strictly less-than. Example: 120 ms against 80 ms selects host2.
     */
    private String selecionarMelhorHost() {
            String host1 = configuracao.getHost1();
            String host2 = configuracao.getHost2();

            System.out.println("TESTANDO CONECTIVIDADE DOS HOSTS...");

            long tempoHost1 = testarHost(host1);
            long tempoHost2 = testarHost(host2);

            // Se ambos falharem
            if (tempoHost1 == -1 && tempoHost2 == -1) {
                System.out.println("❌ NENHUM HOST RESPONDENDO");
                return null;
            }

            // Seleciona o host mais rápido
            if (tempoHost1 == -1) {
                System.out.println("⚠️ Host1 não respondeu, usando Host2: " + host2);
                hostSelecionado = host2;
            } else if (tempoHost2 == -1) {
                System.out.println("⚠️ Host2 não respondeu, usando Host1: " + host1);
                hostSelecionado = host1;
            } else if (tempoHost1 < tempoHost2) {
                System.out.println("✓ Host1 selecionado (" + tempoHost1 + "ms) - Host2: " + tempoHost2 + "ms");
                hostSelecionado = host1;
            } else {
                System.out.println("✓ Host2 selecionado (" + tempoHost2 + "ms) - Host1: " + tempoHost1 + "ms");
                hostSelecionado = host2;
            }

            // An empty string rather than the host name is returned, because callers only test for
            // null and then read hostSelecionado.
            return "";
    }

    /**
     * Fetches the client list (<cli/>) and hands the decoded XML to ClienteAtualizarDados. This is
     * the template for every obter* method below: build the envelope, execute synchronously on
     * hostSelecionado, decode with extractedResponse, and check Biblioteca.obterErro. Only when
     * that check gives "" does the method call the updater, whose returned string becomes the
     * result. A non-2xx reply returns the response's own toString text. Network failures return a
     * tagged message with the elapsed time.
     */
    private String obterClienteSync(){
        // The start time is used only to report how long the call ran before a network exception,
        // through Biblioteca.difData.
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<cli/></pda>";
        String lstErro;

        // A fresh client and service proxy are created for each request from the current
        // hostSelecionado. If that field is still null here, the outcome depends on
        // KeycloakApiClient.
        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            // execute() blocks the calling thread until the reply arrives or the client's timeout
            // fires.
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                // The decoded XML is checked for a server-reported error first. The updater runs
                // only when that check yields "", so a server error is never parsed as data.
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    ClienteAtualizarDados clienteAtualizarDados = new ClienteAtualizarDados();
                    lstErro = clienteAtualizarDados.atualizar(lstRetorno);
                }
            } else {
                // For a non-2xx reply the body is never decrypted; the response description, such
                // as its status line, becomes the error.
                lstErro = lobjResposta.toString();
            }

        }
        catch (RuntimeException excecao) {
            // Catches decode failures wrapped by extractedResponse, and any runtime exception
            // thrown by the updater.
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido CLIENTE[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada CLIENTE[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede CLIENTE[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Requests client markers and marker products (<clm/><cmx/>) in one round trip. It runs
     * atualizarClienteMarcador and then atualizarClienteMarcadorProduto on the same XML, and the
     * second runs only if the first returned "".
     */
    private String obterClienteMarcadorProdutoSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<clm/><cmx/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    ClienteAtualizarDados clienteAtualizarDados = new ClienteAtualizarDados();
                    // Both updaters use one ClienteAtualizarDados instance and read the same
                    // decoded reply.
                    lstErro = clienteAtualizarDados.atualizarClienteMarcador(lstRetorno);

                    if (lstErro.equals("")) {
                        lstErro = clienteAtualizarDados.atualizarClienteMarcadorProduto(lstRetorno);
                    }
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido ao aguardar MARCADOR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada MARCADOR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede MARCADOR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        return lstErro;
    }

    /**
     * Fetches accounts receivable (<ctr/>) and applies them through ContaReceberAtualizarDados,
     * following the template in obterClienteSync.
     */
    private String obterContaReceberSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<ctr/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    ContaReceberAtualizarDados contaReceberAtualizarDados = new ContaReceberAtualizarDados();
                    lstErro = contaReceberAtualizarDados.atualizar(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido CTAREC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada CTAREC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede CTAREC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Requests <grp/><sbg/><fpp/> together and passes the one decoded reply, in order, to the
     * group, subgroup, payment-condition and pre-order-manufacturer updaters.
     */
    private String obterGrupoSubgrupoCondPagtoFabricantePrePedidoSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<grp/><sbg/><fpp/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    GrupoAtualizarDados grupoAtualizarDados = new GrupoAtualizarDados();
                    lstErro = grupoAtualizarDados.atualizar(lstRetorno);
                }
                // Each step is guarded by lstErro being "". The first updater that returns text
                // skips all later ones, and that text is returned.
                if (lstErro.equals("")) {
                    SubgrupoAtualizarDados subgrupoAtualizarDados = new SubgrupoAtualizarDados();
                    lstErro = subgrupoAtualizarDados.atualizar(lstRetorno);
                }
                if (lstErro.equals("")) {
                    // This updater receives the reply of a request that did not include <cpg/>.
                    // What it finds there depends on the XML the server returns for these tags.
                    CondicaoPagamentoAtualizarDados condicaoPagamentoAtualizarDados = new CondicaoPagamentoAtualizarDados();
                    lstErro = condicaoPagamentoAtualizarDados.atualizar(lstRetorno);
                }
                if (lstErro.equals("")) {
                    FabricantePrePedidoAtualizarDados fabricantePrePedidoAtualizarDados = new FabricantePrePedidoAtualizarDados();
                    lstErro = fabricantePrePedidoAtualizarDados.atualizar(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido GRP_SUBGRP[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada GRP_SUBGRP[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede GRP_SUBGRP[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Requests payment conditions and client payment conditions (<cpg/><cpc/>). It then runs
     * atualizar and, only if that returned "", atualizarCondPagtoCliente on the same reply.
     */
    private String obterCondicaoPagamentoSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<cpg/><cpc/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    CondicaoPagamentoAtualizarDados condicaoPagamentoAtualizarDados = new CondicaoPagamentoAtualizarDados();
                    lstErro = condicaoPagamentoAtualizarDados.atualizar(lstRetorno);
                }

                if (lstErro.equals("")) {
                    // A second CondicaoPagamentoAtualizarDados is created for this step; the one
                    // above is not reused.
                    CondicaoPagamentoAtualizarDados condicaoPagamentoAtualizarDados = new CondicaoPagamentoAtualizarDados();
                    lstErro = condicaoPagamentoAtualizarDados.atualizarCondPagtoCliente(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido CONDPGTO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada CONDPGTO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede CONDPGTO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Fetches products (<prd/>). ProdutoAtualizarDados is built with the loaded configuracao; the
     * other product steps and obterInfoPedido use this method as well.
     */
    private String obterProdutoSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<prd/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
                    lstErro = produtoAtualizarDados.atualizar(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido PRODUTO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada PRODUTO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede PRODUTO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Fetches product prices (<prp/>) and applies them with atualizarPrecoProduto. In obterDados
     * it runs after obterProdutoSync.
     */
    private String obterProdutoPrecoSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<prp/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
                    lstErro = produtoAtualizarDados.atualizarPrecoProduto(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido PRDPRC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada PRDPRC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede PRDPRC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Fetches product images (<pdi/>) and stores them through atualizarProdutoImagem, following
     * the same single-request template.
     */
    private String obterProdutoImagemSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<pdi/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
                    lstErro = produtoAtualizarDados.atualizarProdutoImagem(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido PRDIMG[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada PRDIMG[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede PRDIMG[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Fetches product-to-group links (<prg/>) and applies them with atualizarProdutoGrupo.
     */
    private String obterProdutoGrupo(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<prg/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    ProdutoAtualizarDados produtoAtualizarDados = new ProdutoAtualizarDados(configuracao);
                    lstErro = produtoAtualizarDados.atualizarProdutoGrupo(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido PRDGRP[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada PRDGRP[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede PRDGRP[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Fetches orders (<ped/>) through PedidoEmpresaProcesso.atualizar. Both obterDados and
     * obterInfoPedido run it before obterPedidoItemSync.
     */
    private String obterPedidoSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<ped/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    PedidoEmpresaProcesso pedidoEmpresaProcesso = new PedidoEmpresaProcesso();
                    lstErro = pedidoEmpresaProcesso.atualizar(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido PEDIDO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada PEDIDO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede PEDIDO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Fetches order items (<itp/>) through PedidoEmpresaProcesso.atualizarItem. In both callers it
     * runs right after the order header step.
     */
    private String obterPedidoItemSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<itp/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    PedidoEmpresaProcesso pedidoEmpresaProcesso = new PedidoEmpresaProcesso();
                    lstErro = pedidoEmpresaProcesso.atualizarItem(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido PEDITEM[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada PEDITEM[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede PEDITEM[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Requests combos, combo groups and combo products (<cmb/><cbg/><cbp/>) in one round trip. One
     * ComboProcesso instance applies them in that order, and each later call runs only while the
     * error string is "".
     */
    private String obterComboSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<cmb/><cbg/><cbp/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    ComboProcesso comboProcesso = new ComboProcesso();
                    lstErro = comboProcesso.atualizar(lstRetorno);

                    if (lstErro.equals("")) {
                        lstErro = comboProcesso.atualizarComboGrupoProduto(lstRetorno);
                    }

                    if (lstErro.equals("")) {
                        lstErro = comboProcesso.atualizarComboProduto(lstRetorno);
                    }
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido COMBO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada COMBO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede COMBO[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Requests price tables, client price tables and seller markers (<tab/><tpc/><vdm/>).
     * TabelaPrecoProcesso runs first, then TabelaPrecoClienteProcesso, then
     * VendedorMarcadorProcesso.povoar, and each step runs only if all before it returned "".
     */
    private String obterTabelaPrecoVendedorMarcadorSync(){
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<tab/><tpc/><vdm/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);

                if (lstErro.equals("")) {
                    TabelaPrecoProcesso tabelaPrecoProcesso = new TabelaPrecoProcesso();
                    lstErro = tabelaPrecoProcesso.atualizar(lstRetorno);

                    if (lstErro.equals("")){
                        TabelaPrecoClienteProcesso tabelaPrecoClienteProcesso = new TabelaPrecoClienteProcesso();
                        lstErro = tabelaPrecoClienteProcesso.atualizar(lstRetorno);
                    }

                    if (lstErro.equals("")) {
                        VendedorMarcadorProcesso vendedorMarcadorProcesso = new VendedorMarcadorProcesso();
                        lstErro = vendedorMarcadorProcesso.povoar(lstRetorno);
                    }
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido TABPRECCLI_VENDMARC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada TABPRECCLI_VENDMARC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede TABPRECCLI_VENDMARC[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Fetches the seller's manufacturer/city blocks (<blq/>) and applies them with
     * VendedorBloqFabrCidAtualizarDados.
     */
    private String obterVendedorFabricanteSync() {
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<blq/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);
                if (lstErro.equals("")) {
                    VendedorBloqFabrCidAtualizarDados vendedorBloqFabrCidAtualizarDados = new VendedorBloqFabrCidAtualizarDados();
                    lstErro = vendedorBloqFabrCidAtualizarDados.atualizar(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }

        } catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido VENDFABR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada VENDFABR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede VENDFABR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Fetches markdowns (<reb/>) and applies them with RebaixaProcesso.atualizar.
     */
    private String obterRebaixaSync() {
        Date ldtIni = new Date();
        String lstXML = "<pda>" + ApiCommon.getVendedorTag() + "<reb/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);
                if (lstErro.equals("")) {
                    RebaixaProcesso rebaixaProcesso = new RebaixaProcesso();
                    lstErro = rebaixaProcesso.atualizar(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }

        } catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido REBAIXA[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada REBAIXA[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede REBAIXA[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Sends the same <upd/> envelope as the host probe and passes the reply to
     * VendedorAtualizarDados.
     */
    private String obterVendedorSync(){
        Date ldtIni = new Date();
        String lstXML ="<pda>" + ApiCommon.getVendedorTag() + "<upd/></pda>";
        String lstErro;

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        Call<String> call = apiInterface.getXML(lstXML);

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                StringBuilder lstRetorno = this.extractedResponse(lobjResposta);
                lstErro = Biblioteca.obterErro(lstRetorno);
                if (lstErro.equals("")) {
                    VendedorAtualizarDados vendedorAtualizarDados = new VendedorAtualizarDados();
                    // The string returned by atualizar is not assigned, so on a 2xx reply lstErro
                    // comes from obterErro alone.
                    vendedorAtualizarDados.atualizar(lstRetorno);
                }
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException excecao) {
            lstErro = excecao.getMessage();
        }
        catch (SocketTimeoutException excecao){
            lstErro = "⏱️ Tempo limite excedido VENDEDOR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (SocketException excecao){
            lstErro = "⚠️ Conexão resetada VENDEDOR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }
        catch (IOException excecao){
            lstErro = "❌ Falha de rede VENDEDOR[" + Biblioteca.difData(ldtIni, new Date()) + "]: " + excecao.getMessage();
        }

        return lstErro;
    }

    /**
     * Runs the full download in a fixed order. After host selection it fetches clients, client
     * markers, receivables, groups, payment conditions, products, prices, images, product groups,
     * orders, items, combos, price tables, blocks, markdowns and the seller. Each step runs only
     * while the previous result is "", so the first failure ends the chain. It returns "" on
     * success; otherwise it returns the failure wrapped in an <ERRO> element.
     */
    public String obterDados(){
        Date dtIni = new Date();
        Date ldtFim;
        // The pattern has only hours, minutes and seconds, so the log lines show times of day in
        // 24-hour form.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);
        System.out.println("INICIANDO PROCESSO DE ATUALIZACAO DO BD - HORA INICIO: " + formatter.format(dtIni));

        // Host selection has to come first, because every step below builds its client from
        // hostSelecionado.
        String lstErro=selecionarMelhorHost();

        // null means neither host answered. The method returns at once, so no step runs and the
        // stored sync timestamp is left unchanged.
        if (lstErro == null) {
            lstErro = "<ERRO>Nenhum servidor disponível para sincronização</ERRO>";
            return lstErro;
        }

        System.out.println("INICIANDO ATUALIZACAO DE CLIENTE...");
        lstErro =obterClienteSync();
        // TEMPO is measured from dtIni, so each log line shows the total time since the run began
        // rather than the step's own duration.
        ldtFim = new Date(); System.out.println( "CLIENTE ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim) );

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE CLIENTE MARCADOR...");
            lstErro = obterClienteMarcadorProdutoSync();
            ldtFim = new Date(); System.out.println("CLIENTE MARCADOR ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE CLIENTE MARCADOR PRODUTO...");
            // This calls the same method as the previous step, so the <clm/><cmx/> request and
            // both marker updaters run a second time.
            lstErro = obterClienteMarcadorProdutoSync();
            ldtFim = new Date(); System.out.println("CLIENTE MARCADOR ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DO CONTA A RECEBER...");
            lstErro = obterContaReceberSync();
            ldtFim = new Date(); System.out.println("CONTA A RECEBER ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE GRUPO, SUBGRUPO...");
            lstErro = obterGrupoSubgrupoCondPagtoFabricantePrePedidoSync();
            ldtFim = new Date(); System.out.println("GRUPO, SUBGRUPO ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE CONDICAO DE PAGTO...");
            lstErro = obterCondicaoPagamentoSync();
            ldtFim = new Date(); System.out.println("CONDICAO DE PAGTO ATUALIZADA HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE PRODUTO...");
            lstErro = obterProdutoSync();
            ldtFim = new Date(); System.out.println("PRODUTO ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE PRECO PRODUTO...");
            lstErro = obterProdutoPrecoSync();
            ldtFim = new Date(); System.out.println("PRECO PRODUTO ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE PRODUTO IMAGEM...");
            lstErro = obterProdutoImagemSync();
            ldtFim = new Date(); System.out.println("PRODUTO IMAGEM ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE PRODUTO GRUPO...");
            lstErro = obterProdutoGrupo();
            ldtFim = new Date(); System.out.println("PRODUTO GRUPO ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }
        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE PEDIDO...");
            lstErro = obterPedidoSync();
            ldtFim = new Date(); System.out.println("PEDIDO ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }
        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE PEDIDO ITEM...");
            lstErro = obterPedidoItemSync();
            ldtFim = new Date(); System.out.println("PEDIDO ITEM ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }
        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE COMBO...");
            lstErro = obterComboSync();
            ldtFim = new Date(); System.out.println("COMBO ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }
        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE TABELA PRECO VENDEDOR MARCADOR...");
            lstErro = obterTabelaPrecoVendedorMarcadorSync();
            ldtFim = new Date(); System.out.println("TABELA PRECO VENDEDOR MARCADOR ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }
        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE FABRICANTE...");
            lstErro = obterVendedorFabricanteSync();
            ldtFim = new Date(); System.out.println("FABRICANTE ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE REBAIXA...");
            lstErro = obterRebaixaSync();
            ldtFim = new Date(); System.out.println("REBAIXA ATUALIZADA HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        if (lstErro.equals("")) {
            System.out.println("INICIANDO ATUALIZACAO DE VENDEDOR...");
            lstErro = obterVendedorSync();
            ldtFim = new Date(); System.out.println("VENDEDOR ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
        }

        // The last-sync timestamp is written only when every step returned "".
        if (lstErro.equals("")) {
            ConfiguracaoSQLite configuracaoSQLite = new ConfiguracaoSQLite();
            configuracaoSQLite.atualizarObterDadosDataHora(new Date());
        }
        else {
            // The raw error is logged before it is wrapped, so the log keeps the unformatted text.
            Log.e("ApiObterDados", "ERRO: " + lstErro);
            // Only an error that is exactly "timeout" gets the busy-server message. The timeout
            // messages built by the sync methods carry a prefix and a step tag, so they take the
            // generic branch.
            if (lstErro.equals("timeout")) {
                lstErro = "<ERRO>Os servidores estão ocupados, aguarde um instante e tente novamente</ERRO>";
            } else {
                lstErro = "<ERRO>Erro ao obter dados: " + lstErro + "</ERRO>";
            }
        }

        return lstErro;
    }

    /**
     * Refreshes only the data an order view needs: products, then orders, then order items, after
     * host selection. Unlike obterDados, it returns the raw error text without <ERRO> wrapping,
     * except when no host answers, and it never records a sync timestamp.
     */
    public String obterInfoPedido(){
            Date dtIni = new Date();
            Date ldtFim;

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.FRANCE);
            System.out.println("INICIANDO PROCESSO DE ATUALIZACAO DO BD - HORA INICIO: " + formatter.format(dtIni));

            // Host selection runs here too, so each call re-probes both servers before the first
            // request.
            String lstErro=selecionarMelhorHost();

            if (lstErro == null) {
                return "<ERRO>Nenhum servidor disponível para sincronização</ERRO>";
            }

            System.out.println("INICIANDO ATUALIZACAO DE PRODUTO...");
            // The product step runs unconditionally once a host is found. The later steps run only
            // while the result is "".
            lstErro = obterProdutoSync();
            ldtFim = new Date(); System.out.println("PRODUTO ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));

            if (lstErro.equals("")) {
                System.out.println("INICIANDO ATUALIZACAO DE PEDIDO...");
                lstErro = obterPedidoSync();
                ldtFim = new Date(); System.out.println("PEDIDO ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
            }

            if (lstErro.equals("")) {
                System.out.println("INICIANDO ATUALIZACAO DE PEDIDO ITEM...");
                lstErro = obterPedidoItemSync();
                ldtFim = new Date();
                System.out.println("PEDIDO ITEM ATUALIZADO HORA: " + formatter.format(ldtFim) + " TEMPO: " + Biblioteca.difData(dtIni, ldtFim));
            }

        return lstErro;
    }

    /**
     * Sends the lots XML built by the lot processes to the faster host. Returns "" when the
     * server accepted them, otherwise the error text.
     */
    public String enviarDados(String pstLotes){
        // The "" returned on a successful selection doubles as the starting error value.
        String lstErro = selecionarMelhorHost();

        if (lstErro == null) {
            return "<ERRO>Nenhum servidor disponível para sincronização</ERRO>";
        }

        ApiInterface apiInterface = KeycloakApiClient.getClient(hostSelecionado).create(ApiInterface.class);
        // The lot XML is inserted verbatim between the seller tag and </pda>, so pstLotes must
        // already be well-formed tags. A null pstLotes becomes the text "null" through string
        // concatenation.
        Call<String> call = apiInterface.getXML("<pda>" + ApiCommon.getVendedorTag() + pstLotes + "</pda>");

        try {
            Response<String> lobjResposta = call.execute();

            if (lobjResposta.isSuccessful()) {
                // The server's acknowledgement is decoded exactly like a download reply, and only
                // its error element matters. An empty result means the lots were accepted.
                lstErro = Biblioteca.obterErro(this.extractedResponse(lobjResposta));
            } else {
                lstErro = lobjResposta.toString();
            }
        }
        catch (RuntimeException | IOException excecao) {
            // Network and decode failures both return the bare exception message, with no step tag
            // or elapsed time. For decode failures this is the wrapped cause's toString.
            lstErro = excecao.getMessage();
        }

        return lstErro;
    }

}
