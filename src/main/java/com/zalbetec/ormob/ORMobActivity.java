/*
 * Serves as the app's main menu: a grid of icon tiles opens the other screens, and an options menu
 * offers backup, app update, device details, sending information, opening a catalogue page and
 * clearing the stored login tokens. On creation it asks for location and storage permissions, runs
 * the database helper's upgrade hook, then reads the configuration XML, stamps the program and
 * database versions into it and saves it back. The update item shows a progress dialog and starts
 * run() on a worker thread. run() downloads the package, checks that its signature matches the
 * installed app, launches the installer and hands any error text to the UI thread through handler
 * and the shared lstErro field. Both the grid adapter and its click listener map a position
 * through ic_menu_imagens, so tile order follows that array.
 */
package com.zalbetec.ormob;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zalbetec.cliente.visao.ClienteActivity;
import com.zalbetec.contaReceber.visao.ContaReceberActivity;
import com.zalbetec.db.DBConexao;
import com.zalbetec.db.ORMobDBOpenHelper;
import com.zalbetec.ormob.conexao.visao.ConexaoActivity;
import com.zalbetec.ormob.configuracao.modelo.Configuracao;
import com.zalbetec.ormob.configuracao.visao.ConfiguracaoActivity;
import com.zalbetec.ormob.lib.Biblioteca;
import com.zalbetec.ormob.lib.XML;
import com.zalbetec.pedido.visao.ListaPedidoActivity;
import com.zalbetec.prePedido.visao.ListaPrePedidoActivity;
import com.zalbetec.produto.visao.ProdutoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ORMobActivity extends AppCompatActivity implements Runnable, EasyPermissions.PermissionCallbacks {
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it is bound to the main looper; run() uses it to get back to the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Shown just before the update thread starts and dismissed in the runnable that run() posts
	 * back through handler.
	 */
	private ProgressDialog dialog;
	/**
	 * Error text for the update flow; run() resets it to empty first, so an empty value after a
	 * download means success. The send-information item also writes to it.
	 */
	private String lstErro;
	/**
	 * Created lazily by the device-info item and registered for GPS updates; it stays registered
	 * until onDestroy removes it.
	 */
	private LocationListener mLocListenerGPS;
	/**
	 * Item ids for the options menu; onCreateOptionsMenu registers them and onOptionsItemSelected
	 * switches on them.
	 */
	private static final int cBACKUP = 0;
	private static final int cATUALIZAR = 1;
	private static final int cCELINFO = 2;
	private static final int cENIVARINFORMACOES = 3;
	private static final int cABRIRCATALOGO = 4;
	private static final int cLIMPARLOGGIN = 5;
	
	/**
	 * Tile order of the grid: position 0 is Pedido, 1 Conexão, 2 Cliente, 3 Produto, 4 Cobrança, 5
	 * Pré-Pedido, 6 Configuração and 7 Sair. Adapter and click listener both read entries by
	 * position and then switch on the drawable id, so reordering this array moves tiles without
	 * other changes.
	 */
	private static final int[] ic_menu_imagens = new int[]{
		R.drawable.ic_menu_pedido,
		R.drawable.ic_menu_conexao,
        R.drawable.ic_menu_cliente,
        R.drawable.ic_menu_produto,
        R.drawable.ic_menu_cobranca,
        R.drawable.ic_menu_pre_pedido,
        R.drawable.ic_menu_configuracao,
        R.drawable.ic_menu_sair                             
	};

	// Constante para identificar a permissão requisitada pelo usuário para acessar a localizacao
	private final int REQUEST_LOCATION_PERMISSION = 0;
	// Constante para identificar a permissão requisitada pelo usuário para acessar o armazenamento
	private final int REQUEST_STORAGE_PERMISSION = 1;


	private void activePedido(){
		Intent it = new Intent(this,ListaPedidoActivity.class);
    	startActivity(it);
	}
	
	private void activeConexao(){
		Intent it = new Intent(this,ConexaoActivity.class);
    	startActivity(it);
	}
	
	private void activeCliente(){
		Intent it = new Intent(this,ClienteActivity.class);
    	startActivity(it);
	}
	
	private void activeProduto(){
		Intent it = new Intent(this,ProdutoActivity.class);
    	startActivity(it);
	}
	
	private void activeCobranca(){
		Intent it = new Intent(this,ContaReceberActivity.class);
    	startActivity(it);
	}
	
	private void activePrePedido(){
		Intent it = new Intent(this,ListaPrePedidoActivity.class);
    	startActivity(it);
	}
	
	private void activeConfiguracao(){
		Intent it = new Intent(this,ConfiguracaoActivity.class);
    	startActivity(it);
	}
	
	/**
	 * Counts as offline when there is no active network, or when the active one is not available
	 * or not connected; only if all three checks pass does it return true.
	 */
	private boolean isOnline() {
	    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    boolean lboConectado = true;
	    			    
	    if ( 	conMgr.getActiveNetworkInfo() == null
	    		|| 	conMgr.getActiveNetworkInfo().isAvailable() == false
	    		|| 	conMgr.getActiveNetworkInfo().isConnected() == false
	    	) 
	    {
	   	   	lboConectado = false;
	    }
		return lboConectado;
	}

	// Método chamado com o resultado das permissões requisitadas, repassado ao EasyPermissions
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forwarding the result lets EasyPermissions call onPermissionsGranted or
		// onPermissionsDenied and re-run the annotated request method.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	// Método para requisitar ao usuário acesso a sua localização
	@AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
	public void requestLocationPermission(){
		// Asks for precise and coarse location together; if both are already held, no dialog
		// appears.
		String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this, "Por favor, permita acesso a localização para usar aplicativo.", REQUEST_LOCATION_PERMISSION, perms);
		}
	}

	@AfterPermissionGranted(REQUEST_STORAGE_PERMISSION)
	private void requestStoragePermission() {
		// Requests write access to external storage, and only when it is not already held.
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		if (!EasyPermissions.hasPermissions(this, perms)) {
			EasyPermissions.requestPermissions(this, "Por favor, permita acesso a armazenamento para usar aplicativo.", REQUEST_STORAGE_PERMISSION, perms);
		}
	}

	// Método para auxiliar no callback das permissões concedidas
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.i("ORMobActivity", "Permissão concedida");
	}

	// Método para auxiliar no callback caso tenha sido negada a Permissão
	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		// Shown for every denied request code, so a storage refusal also produces this location
		// message.
		Toast.makeText(this, "Pedidos BLOQUEADOS! permita acesso a localização.", Toast.LENGTH_SHORT).show();
	}

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main); 
		Configuracao configuracao = new Configuracao();
		// The helper is fetched here and then used with the database that DBConexao.open()
		// returns.
		ORMobDBOpenHelper ormobDB = DBConexao.getInstance(ORMobActivity.this);
		// Chamada de metodo para permissão para obter acesso a localização
		requestLocationPermission();
		// Chamada de metodo para permissão para obter acesso ao armazenamento
		requestStoragePermission();
		try {
			// Runs on every launch with -1 for both version arguments; the finally block closes
			// the connection even if the upgrade throws.
			SQLiteDatabase db = DBConexao.open();
			int lnVersaoAtual = -1; 
			int lnVersaoInstalar = -1;
			ormobDB.onUpgrade(db, lnVersaoAtual, lnVersaoInstalar);
		} finally {
			DBConexao.close();
		}

		// Fills configuracao from the saved XML; the returned status string is not checked here.
		XML.fromFile(configuracao);
		try {
			// Builds the title from company version, package version name and database version;
			// for example "X", "2.1" and 5 give "ORMob X 2.1 dbv 5".
			int linVersaoBancoDados = DBConexao.versaoBancoDados(getApplicationContext());
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					"com.zalbetec.ormob", PackageManager.GET_META_DATA);
			setTitle("ORMob " + configuracao.getVersaoEmpresa() + " "
					+ packInfo.versionName  + " dbv " + linVersaoBancoDados);
			configuracao.setVersaoPrograma(packInfo.versionName);
			configuracao.setVersaoBancoDados(linVersaoBancoDados);
			// GPS use is switched on at every start and then saved with the versions by
			// XML.toFile.
			if ( configuracao.isUsarGPS() == false ) {
				configuracao.setUsarGPS(true);
			}
			// An exception anywhere in this block, for example from getPackageInfo, skips the save
			// and leaves the default title.
			XML.toFile(configuracao);
		} catch (Exception e) {
		}
    	
        GridView grid;
        grid = (GridView)findViewById(R.id.GridView);        
        grid.setAdapter( new ImageAdapter() );
        // Re-reads the configuration on each tap, so changes made in the configuration screen take
        // effect without restarting this activity.
        grid.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int posicao, long id) {
            	int linPosicao = posicao;
				Configuracao configuracao = new Configuracao();
				String lstRetorno = XML.fromFile(configuracao);

				// Any tile other than Sair or Configuração is redirected to Configuração when
				// reading the XML returned a non-empty status or the vendor code is -1. For
				// example, tapping Cliente at position 2 with vendor code -1 sets linPosicao to 6
				// and opens ConfiguracaoActivity.
				if ( 	Biblioteca.getIntArrayPos(ic_menu_imagens,R.drawable.ic_menu_sair) != linPosicao
						&& 
						Biblioteca.getIntArrayPos(ic_menu_imagens,R.drawable.ic_menu_configuracao) != linPosicao
						&& 
						( 
								lstRetorno.equals("") == false || configuracao.getCodigoVendedor() == -1 
						) 
                ) 					
				{
					Toast.makeText(ORMobActivity.this, "ERRO!" + " Você deve definir as CONFIGURAÇÕES antes de iniciar o uso " + 
						"do programa.\n" + 
							"Você será levado imediatamente para as configurações.", Toast.LENGTH_LONG).show();
					linPosicao = Biblioteca.getIntArrayPos(ic_menu_imagens,R.drawable.ic_menu_configuracao); 
				}
				// Switches on the drawable id at that position, not on the position itself.
				switch (ic_menu_imagens[linPosicao]){
	                case R.drawable.ic_menu_cliente:  activeCliente();
	                		break;
	                case R.drawable.ic_menu_cobranca: activeCobranca();
	            			break;
	                case R.drawable.ic_menu_conexao: activeConexao();           
	            			break;
	                case R.drawable.ic_menu_configuracao: activeConfiguracao();
	            			break;
	                case R.drawable.ic_menu_pedido: activePedido();                            
	            			break;
	                case R.drawable.ic_menu_pre_pedido: activePrePedido();
						    break;            			
	                case R.drawable.ic_menu_produto: activeProduto();
	            			break;    
	                // Sair closes only this activity.
	                case R.drawable.ic_menu_sair: finish();
	            			break;
				// With the current array every entry has its own case above.
				default: Toast.makeText(ORMobActivity.this, "Função não IMPLEMENTADA!", Toast.LENGTH_SHORT).show();
            			break;
			    }
            }
        });        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	// Each item id matches a constant used in onOptionsItemSelected; all items are in group 0
    	// with order 0.
    	menu.add(0,cBACKUP,0,"Backup do sistema").
    		setIcon(android.R.drawable.ic_menu_save);
    	menu.add(0,cATUALIZAR,0,"Atualizar Sistema").
    		setIcon(android.R.drawable.ic_menu_manage);
    	menu.add(0,cCELINFO,0,"Informações sobre o Celular").
			setIcon(android.R.drawable.ic_menu_info_details);
    	menu.add(0,cENIVARINFORMACOES,0,"Enviar informações do sistema").
			setIcon(android.R.drawable.ic_menu_send);
		menu.add(0,cABRIRCATALOGO,0,"Abrir Catálogo").
			setIcon(android.R.drawable.ic_menu_view);
		// The only item added without an icon.
		menu.add(0,cLIMPARLOGGIN,0,"Limpar Login");
    	return true;
    }
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	// A long press on Back rebuilds the options menu and opens it; returning true consumes the
    	// event.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		invalidateOptionsMenu();
    		openOptionsMenu();
            return true;
    	}
    	return super.onKeyLongPress(keyCode , event);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the GPS listener that the device-info item may have registered, so location
        // updates stop with the activity.
        if (mLocListenerGPS != null) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(mLocListenerGPS);
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		String url;
		Intent i;
    	switch (item.getItemId()){    								
    		// Loads the configuration, blanks only the access and refresh tokens and saves it, so
    		// every other field keeps the value just read.
    		case cLIMPARLOGGIN:
				Configuracao configuracao = new Configuracao();
				XML.fromFile(configuracao);
				configuracao.setAccessToken("");
				configuracao.setRefreshToken("");
				XML.toFile(configuracao);
    			break;
			   	
    		case cBACKUP:	{
    						// This local variable shadows the lstErro field; an empty result from
    						// DBConexao.backup counts as success.
    						String lstErro = DBConexao.backup(getApplicationContext());
    						if (lstErro.equals("")) {
    							Toast.makeText(ORMobActivity.this, "BACKUP concluído com SUCESSO!", Toast.LENGTH_SHORT).show();								
    						} else {
    							Toast.makeText(ORMobActivity.this, "ERRO! " + lstErro, Toast.LENGTH_LONG).show();                                                                    
    						}
    						}
    			break;

			// The update needs a connection and the unknown-sources setting turned on. If the
			// setting is off, the user is sent to security settings. Otherwise a cancelable,
			// non-indeterminate progress dialog opens and run() starts on a new thread.
			case cATUALIZAR:	if ( !isOnline()) { 
									Toast.makeText(ORMobActivity.this, "ERRO! Você NÃO esta CONECTADO a INTERNET.\nVERIFIQUE sua " +
										"CONEXÃO e tente novamente.", Toast.LENGTH_LONG).show();				
								} else { 
									try {    									
										// getInt without a default throws SettingNotFoundException
										// when the setting is missing; the catch below shows that
										// message and stores it in lstErro.
										boolean isNonPlayAppAllowed = android.provider.Settings.Secure.getInt(getContentResolver(), 
									                Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
										if ( !isNonPlayAppAllowed ) {
											Toast.makeText(ORMobActivity.this, "Configure seu aparelho para instalar o ORMob " +
													"marcando FONTES DESCONHECIDAS.", Toast.LENGTH_SHORT).show();
                    	 		            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    	 		        } else {
                    	 		            dialog = ProgressDialog.show(
												ORMobActivity.this, "ORMob", "Obtendo atualização do servidor,\npor favor aguarde...", 
                    	 		            	false, true);               
                    	 		            new Thread(this).start();                    	 		            
                    	 		        }
                    	 		    } catch (Exception Exp) {
                    	 		    	Toast.makeText(ORMobActivity.this, "ERRO! " + Exp.getMessage(), Toast.LENGTH_LONG).show();
                    	 		    	lstErro = Exp.getMessage();                  	 		    	
                    	 		    }
								}                                        
								break;

			case cCELINFO:	String lstLatitude = "";
							String lstLongitude = "";																	
							LocationManager mLocManager = (LocationManager) getSystemService(LOCATION_SERVICE);
							// Created once and reused, so repeated selections do not build new
							// listener objects.
							if (mLocListenerGPS == null) {
								mLocListenerGPS = new LocationManagerHelper();
							}
							// Registra o LocationListener no provedor GPS
							if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
								break;
							}
							// A minimum time and distance of 0 ask for every update the GPS
							// provider reports.
							mLocManager.requestLocationUpdates( android.location.LocationManager.GPS_PROVIDER, 0, 0, mLocListenerGPS);
						
							// Obtem a latitude e a longitude, e monta a string de resposta		        
							if ( mLocManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ) {
							    lstLatitude = String.valueOf(LocationManagerHelper.getLatitude());
							    lstLongitude = String.valueOf(LocationManagerHelper.getLongitude());
							    if ( lstLatitude.equals("") == false ) {
							    	Biblioteca.turnGPSOff(getContentResolver(),(ContextWrapper) getApplicationContext()); 
							    }
							} else {
								// When the GPS provider is off, the location settings screen opens
								// and the coordinates stay empty in the message below.
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
								if ( lstLatitude.equals("") ) {
									Biblioteca.turnGPSOn(getContentResolver(),(ContextWrapper) getApplicationContext());																						
								}
							}									
							TelephonyManager mTelephonyMgr;
							String lstSoftwareVersion;
							String lstNumber;
							String lstOperatorName;
							mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);            		
							// Both calls can throw SecurityException without phone-state
							// permission; in that case both fields show "?".
							try {
								lstSoftwareVersion = mTelephonyMgr.getDeviceSoftwareVersion();
								lstNumber = mTelephonyMgr.getLine1Number();
							} catch (SecurityException e) {
								lstSoftwareVersion = lstNumber = "?";
							}
							// The operator name is read outside the try because it is not caught
							// here.
							lstOperatorName = mTelephonyMgr.getSimOperatorName();            					            	
							String manufacturer = Build.MANUFACTURER;
			   				String model = Build.MODEL;
			   				int version =  Build.VERSION.SDK_INT;
			   				String versionRelease =  Build.VERSION.RELEASE;
			   				// Shows device build data, the coordinates and the telephony fields in
			   				// one long toast.
			   				Toast.makeText( ORMobActivity.this, 
								"Manufacturer: " + manufacturer + "\n" +
								"Model      : " + model + "\n" +
								"Version    : " + version + "\n" +
								"Release    : " + versionRelease + "\n" +
								"Latitude   : " + lstLatitude + "\n" +
								"Longitude  : " + lstLongitude + "\n" +
								"Dev SoftV  : " + lstSoftwareVersion + "\n" +
								"Line1 #    : " + lstNumber + "\n" +
								"Operadora  : " + lstOperatorName + "\n" +
								"Fabricante : " + Build.MANUFACTURER.toUpperCase() + "\n" +
								"Modelo     : " + Build.MODEL + "\n" +
								"Device     : " + Build.DEVICE + "\n", Toast.LENGTH_LONG).show();			   			
							break;
													
			case cENIVARINFORMACOES:	 									
							// Needs a non-empty temporary path on external storage; otherwise the
							// error message is set and backup is not attempted. Apart from that
							// check this runs the same DBConexao.backup call as the backup item.
							String lstSDCardTempPath = Biblioteca.sdCardTempPath();
							if ( lstSDCardTempPath.equals("") ) {
	                            lstErro = "Problema com a memória externa.\nVerifique se o cartão de memória esta disponível" +
	                                    " e se tem espaço livre.";
							} else {
								lstErro = DBConexao.backup(getApplicationContext());									
							}
							// Success only when lstErro is non-null and empty.
							if (lstErro != null && lstErro.equals("")) {
								Toast.makeText(ORMobActivity.this, "Informações enviadas com SUCESSO!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ORMobActivity.this, "ERRO! " + lstErro, Toast.LENGTH_LONG).show();
							}								
							break;
							
        		case cABRIRCATALOGO:	 									
				            url = "https://www.instagram.com/lojaexemplo/";
						    // ACTION_VIEW with a web address lets the system choose an app to open
						    // the catalogue page.
						    i = new Intent(Intent.ACTION_VIEW);
						    i.setData(Uri.parse(url));
						    startActivity(i);
						break;

				default:
					break;
	    }
		// Returns false for every item, including the handled ones.
		return false;
	}

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

	// the download process
	public void run() {
		// Cleared first so finalizarConexao reports only this attempt's outcome.
		lstErro = "";
		Configuracao configuracao = new Configuracao();
		try {
			XML.fromFile(configuracao);
			// The configured URL value becomes a path segment in front of the fixed file name
			// ORMob.apk.
			URL url = new URL("http://updates.example/ftp/" + configuracao.getUrl() + "/ORMob.apk");
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			// Saved in the app-specific external files directory under a fixed name, so each
			// download overwrites the previous one.
			File outputFile = new File(getExternalFilesDir(null),"ORMob.apk");
			// The nested finally blocks close the input stream, the output file and the connection
			// in reverse order even when the transfer fails.
			try {
				c.setRequestMethod("GET");
				c.connect();
				FileOutputStream fos = new FileOutputStream(outputFile);
				try {
					InputStream is = c.getInputStream();
					try {
						// Copies in 1024-byte chunks, writing only the len1 bytes actually read,
						// until read returns -1 at end of stream.
						byte[] buffer = new byte[1024];
						int len1 = 0;
						while ((len1 = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len1);
						}
					} finally {
						is.close();
					}
				} finally {
					fos.close();
				}
			} finally {
				c.disconnect();
			}
			// A package that fails the signature check is deleted, and the thrown exception goes
			// to the outer catch so its message reaches the user.
			if (!assinaturaConfere(outputFile)) {
				outputFile.delete();
				throw new Exception("Arquivo de atualização inválido.");
			}
			dialog.dismiss();
			// Defaults to 0 when the setting is missing; with 0 the application settings screen
			// opens instead of the installer.
			int result = Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS, 0); //if unknow source is checked.
			if (result == 0) {
				Intent intent= new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
				startActivity(intent);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// FileProvider builds a content URI for the authority given here, and the read
					// grant lets the installer open it. NEW_TASK is needed because the activity is
					// started from the application context.
					intent.setDataAndType(FileProvider.getUriForFile(this,"com.zalbetec.ormob.fileprovider",outputFile),"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					getApplicationContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					lstErro = "ERRO! " + e;
				}
			}
		}
		catch (Exception e) {
			// Falls back to toString() when the exception has no message, so lstErro never ends up
			// null.
			lstErro = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		// Dialog and toast must be touched on the UI thread, so the final step is posted through
		// handler.
		handler.post( new Runnable() {
			public void run() {
				dialog.dismiss();
				finalizarConexao();
			}
		});
	}

	/****************************************************************************************************************************
	 * Verifica se o pacote baixado é do mesmo aplicativo e assinado com o mesmo certificado da versão instalada
	 ****************************************************************************************************************************/
	private boolean assinaturaConfere(File arquivo) throws PackageManager.NameNotFoundException {
		// getPackageArchiveInfo returns null when the file cannot be parsed as a package; that
		// case, or a different package name, rejects the download.
		PackageManager pm = getPackageManager();
		PackageInfo baixado = pm.getPackageArchiveInfo(arquivo.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (baixado == null || !getPackageName().equals(baixado.packageName)) {
			return false;
		}
		PackageInfo instalado = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		Signature[] assinaturasBaixado = baixado.signatures;
		Signature[] assinaturasInstalado = instalado.signatures;
		// Either side having no signatures counts as a mismatch, so two empty arrays never pass as
		// equal.
		if (assinaturasBaixado == null || assinaturasBaixado.length == 0
				|| assinaturasInstalado == null || assinaturasInstalado.length == 0) {
			return false;
		}
		// Arrays.equals compares Signature objects element by element in order, so both sides must
		// list the same certificates in the same sequence.
		return Arrays.equals(assinaturasBaixado, assinaturasInstalado);
	}

	/****************************************************************************************************************************
	 * Responsável por finalizar a atualização, exibindo o erro ocorrido, se houver
	 ****************************************************************************************************************************/
	private void finalizarConexao(){
		// Only a non-empty message is shown; run() has set lstErro before posting, so it is not
		// null here.
		if(lstErro.equals("") == false){
			Toast.makeText(ORMobActivity.this, lstErro, Toast.LENGTH_LONG).show();
		}
	}
	
    
    /**
     * Supplies the grid tiles: the count is the length of ic_menu_imagens. getItem returns null
     * and getItemId returns 0, so clicks are resolved by position alone.
     */
    public class ImageAdapter extends BaseAdapter {
    	public int getCount() { return ic_menu_imagens.length; }
    	public Object getItem(int position) { return null; }
    	public long getItemId(int position) { return 0; }

    	public View getView(int position, View convertView, ViewGroup parent) {            
    		View v;
    		// Reuses a recycled view when the grid offers one and inflates R.layout.icon only when
    		// there is none.
    		if (convertView == null) {
    			LayoutInflater li = getLayoutInflater();
    			v = li.inflate(R.layout.icon, null);
    		} else {
    			v = convertView;
    		}
    			TextView tv = (TextView)v.findViewById(R.id.icon_text);
    			ImageView iv = (ImageView)v.findViewById(R.id.icon_image);
    			// Image and label are chosen by the drawable id at this position; an id with no
    			// case falls back to the generic icon and "Icone" plus the position.
    			switch (ic_menu_imagens[position]){   
    				case R.drawable.ic_menu_cliente:
    					iv.setImageResource(R.drawable.ic_menu_cliente);
    					tv.setText("Cliente");
    					break;
    				case R.drawable.ic_menu_cobranca:
	    				iv.setImageResource(R.drawable.ic_menu_cobranca);
	    				tv.setText("Cobrança");
	    				break;
    				case R.drawable.ic_menu_conexao:
    					iv.setImageResource(R.drawable.ic_menu_conexao);
    					tv.setText("Conexão");
    					break;
					case R.drawable.ic_menu_combo:
						iv.setImageResource(R.drawable.ic_menu_combo);
						tv.setText("Combo");
						break;
					case R.drawable.ic_menu_configuracao:
						iv.setImageResource(R.drawable.ic_menu_configuracao);
						tv.setText("Configuração");
						break;
					case R.drawable.ic_menu_pedido:
						iv.setImageResource(R.drawable.ic_menu_pedido);
						tv.setText("Pedido");
						break;
					case R.drawable.ic_menu_pre_pedido:
						iv.setImageResource(R.drawable.ic_menu_pre_pedido);
						tv.setText("Pré-Pedido");
						break;
					case R.drawable.ic_menu_produto:
						iv.setImageResource(R.drawable.ic_menu_produto);
						tv.setText("Produto");
						break;
					case R.drawable.ic_menu_sair:
						iv.setImageResource(R.drawable.ic_menu_sair);
						tv.setText("Sair");
						break;
    				default:
    					iv.setImageResource(R.drawable.icon);
    					tv.setText("Icone " + position);
    					break;
    			}
    		return v;
    	}
    }
}
