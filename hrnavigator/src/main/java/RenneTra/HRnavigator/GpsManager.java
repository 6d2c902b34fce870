package RenneTra.HRnavigator;

import android.location.Location;
import android.location.LocationManager;

/**
 * @brief GPSマネージャー
 */
public class GpsManager {
	//! 接続モード定数
	public final static int PROVIDER_TYPE_UNKNOWN      = 0; //!< 不明
	public final static int PROVIDER_TYPE_BLUETOOTH    = 1; //!< Bluetooth
	public final static int PROVIDER_TYPE_GPS          = 2; //!< GPS
	public final static int PROVIDER_TYPE_NETWORK      = 3; //!< Network
	
    /*
     * ステータス変更リスナ
     */
	public interface onStatusChangedListener {
		public void onStatusChanged(GpsInfo gi);
	}
	
    protected String         deviceName;      //!< Bluetoothデバイス名
    protected onStatusChangedListener listener;//!< ステータス変更リスナ
    protected LocationManager locationManager; //!< Android:位置情報マネージャー
    protected GpsInfo        gpsInfo;         //!< GPS情報
    protected int            updatePeriod;    //!< 更新周期(msec)
    														
    /**
     * @brief コンストラクタ
     */
    public GpsManager(LocationManager m ) {
    	deviceName      = null;
    	listener        = null;
    	locationManager = m;
    	gpsInfo         = null;
        updatePeriod    = 1000;
    }
    
    /**
     * @brief 接続モード取得
     * @return 接続モード
     */
    public int getProviderType() {
    	// The base class has no real provider. Subclasses override this.
    	return PROVIDER_TYPE_UNKNOWN;
    }
    
    /**
     * @brief Bluetoothデバイス名設定
     * @param name Bluetoothデバイス名
     * @return なし
     */
    public void setDeviceName(String name) {
    	deviceName = name;
    }
    
    /**
     * @brief ステータス変更リスナ設定
     * @param l 測位情報ステータス変更リスナ
     * @return なし
     */
    public void setStatusChangedListener(onStatusChangedListener l) {
    	listener = l;
    }

    /**
     * @brief 現在地取得
     * @return 座標
     */
    public Coordinate getCurrentCoordinate() {
        // Before openGPS or after closeGPS this returns (0,0) rather than null.
        if (gpsInfo != null) {
        	return new Coordinate(gpsInfo.latitude, gpsInfo.longitude);
        }
        return new Coordinate(0.0, 0.0);
    }

    /**
     * @brief GPS検出開始
     * @param period 測位周期
     * @return 検出開始の成否
     */
    public boolean openGPS(int period) {
        updatePeriod = period;
        gpsInfo  = new GpsInfo();
        // -1 means "not supported" until a provider event changes it.
        gpsInfo.fix_mode  = -1;
        gpsInfo.latitude  = 0.0;
        gpsInfo.longitude = 0.0;
       return true;
    }
    

    /**
     * @brief GPS-GPS情処理
     * @param loc ロケータ
     * @return true:成功、false:失敗
     */
    protected boolean setGpsInfo(Location loc) {
        // When closed or given no location, gpsInfo is left unchanged.
        if ((loc == null) || (gpsInfo == null)) {
            return false;
        }
        
        // The casts truncate bearing and altitude to whole numbers. Values outside the short range
        // do not keep their value.
        gpsInfo.direction = (short)loc.getBearing();        //!< 進行方向[°]
        // getTime() is in milliseconds. Dividing by 1000 gives seconds, which fit in an int only
        // while below 2^31.
        gpsInfo.utctime   = (int)(loc.getTime()/1000);      //!< UTC時刻
        gpsInfo.latitude  = loc.getLatitude();              //!< 緯度[°]
        gpsInfo.longitude = loc.getLongitude();             //!< 経度[°]
        gpsInfo.altitude  = (short)loc.getAltitude(); //!< 高度[m]
        // 速度[km/h]
        gpsInfo.velocity  = loc.getSpeed() * 3600 /1000; //!< 時速
        gpsInfo.accuracy  = loc.getAccuracy();            //!< 精度
        
    	return true;
    }
    
    /**
     * @brief GPS検出停止
     * @return 検出停止の成否
     */
    public boolean closeGPS() {
    	// Clearing gpsInfo is what makes the subclass handlers ignore later callbacks.
    	gpsInfo = null;
    	return true;
    }
}
