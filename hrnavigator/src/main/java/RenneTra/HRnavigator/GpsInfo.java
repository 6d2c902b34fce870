/*
 * Holds one GPS reading: time, status, position, speed, heading, altitude, fix mode and accuracy.
 * The copy constructor copies each field, all primitives, so later writes to the source leave the
 * copy unchanged.
 */
package RenneTra.HRnavigator;

/**
 * @brief GPS情報クラス
 */
public class GpsInfo {
    /**
     * In seconds; GpsManager.setGpsInfo fills it with the location time in milliseconds divided by
     * 1000.
     */
    public int   utctime;    //!< 世界協定時
    public short status;     //!< ステータス
    public double latitude;  //!< 緯度
    public double longitude; //!< 経度
    public double velocity;  //!< 速度[km/h]
    public short direction;  //!< 進行方向[度]
    public short altitude;   //!< 高度[m]
    public short fix_mode;   //!< 捕捉状態(-1:非対応、0:未捕捉、1:2D、2:3D、3:推測)
    public float accuracy;   //!< 測位誤差[m]

    /*
     * コンストラクタ
     */
    public GpsInfo() {}

    /*
     * コピーコンストラクタ
     */
    public GpsInfo(GpsInfo src) {
        utctime   = src.utctime;
        status    = src.status;
        latitude  = src.latitude;
        longitude = src.longitude;
        velocity  = src.velocity;
        direction = src.direction;
        altitude  = src.altitude;
        fix_mode  = src.fix_mode;
        accuracy  = src.accuracy;
    }
}
