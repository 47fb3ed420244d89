package com.zalbetec.ormob;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Ouvinte de localização do menu principal; guarda a última posição em campos estáticos
 * (0.0 até chegar a primeira).
 */
public class LocationManagerHelper implements LocationListener
{
	private static double latitude  = 0.0;
	private static double longitude = 0.0;

	public static double getLatitude() {return latitude;}
	public static double getLongitude() {return longitude;}

	@Override
	public void onLocationChanged(Location pLocation)
	{
		latitude  = pLocation.getLatitude();
		longitude = pLocation.getLongitude();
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
