/*
 * Builds an A4 PDF of an order with iText, stamps a copy of it with a half-transparent image, then
 * hands the stamped copy to a messaging app through a share intent. gerarPDF drives the whole
 * path: generateFile picks the output file, then printHeader, printBody and printFooter fill one
 * document in that order, addWatermark copies it into a second file, and sendFileToWhatsApp shares
 * that second file. The constructor loads the seller, logo and watermark image once, and each call
 * to gerarPDF reuses them. Errors travel back as a String, where an empty string means every stage
 * ran.
 */
package com.zalbetec.pedido.processo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.itextpdf.io.font.constants.StandardFonts;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.io.source.ByteArrayOutputStream;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfReader;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.canvas.draw.SolidLine;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.LineSeparator;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.properties.HorizontalAlignment;
import com.itextpdf.layout.properties.TextAlignment;
import com.itextpdf.layout.properties.UnitValue;
import com.zalbetec.cliente.modelo.Cliente;
import com.zalbetec.ormob.ORObject;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.pedido.modelo.Pedido;
import com.zalbetec.pedido.modelo.PedidoItem;
import com.zalbetec.vendedor.modelo.Vendedor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds per-configuration assets so that several orders can be rendered with the same instance;
 * each gerarPDF call writes fresh files named after the order number.
 */
public class PedidoGerarPDF {
    /**
     * Parsed once from the configuration's XML and printed on every order header as "name - code".
     */
    private final Vendedor          vendedor;
    /**
     * Android bitmap, re-encoded to PNG on every printHeader call because iText needs encoded
     * image bytes.
     */
    private final Bitmap            logo;
    /**
     * Image stamped at the centre of every page by addWatermark, at its own width and height in
     * points.
     */
    private final ImageData         watermark;
    private final Context           context;

    /**
     * Everything loaded here comes from the assets folder through Biblioteca; the logo file name
     * is taken from the configuration, while the watermark always comes from watermark.png.
     */
    public PedidoGerarPDF(Configuracao pConfiguracao, Context pContext, Resources resources) {
        context    = pContext;

        vendedor = new Vendedor();
        vendedor.fromXML(pConfiguracao.getVendedor());

        logo       = Biblioteca.getImageFromAssetsFile(resources, pConfiguracao.getLogoMiniFileName());
        watermark  = Biblioteca.getImageDataFromAssetsFile(resources, "watermark.png");
    }

    /**
     * Returns an empty string once the share activity is started, or a user-facing message when
     * neither app package is installed; gerarPDF passes that value straight back to its caller.
     */
    private String sendFileToWhatsApp(File file) {
        String whatsapp = "com.whatsapp";
        String whatsapp4b = "com.whatsapp.w4b";
        // The URI is built before the install check, and gerarPDF calls this method outside any
        // try block, so an exception thrown by getUriForFile (for example for a file outside the
        // provider's configured paths) leaves gerarPDF uncaught.
        Uri uri = FileProvider.getUriForFile(context, "com.zalbetec.ormob.fileprovider", file);
        // The consumer package is preferred; the business package is used only when the first is
        // absent.
        if (!Biblioteca.isPackageInstalled(context, whatsapp)){
            if (!Biblioteca.isPackageInstalled(context, whatsapp4b)){
                return "WhatsApp ou WhatsApp Business não instalado";
            } else {
                whatsapp = whatsapp4b;
            }
        }

        // ACTION_SEND restricted to one package with a PDF stream, so no chooser is shown.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage(whatsapp);
        // NEW_TASK is required because the context may not be an Activity, and starting an
        // activity from a non-Activity context without it throws.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read the content URI without any storage permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(share);
        return "";
    }

    /**
     * Resolves "<numero>.pdf" in a Downloads folder, for example order 1234 gives 1234.pdf; it
     * only chooses the path and writes nothing.
     */
    private File generateFile(int ptNumero) {
        @SuppressLint("ObsoleteSdkInt") File pdfFile;
        // From Android Q the app-specific external Downloads directory is used, which needs no
        // storage permission; older versions write to the shared public Downloads directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pdfFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ptNumero + ".pdf");
        } else {
            pdfFile = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    ptNumero + ".pdf");
        }
        File parentDir = pdfFile.getParentFile();
        // AssertionError is an Error, not an Exception, so it would pass through any catch
        // (Exception) above it.
        if (parentDir == null) {
            throw new AssertionError();
        }
        // The directory is only checked and logged here, not created; if it is missing, the later
        // PdfWriter open fails and gerarPDF reports that failure through its catch.
        if (!parentDir.exists()) {
            //Error creating directory
            Log.e("PedidoEmpresaGerarPDF", "Error creating directory");
        }

        return pdfFile;
    }

    /**
     * Same directory choice as generateFile but takes the whole base name, so gerarPDF can give
     * the stamped copy a name distinct from its source and read one file while writing the other.
     */
    private File generateFileWithWaterMark(String ptPdfFileName) {
        @SuppressLint("ObsoleteSdkInt") File pdfFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pdfFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ptPdfFileName + ".pdf");
        } else {
            pdfFile = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    ptPdfFileName + ".pdf");
        }
        File parentDir = pdfFile.getParentFile();
        if (parentDir == null) {
            throw new AssertionError();
        }
        if (!parentDir.exists()) {
            //Error creating directory
            Log.e("PedidoEmpresaGerarPDF", "Error creating directory");
        }

        return pdfFile;
    }

    /**
     * Label cell for the two-column header: 8pt Courier, zero padding and no border, so each label
     * sits directly above its value in the next row.
     */
    private Cell createTitleHeaderCellWithNoBorder(String ptLabel, TextAlignment pdfTextAlignment) throws IOException {
        return new Cell()
                .add(new Paragraph(ptLabel)
                        .setFont(PdfFontFactory.createFont(StandardFonts.COURIER))
                        .setFontColor(ColorConstants.BLACK)
                        .setFontSize(8))
                .setPaddings(0f, 0f, 0f, 0f)
                .setTextAlignment(pdfTextAlignment)
                .setBorder(null);
    }

    /**
     * Value cell paired with createTitleHeaderCellWithNoBorder: 10pt Courier with simulated bold,
     * also borderless and unpadded.
     */
    private Cell createDataHeaderCellWithNoBorder(String ptData, TextAlignment pdfTextAlignment) throws IOException {
        return new Cell()
                .add(new Paragraph(ptData)
                        .setFont(PdfFontFactory.createFont(StandardFonts.COURIER))
                        .setFontColor(ColorConstants.BLACK)
                        .setFontSize(10)
                        .simulateBold())
                .setPaddings(0f, 0f, 0f, 0f)
                .setTextAlignment(pdfTextAlignment)
                .setBorder(null);
    }

    /**
     * Helvetica 15pt text at 20% opacity, wrapped in a paragraph so it can be added like any other
     * layout element.
     */
    private Paragraph createWatermarkParagraph(String ptText) throws IOException {
        PdfFont font = PdfFontFactory.createFont(StandardFonts.HELVETICA);
        Text watermark = new Text(ptText);
        watermark.setFont(font);
        watermark.setFontSize(15);
        watermark.setOpacity(0.2f);
        return new Paragraph(watermark);
    }

    /**
     * Needs the document to already have a first page, because the logo is drawn straight onto it;
     * gerarPDF adds that page before calling here.
     */
    private void printHeader(Document ptDocumentPdf, Pedido ptPedido) throws IOException {
        PdfDocument pdfDoc = ptDocumentPdf.getPdfDocument();
        PdfCanvas over = new PdfCanvas(pdfDoc.getFirstPage());
        over.setFillColor(ColorConstants.BLACK);
        // A layout Canvas over the page draws the logo outside the document's normal flow, so it
        // does not push the order-number table down; both start from the top of the page.
        Canvas canvasWatermark = new Canvas(over, pdfDoc.getDefaultPageSize());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Bitmap.compress ignores the quality argument for PNG because the format is lossless.
        this.logo.compress(Bitmap.CompressFormat.PNG, 100, stream);
        Image logo = new Image(ImageDataFactory.create(stream.toByteArray()));
        logo.setMargins(30, 0, 0, 15);
        canvasWatermark.add(logo);
        canvasWatermark.close();
        over.saveState();

        // "%,d" uses the device locale's grouping, so 12345 prints as "12.345" under a Portuguese
        // (Brazil) locale and "12,345" under US English; the PDA field further down prints the
        // same number without grouping.
        String numPedido = String.format(Locale.getDefault(),"%,d", ptPedido.getNumero());
        // Single-column box pushed to the right margin, holding three stacked rows: caption, order
        // number and generation time.
        Table tabNumPedido = new Table(1).setMargins(20, 5, 20, 0).setHorizontalAlignment(HorizontalAlignment.RIGHT);
        tabNumPedido.addCell(new Paragraph("PedidoConferência#")
                .setFont(PdfFontFactory.createFont(StandardFonts.COURIER))
                .setTextAlignment(TextAlignment.LEFT)
                .setFontColor(ColorConstants.BLACK)
                .setFontSize(8).simulateBold());
        tabNumPedido.addCell(new Paragraph(numPedido)
                .setFont(PdfFontFactory.createFont(StandardFonts.COURIER))
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(ColorConstants.BLACK)
                .setFontSize(15)
                .simulateBold());

        // Generation time (now), formatted as day/month/year, the word "às", then hour:minute;
        // this differs from the order's own timestamp printed in the table below.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", Locale.getDefault());
        Date date = new Date();
        String dataHoraAtual = sdf.format(date);

        tabNumPedido.addCell(new Paragraph("gerado " + dataHoraAtual)
                .setFont(PdfFontFactory.createFont(StandardFonts.COURIER))
                .setTextAlignment(TextAlignment.CENTER)
                .setFontColor(ColorConstants.BLACK)
                .setFontSize(6));
        ptDocumentPdf.add(tabNumPedido);

        LineSeparator ls = new LineSeparator(new SolidLine(0.5f));
        ls.setMargins(0f, 5f, 0f, 5f);
        ptDocumentPdf.add(ls);

        // Created as a large table (second argument true), which is why it is added to the
        // document first and complete() is called afterwards to render any rows still pending.
        Table tabHeader = new Table(2, true).setMargins(5, 5, 0, 5);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        String dataHoraPedido = dateFormat.format(ptPedido.getData());

        // Cells fill left to right, two per row, so every group of four calls produces a label row
        // and then a value row.
        tabHeader.addCell(createTitleHeaderCellWithNoBorder("Numero", TextAlignment.LEFT));
        tabHeader.addCell(createTitleHeaderCellWithNoBorder("Data/Hora",  TextAlignment.RIGHT));
        tabHeader.addCell(createDataHeaderCellWithNoBorder(numPedido, TextAlignment.LEFT));
        tabHeader.addCell(createDataHeaderCellWithNoBorder(dataHoraPedido, TextAlignment.RIGHT));

        // The customer is stored on the order as XML and is rebuilt here just for printing.
        Cliente cliente = new Cliente();
        cliente.fromXML(ptPedido.getCliente());

        tabHeader.addCell(createTitleHeaderCellWithNoBorder("Cliente", TextAlignment.LEFT));
        tabHeader.addCell(createTitleHeaderCellWithNoBorder("Vendedor", TextAlignment.RIGHT));
        tabHeader.addCell(createDataHeaderCellWithNoBorder(cliente.getNome()+" - "+cliente.getCodigo(), TextAlignment.LEFT));
        tabHeader.addCell(createDataHeaderCellWithNoBorder(vendedor.getNome()+" - "+vendedor.getCodigo(), TextAlignment.RIGHT));

        tabHeader.addCell(createTitleHeaderCellWithNoBorder("Endereço",    TextAlignment.LEFT));
        tabHeader.addCell(createTitleHeaderCellWithNoBorder("PDA #", TextAlignment.RIGHT));
        tabHeader.addCell(createDataHeaderCellWithNoBorder(cliente.getEndereco(), TextAlignment.LEFT));
        tabHeader.addCell(createDataHeaderCellWithNoBorder(String.valueOf(ptPedido.getNumero()), TextAlignment.RIGHT));

        tabHeader.addCell(createTitleHeaderCellWithNoBorder("Cidade/UF",    TextAlignment.LEFT));
        tabHeader.addCell(createTitleHeaderCellWithNoBorder("",  TextAlignment.RIGHT));
        tabHeader.addCell(createDataHeaderCellWithNoBorder(cliente.getCidade()+"/"+cliente.getUF(), TextAlignment.LEFT));
        // Empty label and value keep the fourth row's right column occupied so the grid stays
        // even.
        tabHeader.addCell(createDataHeaderCellWithNoBorder("", TextAlignment.RIGHT));

        ptDocumentPdf.add(tabHeader);
        tabHeader.complete();
    }
    /**
     * Produces plain 8pt Courier text; bold is applied per cell by createCellTabProduto, not here.
     */
    private Paragraph createTabCellBoldParagraph(String ptText) throws IOException {
        return new Paragraph(ptText)
                .setFont(PdfFontFactory.createFont(StandardFonts.COURIER))
                .setFontColor(ColorConstants.BLACK)
                .setFontSize(8);
    }

    /**
     * Each cell gets only thin light-grey (204,204,204) top and bottom rules, which gives the item
     * table horizontal lines and no vertical ones.
     */
    private Cell createCellTabProduto(Paragraph pdfParagraph, boolean pbBold) {
        Cell cell = new Cell()
                .add(pdfParagraph)
                .setPaddingBottom(2)
                .setBorder(null)
                .setBorderTop(new SolidBorder(new DeviceRgb(204, 204, 204), (float) 0.5))
                .setBorderBottom(new SolidBorder(new DeviceRgb(204, 204, 204), (float) 0.5));
        if (pbBold){
            cell.simulateBold();
        }
        return cell;
    }

    /**
     * Totals are recomputed first, so the TOTAL row at the end reflects the current items.
     */
    private void printBody(Document ptDocumentPdf, Pedido ptPedido) throws IOException {
        ptPedido.atualizarTotais();

        Paragraph it = createTabCellBoldParagraph("#").setTextAlignment(TextAlignment.RIGHT);
        Paragraph codigo = createTabCellBoldParagraph("CODIGO").setTextAlignment(TextAlignment.RIGHT);
        Paragraph codigoBarra = createTabCellBoldParagraph("CODIGO BARRA").setTextAlignment(TextAlignment.RIGHT);
        Paragraph produto = createTabCellBoldParagraph("PRODUTO").setTextAlignment(TextAlignment.LEFT);
        Paragraph unidade = createTabCellBoldParagraph("UND").setTextAlignment(TextAlignment.LEFT);
        Paragraph quantidade = createTabCellBoldParagraph("QTD").setTextAlignment(TextAlignment.RIGHT);
        Paragraph valorUnitario = createTabCellBoldParagraph("VAL.UNIT.").setTextAlignment(TextAlignment.RIGHT);
        Paragraph valorTotal = createTabCellBoldParagraph("VAL.TOTAL").setTextAlignment(TextAlignment.RIGHT);

        // The eight widths add up to 102, and createPercentArray scales them to sum to 100%, so
        // the product column gets about 50/102 ≈ 49% of the width.
        float [] pointColumnWidths = {3f,9f,12f,50f,4f,6f,8f,10f};        // set the width of the column
        // Large table, like the header: it is added to the document before the totals row and
        // finished with complete() at the end.
        Table tabProduto = new Table(UnitValue.createPercentArray(pointColumnWidths),true).setMarginLeft(5).setMarginRight(5).setMarginTop(5);

        tabProduto.addCell(createCellTabProduto(it, true));
        tabProduto.addCell(createCellTabProduto(codigo, true));
        tabProduto.addCell(createCellTabProduto(codigoBarra, true));
        tabProduto.addCell(createCellTabProduto(produto, true));
        tabProduto.addCell(createCellTabProduto(unidade, true));
        tabProduto.addCell(createCellTabProduto(quantidade, true));
        tabProduto.addCell(createCellTabProduto(valorUnitario, true));
        tabProduto.addCell(createCellTabProduto(valorTotal, true));
        // Row counter starting at 1; it is printed as the item number and drives the bold striping
        // on even rows (2, 4, …).
        int linha = 1;
        for(ORObject item : ptPedido.getListaItem()){
            PedidoItem pedidoItem = (PedidoItem) item;
            Paragraph itemCell = createTabCellBoldParagraph(String.valueOf(linha)).setTextAlignment(TextAlignment.RIGHT);
            Paragraph codigoProduto = createTabCellBoldParagraph(String.valueOf(pedidoItem.getProduto().getCodigo())).setTextAlignment(TextAlignment.RIGHT);
            Paragraph codigoBarraProduto = createTabCellBoldParagraph(String.valueOf(pedidoItem.getProduto().getCodigoBarra())).setTextAlignment(TextAlignment.RIGHT);
            Paragraph descricaoProduto = createTabCellBoldParagraph(pedidoItem.getProduto().getDescricao()).setTextAlignment(TextAlignment.LEFT);
            Paragraph unidadeProduto = createTabCellBoldParagraph(pedidoItem.getProduto().getUnidade()).setTextAlignment(TextAlignment.LEFT);
            // Quantities are rounded to whole numbers with half-up rounding, so 2.5 prints as "3";
            // both money columns keep two decimals with locale grouping.
            String qtdProd = String.format(Locale.getDefault(),"%,.0f",pedidoItem.getQuantidade());
            Paragraph quantidadeProduto = createTabCellBoldParagraph(qtdProd).setTextAlignment(TextAlignment.RIGHT);
            String valUnitProd = String.format(Locale.getDefault(), "%,.2f", pedidoItem.getValorUnitario());
            Paragraph valorUnitarioProduto = createTabCellBoldParagraph(valUnitProd).setTextAlignment(TextAlignment.RIGHT);
            String valTotalProd = String.format(Locale.getDefault(), "%,.2f", pedidoItem.calcularValorTotal());
            Paragraph valorTotalProduto = createTabCellBoldParagraph(valTotalProd).setTextAlignment(TextAlignment.RIGHT);
            tabProduto.addCell(createCellTabProduto(itemCell, (linha % 2) == 0));
            tabProduto.addCell(createCellTabProduto(codigoProduto, (linha % 2) == 0));
            tabProduto.addCell(createCellTabProduto(codigoBarraProduto, (linha % 2) == 0));
            tabProduto.addCell(createCellTabProduto(descricaoProduto, (linha % 2) == 0));
            tabProduto.addCell(createCellTabProduto(unidadeProduto, (linha % 2) == 0));
            tabProduto.addCell(createCellTabProduto(quantidadeProduto, (linha % 2) == 0));
            tabProduto.addCell(createCellTabProduto(valorUnitarioProduto, (linha % 2) == 0));
            tabProduto.addCell(createCellTabProduto(valorTotalProduto, (linha % 2) == 0));
            linha++;
            // After item 113 is added the counter reaches 114 and the loop stops, so at most 113
            // item rows are printed.
            if (linha == 114){
                break;
            }
        }
        ptDocumentPdf.add(tabProduto);

        // The count shows the size of the whole item list, taken independently of how many rows
        // the loop printed.
        String qtdItens = String.format(Locale.getDefault(),"%,d",ptPedido.getListaItem().size());
        Paragraph qtdItensPedido = createTabCellBoldParagraph(qtdItens).setTextAlignment(TextAlignment.RIGHT);
        Paragraph itens = createTabCellBoldParagraph("ITEM(NS)").setTextAlignment(TextAlignment.RIGHT);
        Paragraph blank = createTabCellBoldParagraph("").setTextAlignment(TextAlignment.LEFT);
        Paragraph total = createTabCellBoldParagraph("TOTAL").setTextAlignment(TextAlignment.RIGHT);
        // With a Portuguese (Brazil) locale, 1234.5 prints as "R$ 1.234,50"; the "R$" prefix is
        // fixed whatever the locale.
        String valTotal = String.format(Locale.getDefault(), "R$ %,.2f", ptPedido.getValorTotal());
        Paragraph valTotalPedido = createTabCellBoldParagraph(valTotal).setTextAlignment(TextAlignment.RIGHT);
        // Exactly eight cells fill one row: count, label, four blanks, then TOTAL and its value in
        // the last two columns.
        tabProduto.addCell(createCellTabProduto(qtdItensPedido, true));
        tabProduto.addCell(createCellTabProduto(itens, true));
        tabProduto.addCell(createCellTabProduto(blank, true));
        tabProduto.addCell(createCellTabProduto(blank, true));
        tabProduto.addCell(createCellTabProduto(blank, true));
        tabProduto.addCell(createCellTabProduto(blank, true));
        tabProduto.addCell(createCellTabProduto(total, true));
        tabProduto.addCell(createCellTabProduto(valTotalPedido, true));

        // Renders the rows added after the table was placed in the document, including this totals
        // row.
        tabProduto.complete();
    }

    /**
     * Adds an empty single-column table, which contributes only its 5pt top margin after the item
     * table.
     */
    private void printFooter(Document ptDocumentPdf) throws IOException {
        Table tabFooter = new Table(1).setMarginTop(5).setHorizontalAlignment(HorizontalAlignment.LEFT);
        ptDocumentPdf.add(tabFooter);
    }

    /**
     * Runs the whole pipeline and returns "" on success or the first error message; sharing
     * happens only if both PDF stages succeed.
     */
    public String gerarPDF(Pedido ptPedido) {

        String         lstError  = "";
        PedidoProcesso lPedidoProcesso = new PedidoProcesso();
        // Called on the same Pedido instance that printHeader and printBody read afterwards,
        // before any file is chosen.
        lPedidoProcesso.encontrar(ptPedido);

        File pdfFile = generateFile(ptPedido.getNumero());
        // Try-with-resources closes the writer even if rendering throws; the normal path closes it
        // through document.close().
        try (PdfWriter pdfWriter   = new PdfWriter(pdfFile)) {
            PdfDocument pdfDocument = new PdfDocument(pdfWriter);
            Document document       = new Document(pdfDocument, PageSize.A4);
            // Page margins are zero, so every gap on the page comes from the margins each element
            // sets itself.
            document.setMargins(0f, 0f, 0f, 0f);
            // The page must exist before printHeader, since printHeader draws the logo on
            // getFirstPage().
            pdfDocument.addNewPage();
            printHeader(document, ptPedido);
            printBody(document, ptPedido);
            printFooter(document);
            document.close();
        } catch (Exception e){
            if (e.getMessage() != null) {
                lstError    = e.getMessage();
            } else {
                lstError    = "Erro indefinido";
            }
        }
        if ((lstError != null) && (lstError.isEmpty())) {
            // For order 1234 the stamped copy is "sugestaoPedido#1234.pdf", next to 1234.pdf.
            File pdfFileWithWaterMark = generateFileWithWaterMark("sugestaoPedido#"+ptPedido.getNumero());
            try {
                addWatermark(pdfFile, pdfFileWithWaterMark);
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    lstError    = e.getMessage();
                } else {
                    lstError    = "Erro indefinido";
                }
            }
            // The share step runs only if stamping succeeded, and its own return value becomes the
            // result.
            if (lstError.isEmpty()) {
                lstError = sendFileToWhatsApp(pdfFileWithWaterMark);
            }
        }
        return lstError;
    }

    /**
     * Opens the finished PDF in stamping mode (reader plus writer), so every page is copied
     * unchanged and the image is drawn on top of its existing content.
     */
    private void addWatermark(File srcPdfFile, File waterMarkPdfFile) throws IOException {
        try (PdfReader pdfReader = new PdfReader(srcPdfFile); PdfWriter pdfWriter = new PdfWriter(waterMarkPdfFile)) {
        PdfDocument pdfDoc = new PdfDocument(pdfReader, pdfWriter);
        Document doc = new Document(pdfDoc);

        PdfFont font =  PdfFontFactory.createFont(StandardFonts.HELVETICA);
        Paragraph paragraph = new Paragraph("My watermark (text)").setFont(font).setFontSize(30);

        // The image is drawn at its natural size in points; on an A4 page (595×842) a 200×100
        // image is centred at x=297.5, y=421, so its lower-left corner lands at 197.5, 371.
        float w = watermark.getWidth();
        float h = watermark.getHeight();
        PdfPage pdfPage;
        // One graphics state with 50% fill opacity is shared by all pages; it affects only the
        // stamped image.
        PdfExtGState gs1 = new PdfExtGState().setFillOpacity(0.5f);
        // iText page numbers start at 1, so the loop runs from 1 up to and including the page
        // count.
        for (int i = 1; i <= pdfDoc.getNumberOfPages(); i++) {
            pdfPage = pdfDoc.getPage(i);
            Rectangle pageSize = pdfPage.getPageSizeWithRotation();

            // Coordinates follow the rotated page size, so the centre computed below matches what
            // a reader sees on rotated pages.
            pdfPage.setIgnorePageRotationForContent(true);

            // Calculate the center of the page
            float x = (pageSize.getLeft() + pageSize.getRight()) / 2;
            float y = (pageSize.getTop() + pageSize.getBottom()) / 2;

            // Draw the watermark image centered on the page
            PdfCanvas over = new PdfCanvas(pdfDoc.getPage(i));
            // save/restore limits the opacity change to this image, leaving the page's later
            // drawing unaffected.
            over.saveState();
            over.setExtGState(gs1);
            over.addImageWithTransformationMatrix(watermark, w, 0, 0, h, x - (w / 2), y - (h / 2), false);
            over.restoreState();
        }
        // Closing the layout document also closes the PdfDocument, which writes the stamped copy
        // to disk.
        doc.close();
        }
    }

}
