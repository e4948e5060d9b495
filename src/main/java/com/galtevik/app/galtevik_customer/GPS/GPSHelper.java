/*
 * Keeps the latest GPS and network fixes for the app as a synchronized singleton. initLocation
 * seeds both from last-known fixes within 90 s of now and subscribes one listener to both
 * providers at 1000 ms and 1 m. Every fix goes through setLoctaion, which copies it into its
 * provider's slot, sets the enabled flag and tells TmapHelper. getLastLocation prefers a recent
 * GPS fix, then a recent network fix, else the newer of the two. Nothing happens while DataMgr
 * reports GPS as unused.
 */
package com.galtevik.app.galtevik_customer.GPS;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.galtevik.app.galtevik_customer.DataMgr;
import com.galtevik.app.galtevik_customer.GalteVikDefine;
import com.galtevik.app.galtevik_customer.GalteVikLog;
import com.galtevik.app.galtevik_customer.Tmap.TmapHelper;

public class GPSHelper {
	private LocationManager m_locationManager = null;
	private boolean m_bGpsEnable = false;
	
	/**
	 * Both slots start as empty Location objects with time 0 and are updated in place.
	 */
	private Location m_locationGps;
	private Location m_locationNetwork;
	
	private static GPSHelper gpsHelper = null;
	public GPSHelper(){
		m_bGpsEnable = false;
		m_locationGps = new Location(LocationManager.GPS_PROVIDER);
		m_locationNetwork = new Location(LocationManager.NETWORK_PROVIDER);
	}
	
	public synchronized void setGpsEnable(boolean bGpsEnable){
		m_bGpsEnable = bGpsEnable;
	}
	
	/**
	 * Depends on initLocation: with no manager, or the GPS provider off, it returns false whatever
	 * the flag says.
	 */
	public synchronized boolean isGpsEnable(){
		if(m_locationManager != null && m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true)
			return m_bGpsEnable;
		else
			return false;
	}
	public static GPSHelper getInstance()
	{
		// The class lock ensures concurrent first calls share one instance.
		synchronized (GPSHelper.class) {
			if( gpsHelper == null ) {
				gpsHelper = new GPSHelper();
				GalteVikLog.d( "new GPSHelper()" );
			}
		}
		
		return gpsHelper;
	}
	
	/**
	 * Only location changes are handled; each one is passed to setLoctaion.
	 */
	LocationListener mLocationListener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location){
			setLoctaion(location);
			GalteVikLog.d("setLoctaion : " + location.getProvider());			
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras){
		}
		@Override
		public void onProviderEnabled(String provider){
		}
		@Override
		public void onProviderDisabled(String provider){
		}
	};
	
	
	public synchronized void initLocation(Context context)
	{
		if(true == DataMgr.getInstance().isUseGps()) {		
			try {
				// Set up only once. A later call does nothing while the manager is non-null; a
				// SecurityException clears it, so a later call tries again.
				if( m_locationManager == null ) {
					long curTime = GalteVikDefine.getCurTime();
					m_locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
					
					if( m_locationManager != null ) {
						Location location = m_locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						// A fix is used only if its time is within 90,000 ms either side of now;
						// at now 1,000,000 that is 910,001 to 1,089,999. The network fix is
						// applied after GPS, so both slots may be seeded.
						int nGapTime = 90000;
						if(location != null) {
							long updateTime = location.getTime();
							if(curTime-nGapTime < updateTime && updateTime < nGapTime+curTime){
								setLoctaion(location);
							}
						}
						location = m_locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if(location != null){
							long updateTime = location.getTime();
							if(curTime-nGapTime < updateTime && updateTime < nGapTime+curTime){
								setLoctaion(location);
							}
						}
						
						m_locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
								1000,							// 업데이트 주기 
								1,								// 업데이트 위치 
								mLocationListener);
				        m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				        		1000,							// 업데이트 주기 
								1,								// 업데이트 위치 
								mLocationListener);
					}
				}
			}
			catch (SecurityException e) {
				e.printStackTrace();
				// The manager is usually absent because location permission was denied.
				m_locationManager = null;
			}
		}
	}
	
	public synchronized void setLoctaion(Location location)
	{
		if(true == DataMgr.getInstance().isUseGps()) {
			// Fixes from other providers are not stored, but TmapHelper is still told.
			if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				// Copies into the stored object, so a Location returned earlier by getLastLocation
				// also sees later fixes.
				m_locationGps.set(location);
				setGpsEnable(true);
			}
			else if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
				m_locationNetwork.set(location);
				setGpsEnable(true);
			}
			TmapHelper.getInstance().changeLocation();
		}
	}
	
	public synchronized Location getLastLocation()
	{
		Location returnLocation = null;
		if(true == DataMgr.getInstance().isUseGps()) {
			long curTime = GalteVikDefine.getCurTime();
			int nGapTime = 90000;
			
			// GPS는 현재 시각 기준 90초 이내의 GPS를 return한다.
			if(curTime-nGapTime < m_locationGps.getTime() && m_locationGps.getTime() < nGapTime+curTime){
				returnLocation = m_locationGps;
			} 
			// GPS로 부터 획득한 정보가 없는 경우, Network로 부터 획득한 90초 이내의 정보를 Return한다.
			else if(curTime-nGapTime < m_locationNetwork.getTime() && m_locationNetwork.getTime() < nGapTime+curTime){			
				returnLocation = m_locationNetwork;
			}
			
			// GPS와 Network로부터 획득한 정보가 모두 90초가 넘는 경우, Null을 Return하는 것이 아니라, 둘 중에 더 최근 것을 보낸다.
			if (returnLocation == null) {
				// If both times are equal, the network fix is returned.
				if (m_locationGps.getTime() > m_locationNetwork.getTime()) returnLocation = m_locationGps;
				else returnLocation = m_locationNetwork; 
			} 		
		}
		return returnLocation;
	}
}
