package com.zalbetec.ormob.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Posição do aparelho para as telas de pedido e roteirização. Criado com new numa Activity
 * (thread principal); latitude e longitude ficam 0.0 enquanto não há posição, o que as telas
 * tratam como "GPS desligado".
 */
public class GPSTracker implements LocationListener
{
	/** Intervalo mínimo entre atualizações (ms) e deslocamento mínimo (m). */
	private static final long  cTEMPO_MINIMO     = 1000;
	private static final float cDISTANCIA_MINIMA = 1;

	private final Context contexto;
	private final LocationManager locationManager;
	private Location location;

	public GPSTracker(Context pContexto)
	{
		contexto = pContexto;
		locationManager = (LocationManager) pContexto.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	/** GPS ou rede ligados e permissão de localização concedida. */
	public boolean canGetLocation()
	{
		boolean lboPermissao =
				ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(contexto, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		return lboPermissao && locationManager != null
				&& (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** Pede atualizações ao GPS e à rede e guarda a última posição conhecida. */
	public Location getLocation()
	{
		if (locationManager == null)
		{
			return location;
		}
		String[] larProvedores = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
		for (String lstProvedor : larProvedores)
		{
			try
			{
				if (locationManager.isProviderEnabled(lstProvedor))
				{
					locationManager.requestLocationUpdates(lstProvedor, cTEMPO_MINIMO, cDISTANCIA_MINIMA, this);
					Location lobUltima = locationManager.getLastKnownLocation(lstProvedor);
					if (lobUltima != null && (location == null || lobUltima.getTime() > location.getTime()))
					{
						location = lobUltima;
					}
				}
			}
			catch (SecurityException | IllegalArgumentException e)
			{
				// sem permissão ou provedor inexistente: a posição fica como estava
			}
		}
		return location;
	}

	/** Latitude da última posição, ou 0.0 sem posição. */
	public double getLatitude()
	{
		return location == null ? 0.0 : location.getLatitude();
	}

	/** Longitude da última posição, ou 0.0 sem posição. */
	public double getLongitude()
	{
		return location == null ? 0.0 : location.getLongitude();
	}

	/** Para de receber atualizações. */
	public void stopUsingGPS()
	{
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location pLocation)
	{
		location = pLocation;
	}

	@Override
	public void onStatusChanged(String pstProvedor, int pinStatus, Bundle pExtras)
	{
	}

	@Override
	public void onProviderEnabled(String pstProvedor)
	{
	}

	@Override
	public void onProviderDisabled(String pstProvedor)
	{
	}
}
