/*
 * Manages one shared SQLite open helper for the app database and gives static access to it, plus
 * two tasks built on it: a backup that copies the database file into a Downloads folder and sends
 * the copy to WhatsApp, and a lookup of the schema version stored in the configuracao table.
 * getInstance must run before open, close or versaoBancoDados, because those use the static helper
 * it creates. backup chains generateFile, a channel copy and sendFileToWhatsApp, and reports
 * failure as a message string.
 */
package com.zalbetec.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.zalbetec.ormob.lib.Biblioteca;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DBConexao {

    /**
     * Stays null until the first getInstance call; open and close dereference it directly and
     * throw NullPointerException before that call.
     */
    private static ORMobDBOpenHelper aDbHelper = null;

    public static synchronized ORMobDBOpenHelper getInstance(Context context) {
        if (aDbHelper == null) {
            // The application context is used so that the helper does not keep a reference to the
            // Activity or Service that first asked for it.
            aDbHelper = new ORMobDBOpenHelper(context.getApplicationContext());
        }
        return aDbHelper;
    }

    public static SQLiteDatabase open() {
        return aDbHelper.getWritableDatabase();
    }

    public static void close() {
        aDbHelper.close();
    }

    // Compartilha o arquivo pelo WhatsApp (ou WhatsApp Business); retorna mensagem de erro ou vazio
    private static String sendFileToWhatsApp(Context context, File file) {
        String whatsappPackageName = "com.whatsapp";
        String businessWhatsappPackageName = "com.whatsapp.w4b";
        Uri fileUri = null;
        // The authority string must match a FileProvider declared by the app, or getUriForFile
        // throws IllegalArgumentException.
        fileUri = FileProvider.getUriForFile(context, "com.zalbetec.ormob.fileprovider", file);
        String targetPackage = whatsappPackageName;
        // The consumer app is preferred; the Business app is chosen only when the consumer app is
        // missing.
        if (!Biblioteca.isPackageInstalled(context, whatsappPackageName)) {
            if (Biblioteca.isPackageInstalled(context, businessWhatsappPackageName)) {
                targetPackage = businessWhatsappPackageName;
            } else {
                return "WhatsApp ou WhatsApp Business não instalado";
            }
        }
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.setType("application/pdf");
        whatsappIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        whatsappIntent.setPackage(targetPackage);
        // Needed because the caller may pass a non-Activity context, which cannot start an
        // activity without a new task.
        whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read the content URI without any storage permission of its own.
        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(whatsappIntent);
        return "";
    }

    private static File generateFile(Context context, String arquivoNome) {
        File file = null;
        // From Android 10 (Q) the app-specific Downloads folder is used; earlier versions write to
        // the shared public Downloads folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), arquivoNome);
        } else {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), arquivoNome);
        }
        File directory = file.getParentFile();
        if (directory == null) {
            throw new AssertionError();
        }
        // A missing directory is only logged and not created here; the FileOutputStream in backup
        // then fails and its message is returned.
        if (!directory.exists()) {
            Log.e("PedidoEmpresaGerarPDF", "Error creating directory");
        }
        return file;
    }

    public static String backup(Context context) {
        String lstErro = "";
        File destino = generateFile(context, DBConstantes.cDATABASE_NAME+".db");
        try (FileInputStream entrada = new FileInputStream(context.getDatabasePath(DBConstantes.cDATABASE_NAME));
             FileOutputStream saida = new FileOutputStream(destino)) {
            FileChannel fonteChannel = entrada.getChannel();
            FileChannel destinoChannel = saida.getChannel();
            // Copies the whole source file, from position 0 for fonteChannel.size() bytes.
            destinoChannel.transferFrom(fonteChannel, 0, fonteChannel.size());
        } catch (Exception e) {
            lstErro = e.getMessage();
        }

        // An exception whose getMessage is null leaves lstErro null and ends in this
        // AssertionError instead of a returned message.
        if (lstErro == null) {
            throw new AssertionError();
        }
        // An empty string means the copy succeeded, so only then is the file shared.
        if (lstErro.isEmpty()) {
            sendFileToWhatsApp(context, destino);
        }
        return lstErro;
    }

    public static int versaoBancoDados(Context context) {
        // Stays -1 when the configuracao table is missing or has no rows.
        int linVersaoBancoDados = -1;
        SQLiteDatabase db = open();
        Cursor cursor = null;
        //verifica se existe a tabela de configuração e recupera a versão
        cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='configuracao'", new String[]{});
        if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
            // The first cursor is closed before the variable is reassigned, so it is not left
            // open.
            cursor.close();
            cursor = db.rawQuery("SELECT versao FROM configuracao", new String[]{});
            if (cursor.moveToFirst()) {
                linVersaoBancoDados = cursor.getInt(0);
            }
        }
        cursor.close();
        // Closes the shared helper, so later callers must call open again.
        close();
        return linVersaoBancoDados;
    }
}
