package RenneTra.HRnavigator;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @brief 時刻と心拍数の組
 */
class IntTimes {
    public int time;
    public int hr;

    /**
     * @brief コンストラクタ
     */
    public IntTimes() {
        hr = 0;
    }
  
    /**
     * @brief コンストラクタ
     */
    public IntTimes(int t, int h) {
        time = t;
        hr = h;
    }
    
    /**
     * @brief リストア
     * @param s 入力ストリーム
     * @return 復元に成功・失敗
     */
    public boolean restore(RandomAccessFile s) {
    	// Reads 8 bytes, time then hr, as big-endian ints in save's order. On end of file or an
    	// error it returns false, and time may already be overwritten.
    	boolean res = false;
    	try {
	        time = s.readInt();
	        hr = s.readInt();
	        res = true;
    	} catch(IOException ex) {
    	}
        return res;
    }
    
    /**
     * @brief Store
     * @param s 出力ストリーム
     * @return 保存に成功・失敗
     */
    public boolean save(RandomAccessFile s) {
    	// Writes time then hr. restore() must read them in the same order.
    	boolean res = false;
    	try {
	        s.writeInt(time);
	        s.writeInt(hr);
	        res = true;
    	} catch(IOException ex) {
    	}
        return res;
    }
}
