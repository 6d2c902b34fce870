/*
 * Reads heart-rate values from a bonded Bluetooth device, chosen by name, over an RFCOMM socket on
 * a background thread. run() connects, parses framed bytes and sends EVENT_CONNECT, EVENT_HR or
 * EVENT_ERROR through notifyEvent. The Handler writes each into hrmInfo and calls the listener on
 * the thread that created this object. openHRM starts the thread, and closeHRM interrupts it and
 * waits until run() clears thread.
 */
package RenneTra.HRnavigator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * @brief Class for polar heart-rate monitor
 */
public class HRMPolar extends HRMonitor implements Runnable {
    private BluetoothAdapter btAdapter;
    /**
     * Volatile because run() sets it to null on the reader thread while closeHRM polls it on the
     * caller's thread.
     */
    private volatile Thread  thread;
    
    /**
     * Created at construction with no Looper given, so it binds to that thread's Looper; hrmInfo
     * is written and the listener called there, not on the reader thread.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// The timestamp is taken when the message is handled, not when the byte was read.
    		hrmInfo.utcTime = System.currentTimeMillis();
    		hrmInfo.bpm     = msg.arg1;
    		hrmInfo.status  = msg.what;
    		if (listener != null) {
    			listener.onHrStatusChanged(hrmInfo);
    		}
    	}
    };
    
    /**
     * what carries the event and arg1 the bpm, which is 0 for connect and error.
     */
    private void notifyEvent(int event, int hr) {
    	Message msg = new Message();
    	msg.what = event;
    	msg.arg1 = hr;
    	handler.sendMessage(msg);
    }
    
	/**
	 * @brief 接続モード取得
	 * @return 接続モード
	 */
	public int getProviderType() {
    	return HRM_POLAR;
    }
    
    /**
     * @brief コンストラクタ
     */
    public HRMPolar() {
    	btAdapter = null;
    	thread    = null;
    }
    
    /**
     * @brief HRM監視開始
     * @param devName 接続先デバイス名
     * @return 検出開始の成否
     */
    public boolean openHRM(String devName) {
    	deviceName = devName;
    	// Returns true at once; connection success or failure arrives later as EVENT_CONNECT or
    	// EVENT_ERROR.
    	btAdapter = BluetoothAdapter.getDefaultAdapter();
    	thread = new Thread(this);
    	thread.start();
    	return true;
    }
    
    /**
     * @brief HRM監視停止
     * @param なし
     * @return 検出停止の成否
     */
    public boolean closeHRM() {
    	// 受信スレッドとは切り離して待ち、終了を待ち合わせ
    	listener = null;
    	// listener is cleared first, so events still queued during shutdown are dropped by the
    	// Handler. The interrupt ends the 100 ms sleep in the receive loop.
    	if (thread != null) {
            thread.interrupt();
    	}
    	// Polls every 100 ms until run() sets thread to null; if this caller is interrupted it
    	// stops waiting.
    	while (thread != null) {
        	try {Thread.sleep(100);} 
        	catch (InterruptedException ex) {
        		break;
        	}
        }
    	return super.closeHRM();
    }
    
    /**
     * @brief 受信スレッド
     */
	public void run() {
		BluetoothSocket skt = null;
		InputStream in = null;
		int cnt;
		int len;
		int[] buf = new int[256];
		
		try {
            // A disabled adapter or an unmatched name falls to the outer catch, which posts
            // EVENT_ERROR.
            if (btAdapter == null || btAdapter.isEnabled() == false) {
                // Bluetooth無効
                throw new IOException(); 
            }
            // 接続先デバイス検索
            BluetoothDevice remoteDevice = null;
            for (BluetoothDevice device : btAdapter.getBondedDevices()) {
                // Exact name match; the first bonded device that matches is used.
                if (0 == device.getName().compareTo(deviceName)) {
                	// 見つかった
                	remoteDevice = device;
                	break;
                }
            }
            if (remoteDevice == null) {
            	// 見つからなかった
                throw new IOException();
            }
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            skt = remoteDevice.createRfcommSocketToServiceRecord(uuid);
            in = null;
        	try {
                skt.connect();
                in = skt.getInputStream();
                // 接続完了,受信ループ
                notifyEvent(EVENT_CONNECT, 0);
            	cnt = 0;
            	len = 0;
                for (;;) {
                	if (in.available() <= 0) {
                		// 無受信データは待ち
            	    	Thread.sleep(100);
            	    	continue;
                	}
                	buf[cnt] = in.read();
                	// cnt is the position in the packet. At 0 it waits for 0xFE. At 1 it stores
                	// the length unless the byte is another 0xFE. Later bytes are stored until cnt
                	// reaches len. With len 8, bytes 0–7 fill buf, then buf[5] is reported if
                	// nonzero. A 0xFE in the data is stored and counted without ending the packet.
                	switch (cnt) {
                	case 0:         // パケット開始マーカ0xFE待ち
                		if (buf[cnt] == 0xFE) {
                			cnt++;
                		}
                		continue;
                	case 1:         // パケット長読み込み
                		if (buf[cnt] != 0xFE) {
                			len = buf[cnt];
                		}
                		cnt++;
                	    continue;
                	case 2:         // データ読み込み
                	default:        // データ読み込み
                		if (buf[cnt] == 0xFE) {
                			cnt++;
                			continue;
                		}
                		if (++cnt >= len) {
                			// 全データ読み込み完了
                    		if ((cnt >= 5) && (buf[5] != 0)) {
                    			notifyEvent(EVENT_HR, buf[5]);
                    		}
                    		// 最初から
                			cnt = 0;
                			len = 0;
                		}
                		continue;
                	}
                }
        	} catch(IOException ex) {}
        	// Reached when connect or a read fails after the socket was created.
        	notifyEvent(EVENT_ERROR, 0);
        } 
		catch(IOException ex) {
			notifyEvent(EVENT_ERROR, 0);
         } 
		catch(InterruptedException ex) {}	// 終了指示
		try {
			if (in != null) in.close();
			if (skt != null) skt.close();
 		} catch(IOException ex) {
 		}
		// Clearing thread ends the wait loop in closeHRM.
		thread = null;
	} 
}
