package RenneTra.HRnavigator;

/**
 * @brief Common class for Heart rate monitor
 * The subclass written with the definite meaning in these callback functions.
 *
 * Meaning of callback of onHrStatusChanged
 * EVENT_CONNECT  Establishment of connection (connection establishment of Bluetooth)
 * EVENT_HR       Detection of heart rate change (heart rate was in the state read properly)
 * EVENT_ERROR    Error of Bluetooth (disconnection/communication error etc.)
 */
public class HRMonitor {

    /**
     * @brief デバイスタイプ定数
     * @{
     */
    public final static int HRM_MOCK    = -1; //!< Type():Dummy type
    /**
     * Values returned by getProviderType().
     */
    public final static int HRM_POLAR   =  0; //!< Type():Polar
    //@}

    /**
     * @brief イベント定数
     * @{
     */
    public final static int EVENT_CONNECT = 0;    //!< 接続確立
    public final static int EVENT_HR      = 1;    //!< HR検出
    public final static int EVENT_ERROR   = -1;   //!< エラー
    //@}
    
    /**
     * @brief State-change listener
     */
    public interface onStatusChangedListener {
        //! Event
        /**
         * @param [in] hrmInfo   Monitor information whose status has changed
         * @return none
         */
        void onHrStatusChanged(HrmInfo hrmInfo);
    }

    protected String              deviceName; //!< Device name to connect
    protected HrmInfo             hrmInfo;    //!< Heart-rate information
    protected onStatusChangedListener listener;   //!< State-change listener

    /**
     * @brief Constructor
     */
    public HRMonitor() {
        deviceName = null;
        listener   = null;
        hrmInfo    = new HrmInfo();
        hrmInfo.utcTime = 0;
        // Status starts as EVENT_ERROR, meaning not connected.
        hrmInfo.status  = EVENT_ERROR;
        hrmInfo.bpm     = 0;
    }
    
    /**
     * @brief Acquire the device type.
     * This is overridden by the subclass
     */
    public int getProviderType() {
    	// The base class behaves as the mock device.
    	return HRM_MOCK;
    }
    
    /**
     * @brief Start HR detecting
     * @param devName Name of device the main body connects
     * @return Establish success or failure of connection
     */
    public boolean openHRM(String devName) {
    	// Mock behaviour: CONNECT and then HR with 0 bpm are delivered synchronously on the
    	// caller's thread, but only if the listener was set before this call.
    	deviceName = devName;
    	// Test events for onHrStatusChanged
    	if (listener != null) {
	    	hrmInfo.utcTime = System.currentTimeMillis();
	    	hrmInfo.bpm     = 0;
	    	hrmInfo.status  = EVENT_CONNECT;
	        listener.onHrStatusChanged(hrmInfo);  // It considers connection possible
	    	hrmInfo.bpm     = 0;
	    	hrmInfo.status  = EVENT_HR;
	        listener.onHrStatusChanged(hrmInfo);  // The HR value of (0) reading was assumed
    	}
        return true;
    }
    
    /**
     * @brief Set up listener for heart rate information.
     * @param lsnr Setup listener of heart rate device information change
     * @return Non
     */
    public void setStatusChangedListener(onStatusChangedListener lsnr) {
        listener = lsnr;
    }    
    
    /**
     * @brief Disconnect
     * @return Establish success or failure of disconnection
     */
    public boolean closeHRM() {
        // The base class holds no connection, so there is nothing to release.
        return true;
    }

}
