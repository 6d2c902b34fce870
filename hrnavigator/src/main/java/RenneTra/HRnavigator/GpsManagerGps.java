/*
 * Feeds fixes and GNSS status events from the GPS provider into the gpsInfo inherited from
 * GpsManager, and notifies the listener. openGPS must run first: it creates gpsInfo and lastCoord,
 * then registers the GNSS callback and location updates. closeGPS removes both, reports fix_mode
 * -1, and lets the base class drop gpsInfo. After that the status and location handlers return
 * early.
 */
package RenneTra.HRnavigator;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * @brief GPSマネージャークラス
 */
public class GpsManagerGps extends GpsManager implements GpsStatus.Listener, LocationListener{
	/**
	 * -1 after construction, 0 after openGPS, then the utctime in seconds of the latest fix.
	 */
	int        lastTime;  //!< 最終受信UTC時刻
    Coordinate lastCoord; //!< 最終受信位置
    /**
     * Android 11 and later refuse GpsStatus listeners; the GNSS status events are handed on to
     * onGpsStatusChanged as the GpsStatus events they replace.
     */
    private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        // Each override passes on one GpsStatus event constant, so status-event handling stays in
        // onGpsStatusChanged.
        @Override
        public void onStarted() {
            onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        }

        @Override
        public void onStopped() {
            onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
        }
    };
    
    /**
     * @brief コンストラクタ
     */
    public GpsManagerGps(LocationManager m) {
    	super(m);
        lastTime = -1;
        lastCoord = null;
    }

    /**
     * @brief 接続モード取得
     * @return 接続モード
     */
    @Override
    public int getProviderType() {
    	return PROVIDER_TYPE_GPS;
    }

    /**
     * @brief 測位ステータス変更ハンドラ(android.location.GpsStatus.Listener)
     * @return なし
     */
    public void onGpsStatusChanged(int event) {
        if (gpsInfo == null) {
        	// しまってるよ
        	return;
        }
        // Position fields are refreshed from the provider's last known location before the status
        // is reported; setGpsInfo ignores a null location and keeps the earlier values.
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        setGpsInfo(loc);
        // STARTED sets fix_mode 1, STOPPED sets -1 and FIRST_FIX sets 3, each followed by a
        // listener call; any other event only refreshes the position and notifies nobody.
        switch (event) {
        case GpsStatus.GPS_EVENT_STARTED:   //測位開始
    		gpsInfo.fix_mode = 1;
    		if (listener != null) {
    			listener.onStatusChanged(gpsInfo);
    		}
            break;
        case GpsStatus.GPS_EVENT_STOPPED:   //測位停止
    		gpsInfo.fix_mode = -1;
    		if (listener != null) {
    			listener.onStatusChanged(gpsInfo);
    		}
            break;
        case GpsStatus.GPS_EVENT_FIRST_FIX: //初回測位
    		gpsInfo.fix_mode = 3;
    		if (listener != null) {
    			listener.onStatusChanged(gpsInfo);
    		}
           break;
        }
    }

    /**
     * @brief 位置情報変更ハンドラ(android.location.LocationListener)
     * @return なし
     */
    public void onLocationChanged(Location loc) {
        if (gpsInfo == null) {
        	// しまってるよ
        	return;
        }
    	setGpsInfo(loc);
        // A fix is reported only while fix_mode is not -1 and accuracy is under 200 m; with
        // accuracy 250 the listener is skipped, but lastCoord and lastTime still advance.
        if ((listener != null) && (gpsInfo.fix_mode != -1) && (gpsInfo.accuracy < 200)) {
    		listener.onStatusChanged(gpsInfo);
        }
        // Requires openGPS to have run, since the constructor leaves lastCoord null.
        lastCoord.latitude  = gpsInfo.latitude;
        lastCoord.longitude = gpsInfo.longitude;
        lastTime = gpsInfo.utctime;
    }

    /**
     * @brief 位置情報有効化ハンドラ(android.location.LocationListener)
     * 位置情報機器が有効化された際に呼ばれる
     * @return なし
     */
    public void onProviderEnabled(String provider) {
    	// Marks the provider as enabled but not yet fixed; the listener is not told here.
    	gpsInfo.fix_mode = 0;
    }

    /**
     * @brief 位置情報無効化ハンドラ(android.location.LocationListener)
     * 位置情報機器が無効化された際に呼ばれる
     * @return なし
     */
    public void onProviderDisabled(String provider) {
    	// Only while open is the disabled state written and reported.
    	if (gpsInfo != null) {
    	    gpsInfo.fix_mode = -1;
    		if (listener != null) {
    			listener.onStatusChanged(gpsInfo);
    		}
    	}
    }

    /**
     * @brief GPSステータス変更ハンドラ(android.location.LocationListener)
     * @return なし
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * @brief GPS検出開始
     * @param period 測位周期
     * @return 検出開始の成否
     */
    public boolean openGPS(int period) {
    	if (super.openGPS(period) == false) {
    		return false;
    	}
    	lastTime  = 0;
        lastCoord = new Coordinate();

        // GPS開始
        if (locationManager != null) {
        	locationManager.registerGnssStatusCallback(gnssStatusCallback, null);
        	// Asks for GPS fixes no more often than every 1000 ms or 1 m of movement, delivered to
        	// onLocationChanged.
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, this);
        }
    	return true;
    }
    

    /**
     * @brief GPS検出停止
     * @return 検出停止の成否
     */
    public boolean closeGPS() {
        // GPS停止
        if (locationManager != null) {
            // Updates are removed first, then fix_mode -1 is reported, then super.closeGPS clears
            // gpsInfo so any late callback returns early.
            locationManager.removeUpdates(this);
        	locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
        }
    	if (gpsInfo != null) {
        	gpsInfo.fix_mode = -1;
        	if (listener != null) {
        		listener.onStatusChanged(gpsInfo);
        	}
    	}
    	return super.closeGPS();        
    }
}
