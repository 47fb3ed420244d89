/*
 * Gives product code one entry point to the local product store and to product image downloads.
 * Most methods pass their arguments to a ProdutoSQLite built from the same Configuracao. The
 * obter, grupo and subgrupo variants call one query method and differ only in fixed arguments and
 * in the filter text ("@" before a group code, "$" before a subgroup code). Images come either
 * asynchronously through a Retrofit client, which writes the file and opens a viewer, or
 * synchronously through Apache HttpClient, which returns whether the file was written. Both take
 * their base address from configuracao.getAPI().
 */
package com.zalbetec.produto.processo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zalbetec.combo.modelo.ComboGrupo;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.conexao.processo.ApiInterface;
import com.zalbetec.ormob.conexao.processo.KeycloakApiClient;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.pedido.visao.ImageViewerActivity;
import com.zalbetec.prePedido.modelo.PrePedido;
import com.zalbetec.produto.modelo.Produto;
import com.zalbetec.produto.persistencia.ProdutoSQLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProdutoAtualizarDados {

    private ProdutoSQLite produtoSQLite;
    /**
     * Supplies the API base address used by both image download methods.
     */
    private Configuracao  configuracao;

    public ProdutoAtualizarDados (Configuracao pConfiguracao){
        this.configuracao=pConfiguracao;
        this.produtoSQLite=new ProdutoSQLite(pConfiguracao);
    }

    public String encontrar(Produto pProduto){
        return produtoSQLite.encontrar(pProduto);
    }

    public List<ORObject> encontrarCodigoBarra(Produto pProduto){
        return produtoSQLite.encontrarCodigoBarra(pProduto);
    }

    public BigDecimal encontrarPrecoProduto(int pCodigoProduto,
                                            int pCodigoTabelaPreco){
        return produtoSQLite.encontrarPrecoProduto(pCodigoProduto,pCodigoTabelaPreco);
    }

    public BigDecimal encontrarMenorPrecoProduto(int pCodigoProduto){
        return produtoSQLite.encontrarMenorPrecoProduto(pCodigoProduto);
    }

    /**
     * This and the three atualizar methods below hand the XML buffer to the matching povoar method
     * and return its String result unchanged.
     */
    public String atualizar(StringBuilder xmlLista){
        return produtoSQLite.povoar(xmlLista);
    }

    public String atualizarPrecoProduto(StringBuilder xmlLista){
        return produtoSQLite.povoarPrecoProduto(xmlLista);
    }
    public String atualizarProdutoImagem(StringBuilder xmlLista){
        return produtoSQLite.povoarProdutoImagem(xmlLista);
    }

    public String atualizarProdutoGrupo(StringBuilder xmlLista){
        return produtoSQLite.povoarProdutoGrupo(xmlLista);
    }

    /**
     * The filter text is passed through as given. The other positional arguments match those of
     * obterPorGrupo and obterPorSubgrupo, which differ only in the filter they build.
     */
    public ArrayList<ORObject> obter(String pstFiltro,Integer pinCodigoTabelaPreco,boolean pboCPF,Integer pinCodigoCliente) throws Exception {
        return produtoSQLite.obter(false,-1,false,-1,pstFiltro,true,pinCodigoTabelaPreco,false,pboCPF,pinCodigoCliente);
    }

    public ArrayList<ORObject> obterPorGrupo(int codigoGrupo, Integer pinCodigoTabelaPreco,boolean pboCPF,Integer pinCodigoCliente) throws Exception {
        // The group code becomes the filter with an "@" in front, e.g. group 12 gives "@12".
        return produtoSQLite.obter(false,-1,false,-1,"@"+codigoGrupo,true,pinCodigoTabelaPreco,false,pboCPF,pinCodigoCliente);
    }

    public ArrayList<ORObject> obterPorGrupoCombo(int codigoGrupo, Integer pinCodigoTabelaPreco,boolean pboCPF,Integer pinCodigoCliente) throws Exception {
        // Sends exactly the same arguments as obterPorGrupo, so both return the same result for
        // the same input.
        return produtoSQLite.obter(false,-1,false,-1,"@"+codigoGrupo,true,pinCodigoTabelaPreco,false,pboCPF,pinCodigoCliente);
    }

    public ArrayList<ORObject> obterPorGrupoFabricante(int codigoGrupo, Integer pinCodigoTabelaPreco,boolean pboCPF,Integer pinCodigoCliente) throws Exception {
        // Differs from obterPorGrupo only in the third and eighth arguments, which are true here.
        return produtoSQLite.obter(false,-1,true,-1,"@"+codigoGrupo,true,pinCodigoTabelaPreco,true,pboCPF,pinCodigoCliente);
    }

    public ArrayList<ORObject> obterPorSubgrupo(int codigoSubgrupo, Integer pinCodigoTabelaPreco,boolean pboCPF,Integer pinCodigoCliente) throws Exception {
        // The subgroup code becomes the filter with a "$" in front, e.g. subgroup 7 gives "$7".
        return produtoSQLite.obter(false,-1,false,-1,"$"+codigoSubgrupo,true,pinCodigoTabelaPreco,false, pboCPF,pinCodigoCliente);
    }

    public ArrayList<ORObject> obterUltimasEntradas(boolean pboCPF) throws Exception {
        // Fixed arguments: the first flag is true with 1000, the filter is empty, price table 1 is
        // used and no client code is given.
        return produtoSQLite.obter(true,1000,false,-1,"",true,1,false,pboCPF,null);
    }

    public ArrayList<ORObject> obterUltimasEntradasDosUltimosDias(int pinDias){
        return produtoSQLite.obterUltimasEntradasDosUltimosDias(pinDias);
    }
    public ArrayList<ORObject> obterPromocao(){
        return produtoSQLite.obterPromocao();
    }
    public List<ORObject> obterProdutoPorComboGrupoProduto(ComboGrupo comboGrupoProduto) {
        return produtoSQLite.obterProdutosCombo(comboGrupoProduto);
    }

    public ArrayList<Produto> obterImagens(Boolean todas){
        return produtoSQLite.obterImagens(todas);
    }

    public String updProdutoImagemDownload(Produto produto){
        return produtoSQLite.updProdutoImagemDownload(produto);
    }

    /**
     * Enqueues the request and returns at once. Results are reported through Toasts on the given
     * Context, and a viewer activity is started on success.
     */
    public void requestImageAssync(final Context context, final File file, final Produto lProduto){
        ApiInterface apiInterface = KeycloakApiClient.getClient(configuracao.getAPI()).create(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.getImage(lProduto.getCodigo());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> responseBody) {

                // A non-success status shows the connectivity message. A successful response with
                // a null body does nothing at all.
                if (responseBody.isSuccessful()) {
                    if (responseBody.body() != null) {
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            inputStream = responseBody.body().byteStream();
                            byte[] fileReader = new byte[4096];
                            long fileSize = responseBody.body().contentLength();
                            long fileSizeDownloaded = 0;
                            // The parent directory is created when it is absent so that
                            // FileOutputStream can open the target path.
                            File dir = file.getParentFile();
                            if (dir == null) {
                                throw new AssertionError();
                            }
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            outputStream = new FileOutputStream(file);

                            // Copies the body in 4096-byte chunks until read returns -1 and logs
                            // progress. fileSize is -1 when the server sends no length.
                            while (true) {
                                int read = inputStream.read(fileReader);

                                if (read == -1) {
                                    break;
                                }

                                outputStream.write(fileReader, 0, read);

                                fileSizeDownloaded += read;

                                Log.d("INFO", "file download: " + fileSizeDownloaded + " of " + fileSize);
                            }
                            outputStream.flush();
                            // The streams are closed here, before the Toast. The finally block
                            // closes them again and ignores any IOException.
                            inputStream.close();
                            outputStream.close();
                            Toast.makeText(context,"Imagem atualizada!",Toast.LENGTH_LONG).show();
                            Intent it = new Intent().setClass(context, ImageViewerActivity.class);
                            // The viewer receives the written file's absolute path under the
                            // "FileName" extra.
                            it.putExtra("FileName", file.getAbsolutePath());
                            ContextCompat.startActivity(context,it,null);
                        } catch (IOException e) {
                            Toast.makeText(context,"ERRO! Problemas ao gravar arquivo.",Toast.LENGTH_LONG).show();
                        } finally {
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }else{
                    Toast.makeText(context,"ERRO! Verifique sua internet.",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when the call fails without producing an HTTP response, so no file is
                // written.
                Toast.makeText(context,"ERRO! Porlbemas com o servidor.",Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Blocking download that returns true only after the body has been written and both streams
     * have closed without IOException. It returns false on a non-200 status, an IO failure or a
     * close failure. Because it does network I/O on the calling thread, Android requires it to run
     * off the main thread.
     */
    public boolean requestImage(File file,Produto lProduto){
        HttpClient httpclient = null;
        HttpGet         request;
        StringBuilder   stbAdicional;
        InputStream     inputStream = null;
        OutputStream    outputStream = null;

        try{
            httpclient = new DefaultHttpClient();

            stbAdicional = new StringBuilder();
            // The URL is the API base followed by the query path and the product code, e.g. code
            // 15 gives base + "/querys/qryImgProduto?codigo_produto=15".
            stbAdicional.append("/querys/qryImgProduto");
            stbAdicional.append("?codigo_produto=");
            stbAdicional.append(lProduto.getCodigo());
            stbAdicional.append("");
            request = new HttpGet(configuracao.getAPI() + stbAdicional.toString());
            HttpResponse response = httpclient.execute(request);
            // On a non-200 status it returns before any file is created, and the finally still
            // shuts down the client.
            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }

            inputStream = response.getEntity().getContent();

            byte[] fileReader = new byte[4096];

            long fileSize = response.getEntity().getContentLength();
            long fileSizeDownloaded = 0;

            // Unlike requestImageAssync, no parent directory is created here. A missing directory
            // makes this throw, and the method returns false.
            outputStream = new FileOutputStream(file);

            while (true) {
                int read = inputStream.read(fileReader);

                if (read == -1) {
                    break;
                }

                outputStream.write(fileReader, 0, read);

                fileSizeDownloaded += read;

                Log.d("INFO", "file download: " + fileSizeDownloaded + " of " + fileSize);
            }

            outputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (IOException e) {
                // A close failure yields false even after a complete copy, because this return
                // overrides the return true that follows the try.
                return false;
            } finally {
                if (httpclient != null) {
                    // Shutting down the connection manager releases the client's connections on
                    // every path, including the early non-200 return.
                    httpclient.getConnectionManager().shutdown();
                }
            }
        }
        return true;
    }

    public List<ORObject> obterProdutoPorRebaixa(PrePedido.ETipo tipo, Integer codigoRedeLoja, String estado) {
        return produtoSQLite.obterPorRebaixa(tipo, codigoRedeLoja, estado);
    }
}
