/*
 * Builds an A4 PDF of a company order and shares it through WhatsApp. gerarPDF first asks
 * PedidoEmpresaProcesso.encontrar to load the order, then picks the output file and opens an iText
 * document with zero margins. It writes the header, the item table and the footer, in that order,
 * before closing the document. sendFileToWhatsApp runs only when the write succeeds. The
 * constructor fixes the seller and the logo bitmap once, so every PDF from one instance shows the
 * same seller and logo. Errors travel back as a String, and "" means success.
 */
package com.zalbetec.pedido.processo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.io.source.ByteArrayOutputStream;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.canvas.draw.SolidLine;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.LineSeparator;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.UnitValue;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.pedido.modelo.PedidoEmpresa;
import com.zalbetec.pedido.modelo.PedidoEmpresaItem;
import com.zalbetec.vendedor.modelo.Vendedor;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PedidoEmpresaGerarPDF {

    /**
     * Used for the FileProvider URI, the app-specific Downloads folder and starting the share
     * activity.
     */
    private final Context context;
    /**
     * Seller decoded once from the configuration's XML in the constructor; its name and code fill
     * the Vendedor cell of every header.
     */
    private final Vendedor vendedor;
    /**
     * Bitmap read once from assets; printHeader re-encodes it as PNG each time a PDF is built.
     */
    private final Bitmap logo;

    public PedidoEmpresaGerarPDF(Configuracao pConfiguracao, Context pContext, Resources pResources) {
        this.context = pContext;

        this.vendedor = new Vendedor();
        this.vendedor.fromXML(pConfiguracao.getVendedor());
        this.logo = Biblioteca.getImageFromAssetsFile(pResources,pConfiguracao.getLogoMiniFileName());
    }

    /**
     * Prefers the standard WhatsApp package and falls back to the business one, returning "" once
     * the activity is started or a message when neither is installed. getUriForFile throws
     * IllegalArgumentException if the file lies outside the paths configured for that provider
     * authority.
     */
    private String sendFileToWhatsApp(File pPdfFile) {
        String lWhatsappPacket = "com.whatsapp";
        String lWhatsappBusinessPacket = "com.whatsapp.w4b";

        // Obtenha o URI do arquivo PDF
        Uri lUri = FileProvider.getUriForFile(this.context, "com.zalbetec.ormob.fileprovider", pPdfFile);

        // The business package is checked only when the standard one is missing, so with both
        // installed the standard app is used.
        if ( !Biblioteca.isPackageInstalled(context,lWhatsappPacket) ) {
            if ( !Biblioteca.isPackageInstalled(context,lWhatsappBusinessPacket) ) {
                return "WhatsApp ou WhatsApp Business não instalado";
            } else {
                lWhatsappPacket = lWhatsappBusinessPacket;
            }
        }

        // Crie uma intenção para abrir o WhatsApp
        Intent lShareIntent = new Intent();
        // ACTION_SEND with EXTRA_STREAM passes the single PDF, and setPackage sends the intent
        // straight to the chosen app without a chooser.
        lShareIntent.setAction(Intent.ACTION_SEND);
        lShareIntent.setType("application/pdf");
        lShareIntent.putExtra(Intent.EXTRA_STREAM, lUri);
        lShareIntent.setPackage(lWhatsappPacket); // ou "com.whatsapp.w4b" para WhatsApp Business
        // FLAG_ACTIVITY_NEW_TASK is required when the stored context is not an Activity.
        lShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Conceda permissão de leitura para o URI
        lShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Inicie a intenção
        this.context.startActivity(lShareIntent);

        // Success value for gerarPDF; a failure inside startActivity is thrown rather than
        // returned.
        return "";
    }

    /**
     * Names the file after the order number, e.g. order 1234 becomes 1234.pdf, so building the
     * same order again writes to the same path.
     */
    private File generateFile(int pNumeroPedido) {

        File lfile;

        // From Android 10 on, the app-specific external Downloads folder is used, which needs no
        // storage permission; older versions write to the shared public Downloads folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Use o diretório específico do aplicativo para Android 10 (API 29)
            lfile = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pNumeroPedido+".pdf");
        } else {
            lfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pNumeroPedido+".pdf");
        }

        File lfileParet = lfile.getParentFile();
        // The parent is null when getExternalFilesDir returns null, which leaves a bare relative
        // file name; AssertionError is an Error, so gerarPDF's catch of Exception does not stop
        // it.
        if (lfileParet == null) {
            throw new AssertionError();
        }
        // A missing folder is only logged here; the file is still returned, and opening the
        // PdfWriter later fails inside gerarPDF's try, so its message becomes the result.
        if(!lfileParet.exists()) {
            Log.e("PedidoEmpresaGerarPDF", "Error creating directory");
        }

        return lfile;
    }

    /**
     * Small 8pt Courier label cell with no padding or border; printHeader places it in the row
     * above the matching value cell.
     */
    private Cell createTitleHeaderCellWithNoBorder(String text, TextAlignment align) throws IOException {
        return new Cell().add(new Paragraph(text)
                        .setFont(PdfFontFactory.createFont("Courier"))
                        .setFontColor(DeviceRgb.BLACK)
                        .setFontSize(8))
                .setPaddings(0, 0, 0, 0).setTextAlignment(align).setBorder(null);
    }

    /**
     * 10pt Courier value cell with simulated bold, with the same zero padding and no border as the
     * label cells, so the header reads as a borderless grid.
     */
    private Cell createDataHeaderCellWithNoBorder(String text, TextAlignment align) throws IOException {
        return new Cell().add(new Paragraph(text)
                        .setFont(PdfFontFactory.createFont("Courier"))
                        .setFontColor(DeviceRgb.BLACK)
                        .setFontSize(10)
                        .simulateBold())
                .setPaddings(0, 0, 0, 0).setTextAlignment(align).setBorder(null);
    }

    /**
     * Draws the logo directly on page one, then flows the order-number box, a separator line and a
     * two-column customer/seller grid into the document.
     */
    private void printHeader(Document pdf, PedidoEmpresa pPedidoEmpresa) throws IOException {
        PdfDocument lNewPdf = pdf.getPdfDocument();
        // getFirstPage relies on the page created by pdf.addNewPage() in gerarPDF.
        PdfCanvas lCanvas = new PdfCanvas(lNewPdf.getFirstPage());
        lCanvas.setFillColor(ColorConstants.BLACK);

        // A layout Canvas over the page's content stream places the logo by page coordinates,
        // outside the document's flow; the margins of 30 top and 15 left set it near the top-left
        // corner.
        Canvas lCanvasWatermark = new Canvas(lCanvas, lNewPdf.getDefaultPageSize());

        ByteArrayOutputStream lStream = new ByteArrayOutputStream();
        // The quality value is ignored for PNG, which is lossless; the bytes are then turned into
        // an iText image.
        this.logo.compress(Bitmap.CompressFormat.PNG,100,lStream);

        Image logo = new Image(ImageDataFactory.create(lStream.toByteArray()));
        logo.setMargins(30,0,0,15);

        lCanvasWatermark.add(logo);
        // Closing the layout Canvas finishes the logo before the flowing content is added.
        lCanvasWatermark.close();
        lCanvas.saveState();

        // Numero do pedido
        String lstNumPedido = String.format(Locale.getDefault(),"%,d", pPedidoEmpresa.getNumero());
        // One-column box aligned to the right edge, holding the label, the large number and then
        // the generation time.
        Table lTableNumPedido = new Table(1)
                .setMargins(20,5,20,0)
                .setHorizontalAlignment(HorizontalAlignment.RIGHT);
        lTableNumPedido.addCell(new Paragraph("Pedido#")
                .setFont(PdfFontFactory.createFont("Courier"))
                .setTextAlignment(TextAlignment.LEFT)
                .setFontColor(DeviceRgb.BLACK)
                .setFontSize(10)
                .simulateBold());
        lTableNumPedido.addCell(new Paragraph(lstNumPedido)
                .setFont(PdfFontFactory.createFont("Courier"))
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(DeviceRgb.BLACK)
                .setFontSize(15));
        // Time the PDF is generated, separate from the order's own date shown in the grid.
        String lDataHoraAtual = new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", Locale.getDefault()).format(new Date());
        lTableNumPedido.addCell(new Paragraph("gerado "+lDataHoraAtual)
                .setFont(PdfFontFactory.createFont("Courier"))
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(DeviceRgb.BLACK)
                .setFontSize(6));
        pdf.add(lTableNumPedido);

        // Separador
        LineSeparator ls = new LineSeparator(new SolidLine(0.5F));
        ls.setMargins(0,5,0,5);
        pdf.add(ls);

        // Dados Cliente
        Table lTableHeader = new Table(2,true).setMargins(5,5,0,5);
        // Cells fill the two columns left to right, so each label pair is followed by its value
        // pair: customer data goes on the left, order and seller data on the right. The table is
        // built as a large table, so complete() must follow pdf.add.
        String lstDataPedido = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(pPedidoEmpresa.getData());
        lTableHeader.addCell(createTitleHeaderCellWithNoBorder("Numero",TextAlignment.LEFT));
        lTableHeader.addCell(createTitleHeaderCellWithNoBorder("Data/Hora",TextAlignment.RIGHT));
        lTableHeader.addCell(createDataHeaderCellWithNoBorder(lstNumPedido,TextAlignment.LEFT));
        lTableHeader.addCell(createDataHeaderCellWithNoBorder(lstDataPedido,TextAlignment.RIGHT));
        lTableHeader.addCell(createTitleHeaderCellWithNoBorder("Cliente",TextAlignment.LEFT));
        lTableHeader.addCell(createTitleHeaderCellWithNoBorder("Vendedor",TextAlignment.RIGHT));
        lTableHeader.addCell(createDataHeaderCellWithNoBorder(pPedidoEmpresa.getNomeCliente()+" - "+pPedidoEmpresa.getCodigoCliente(),TextAlignment.LEFT));
        lTableHeader.addCell(createDataHeaderCellWithNoBorder(this.vendedor.getNome()+" - "+this.vendedor.getCodigo(),TextAlignment.RIGHT));
        lTableHeader.addCell(createTitleHeaderCellWithNoBorder("Endereço",TextAlignment.LEFT));
        lTableHeader.addCell(createTitleHeaderCellWithNoBorder("PDA #",TextAlignment.RIGHT));
        lTableHeader.addCell(createDataHeaderCellWithNoBorder(pPedidoEmpresa.getEnderecoCliente(),TextAlignment.LEFT));
        // PDA # shows getNumeroPedido, a different field from the getNumero used in the title and
        // the file name.
        lTableHeader.addCell(createDataHeaderCellWithNoBorder(String.valueOf(pPedidoEmpresa.getNumeroPedido()),TextAlignment.RIGHT));
        lTableHeader.addCell(createTitleHeaderCellWithNoBorder("Cidade/UF",TextAlignment.LEFT));
        // The blank pair keeps the grid at an even cell count so Cidade/UF stays above its value.
        lTableHeader.addCell(createTitleHeaderCellWithNoBorder("",TextAlignment.RIGHT));
        lTableHeader.addCell(createDataHeaderCellWithNoBorder(pPedidoEmpresa.getCidadeUFCliente(),TextAlignment.LEFT));
        lTableHeader.addCell(createDataHeaderCellWithNoBorder("",TextAlignment.RIGHT));
        pdf.add(lTableHeader);
        lTableHeader.complete();

    }

    /**
     * 8pt Courier paragraph used by every product-table cell; bold is not set here but per cell by
     * createCellTabProduto.
     */
    private Paragraph createTabCellBoldParagraph(String pText) throws IOException {
        return new Paragraph(pText)
                .setFont(PdfFontFactory.createFont("Courier"))
                .setFontColor(DeviceRgb.BLACK)
                .setFontSize(8);
    }

    /**
     * Draws only thin light-grey (RGB 204,204,204) lines above and below, so rows are separated
     * without vertical rules; pBold applies simulated bold to the whole cell.
     */
    private Cell createCellTabProduto(Paragraph pParagraph, boolean pBold) {
        Cell lCell = new Cell()
                .add(pParagraph)
                .setPaddingBottom(2)
                .setBorder(null)
                .setBorderTop(new SolidBorder(new DeviceRgb(204, 204, 204), 0.5f))
                .setBorderBottom(new SolidBorder(new DeviceRgb(204, 204, 204), 0.5f));

        if (pBold) {
            lCell.simulateBold();
        }

        return lCell;
    }

    /**
     * Builds the eight-column item table: a bold title row, one row per item, then a bold totals
     * row. With an empty item list only the title and totals rows appear.
     */
    private void printBody(Document pdf, PedidoEmpresa pPedidoEmpresa) throws IOException {
        Paragraph lItem = createTabCellBoldParagraph("#").setTextAlignment(TextAlignment.RIGHT);
        Paragraph lCodigo = createTabCellBoldParagraph("CODIGO").setTextAlignment(TextAlignment.RIGHT);
        Paragraph lCodigoBarra = createTabCellBoldParagraph("CODIGO BARRA").setTextAlignment(TextAlignment.RIGHT);
        Paragraph lProduto = createTabCellBoldParagraph("PRODUTO").setTextAlignment(TextAlignment.LEFT);
        Paragraph lUnidade = createTabCellBoldParagraph("UND").setTextAlignment(TextAlignment.LEFT);
        Paragraph lQuantidade = createTabCellBoldParagraph("QTD").setTextAlignment(TextAlignment.RIGHT);
        Paragraph lValorUnitario = createTabCellBoldParagraph("VAL.UNIT.").setTextAlignment(TextAlignment.RIGHT);
        Paragraph lValorTotal = createTabCellBoldParagraph("VAL.TOTAL").setTextAlignment(TextAlignment.RIGHT);

        // Relative column widths in title order; the product description gets 50 out of a total of
        // 102.
        float[] lLargCols = new float[]{3, 9, 12, 50, 4, 6, 8, 10};

        // Large-table mode, like the header grid, so complete() is called after add at the end.
        Table lTabProduto = new Table(UnitValue.createPercentArray(lLargCols), true).setMarginLeft(5).setMarginRight(5).setMarginTop(5);

        lTabProduto.addCell(createCellTabProduto(lItem, true));
        lTabProduto.addCell(createCellTabProduto(lCodigo, true));
        lTabProduto.addCell(createCellTabProduto(lCodigoBarra, true));
        lTabProduto.addCell(createCellTabProduto(lProduto, true));
        lTabProduto.addCell(createCellTabProduto(lUnidade, true));
        lTabProduto.addCell(createCellTabProduto(lQuantidade, true));
        lTabProduto.addCell(createCellTabProduto(lValorUnitario, true));
        lTabProduto.addCell(createCellTabProduto(lValorTotal, true));

        int lLinha = 1;
        BigDecimal lVlTotal = BigDecimal.ZERO;
        // Each list entry is cast to PedidoEmpresaItem; any other ORObject type throws
        // ClassCastException, which gerarPDF catches and returns as its message.
        for (ORObject lItemObj : pPedidoEmpresa.getListaItem()) {
            PedidoEmpresaItem lPedidoEmpresaItem = (PedidoEmpresaItem) lItemObj;
            Paragraph ISITEM = createTabCellBoldParagraph(String.valueOf(lLinha)).setTextAlignment(TextAlignment.RIGHT);
            Paragraph ISCODIGO = createTabCellBoldParagraph(String.valueOf(lPedidoEmpresaItem.getCodigoProduto())).setTextAlignment(TextAlignment.RIGHT);
            Paragraph ISCODIGOBARRA = createTabCellBoldParagraph(String.valueOf(lPedidoEmpresaItem.getCodigoBarraProduto())).setTextAlignment(TextAlignment.RIGHT);
            Paragraph ISDESCRICAO = createTabCellBoldParagraph((lPedidoEmpresaItem.getDescricaoProduto())).setTextAlignment(TextAlignment.LEFT);
            Paragraph ISUNIDADEPRODUTO = createTabCellBoldParagraph(lPedidoEmpresaItem.getUnidadeProduto()).setTextAlignment(TextAlignment.LEFT);
            // Grouping and decimal marks follow the device locale, e.g. 1234.5 formatted with
            // %,.2f prints as 1.234,50 in Portuguese.
            String lQtdProd = String.format(Locale.getDefault(),"%,d",lPedidoEmpresaItem.getQuantidade());
            Paragraph ISQUANTIDADE = createTabCellBoldParagraph(lQtdProd).setTextAlignment(TextAlignment.RIGHT);
            String lValUnitProd = String.format(Locale.getDefault(),"%,.2f",lPedidoEmpresaItem.getValorUnitario());
            Paragraph ISVALORUNITARIO = createTabCellBoldParagraph(lValUnitProd).setTextAlignment(TextAlignment.RIGHT);
            String lValTotProd = String.format(Locale.getDefault(),"%,.2f",lPedidoEmpresaItem.getValorTotal());
            Paragraph ISVALORTOTAL = createTabCellBoldParagraph(lValTotProd).setTextAlignment(TextAlignment.RIGHT);
            // Rows with an even number are bold: row 1 plain, row 2 bold, row 3 plain, giving
            // alternating emphasis.
            lTabProduto.addCell(createCellTabProduto(ISITEM,(lLinha % 2) == 0));
            lTabProduto.addCell(createCellTabProduto(ISCODIGO,(lLinha % 2) == 0));
            lTabProduto.addCell(createCellTabProduto(ISCODIGOBARRA,(lLinha % 2) == 0));
            lTabProduto.addCell(createCellTabProduto(ISDESCRICAO,(lLinha % 2) == 0));
            lTabProduto.addCell(createCellTabProduto(ISUNIDADEPRODUTO,(lLinha % 2) == 0));
            lTabProduto.addCell(createCellTabProduto(ISQUANTIDADE,(lLinha % 2) == 0));
            lTabProduto.addCell(createCellTabProduto(ISVALORUNITARIO,(lLinha % 2) == 0));
            lTabProduto.addCell(createCellTabProduto(ISVALORTOTAL,(lLinha % 2) == 0));

            lLinha++;
        }
        // The totals row fills the same eight columns: the item count and ITEM(NS), four blank
        // cells, then TOTAL and the order's own getValorTotalPedido rather than a sum of the
        // printed lines.
        String lTotalPedido = String.format(Locale.getDefault(),"%,d",pPedidoEmpresa.qtdItem());
        Paragraph TQUANTIDADEITEM = createTabCellBoldParagraph(lTotalPedido).setTextAlignment(TextAlignment.RIGHT);
        Paragraph TITEM = createTabCellBoldParagraph("ITEM(NS)").setTextAlignment(TextAlignment.RIGHT);
        Paragraph TBRANCO = createTabCellBoldParagraph("").setTextAlignment(TextAlignment.LEFT);
        Paragraph TTOTAL = createTabCellBoldParagraph("TOTAL").setTextAlignment(TextAlignment.RIGHT);
        // The currency label is fixed text and only the number follows the locale, e.g. R$
        // 1.234,50.
        String lValTotal = String.format(Locale.getDefault(),"R$ %,.2f",pPedidoEmpresa.getValorTotalPedido());
        Paragraph TVALORTOTALPEDIDO = createTabCellBoldParagraph(lValTotal).setTextAlignment(TextAlignment.RIGHT);
        lTabProduto.addCell(createCellTabProduto(TQUANTIDADEITEM,true));
        lTabProduto.addCell(createCellTabProduto(TITEM,true));
        lTabProduto.addCell(createCellTabProduto(TBRANCO,true));
        lTabProduto.addCell(createCellTabProduto(TBRANCO,true));
        lTabProduto.addCell(createCellTabProduto(TBRANCO,true));
        lTabProduto.addCell(createCellTabProduto(TBRANCO,true));
        lTabProduto.addCell(createCellTabProduto(TTOTAL,true));
        lTabProduto.addCell(createCellTabProduto(TVALORTOTALPEDIDO,true));

        pdf.add(lTabProduto);
        lTabProduto.complete();
    }

    /**
     * Adds an empty one-column table with a 5pt top margin after the items.
     */
    private void printFooter(Document pdf, PedidoEmpresa pPedidoEmpresa) throws IOException {
        Table lTabFotter = new Table(1).setMarginTop(5).setHorizontalAlignment(HorizontalAlignment.LEFT);

        pdf.add(lTabFotter);
    }

    /**
     * Returns "" when the PDF was written and the share was started. Otherwise it returns the
     * error from encontrar, the exception message, "Erro indefinido" for an exception without
     * one, or the WhatsApp message.
     * File setup and sharing run outside the try, so their exceptions reach the caller.
     */
    public String gerarPDF(PedidoEmpresa pPedidoEmpresa) {
        // Empty means no error so far, and each later step runs only while it stays empty.
        String lstErro = "";

        PedidoEmpresaProcesso lPedidoEmpresaProcesso = new PedidoEmpresaProcesso();
        // A message returned by encontrar stops generation and is returned as is.
        lstErro = lPedidoEmpresaProcesso.encontrar(pPedidoEmpresa);
        if (!lstErro.isEmpty()) {
            return lstErro;
        }

        // The same order number always gives the same path, and the PdfWriter replaces any earlier
        // file there.
        File lfile = generateFile(pPedidoEmpresa.getNumero());
        PdfWriter writer = null;
        try {
            // Initialize PDF writer
            writer = new PdfWriter(lfile);
            // Initialize PDF document
            PdfDocument pdf = new PdfDocument(writer);
            // Initialize document
            Document document = new Document(pdf, PageSize.A4);
            // Zero page margins leave all spacing to the margins set on each table and image.
            document.setMargins(0, 0, 0, 0);
            // Page one has to exist before printHeader draws the logo on it.
            pdf.addNewPage();

            // Each add flows below the content before it, so the calls keep the header, items and
            // footer in order.
            this.printHeader(document,pPedidoEmpresa);

            this.printBody(document,pPedidoEmpresa);

            this.printFooter(document,pPedidoEmpresa);

            // Closing the document also closes the PdfDocument and the writer, which completes the
            // file on disk.
            document.close();

        } catch (Exception e) {
            // On failure the writer is closed to release the file; close errors are dropped so the
            // first message is kept.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
            if (e.getMessage() != null) {
                lstErro = e.getMessage();
            } else {
                lstErro = "Erro indefinido";
            }
        }

        // Sharing starts only after a write without errors.
        if (lstErro.isEmpty()) {
            lstErro = sendFileToWhatsApp(lfile);
        }

        return lstErro;
    }

}
