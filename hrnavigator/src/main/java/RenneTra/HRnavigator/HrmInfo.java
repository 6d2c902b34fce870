package RenneTra.HRnavigator;

/**
 * @brief 心拍情報クラス
 */
public class HrmInfo {
    /**
     * Filled from System.currentTimeMillis(), so milliseconds since the Unix epoch.
     */
    public long utcTime;   //!< UTC時刻(msec)
    public int  status;    //!< データ状態(-1:通信エラー、0:確立、1:心拍検出)
    public int  bpm;       //!< 心拍数[bpm]
}
