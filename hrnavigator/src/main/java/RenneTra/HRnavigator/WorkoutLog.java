/*
 * Records one workout into a binary log file and later exports it as HRM text, GPX, or both. The
 * log holds a header of settings and running totals padded to HEADER_LENGTH bytes, followed by one
 * 32-byte record (int heart rate, double speed, int altitude, double latitude, double longitude)
 * for each stored sample. The calls run in this order: prepareLog or restoreLog, then startLog,
 * then putLog for each reading. putLog smooths the values, updates the totals, rewrites the header
 * and appends a record. exportHRM shows a dialog and runs run() on a new thread, which reads the
 * records back into the chosen formats and posts the outcome to the handler, which dismisses the
 * dialog, marks success with MAGIC_NO2 and closes the log.
 */
package RenneTra.HRnavigator;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class WorkoutLog implements Runnable
{
    /**
     * Header identifiers checked by restore and isValid. MAGIC_NO is the initial value, and
     * MAGIC_NO2 replaces it once an export has succeeded, so a saved header records whether the
     * workout was exported.
     */
    public static final int MAGIC_NO = -1308321935;
    public static final int MAGIC_NO2 = -1721498350;
    /**
     * Size of the header region. save pads a new file with zeros up to this offset, and every
     * reader seeks here before the first record, so the header fields must fit inside it.
     */
    private static final int HEADER_LENGTH = 2048;
    
    //------------------------------------------------------------------
    //    public member variables.
    public int magicNo = MAGIC_NO;     // 識別子(MAGIC_NO固定)
    /**
     * Defaults written unchanged into the [Params] section unless restore overwrites them from a
     * log header.
     */
    public int version = 106;          // バージョン
    public int monitor = 12;           // 心拍計種別
    public String smode = "101000100"; // センサーモード
    
    public Date startTime;             // ワークアウトの開始時刻
    /**
     * Seconds between stored samples. putLog stores only when elapsedSec is a multiple of it, and
     * the export code multiplies sample counts by it to get durations and timestamps.
     */
    public int interval = 5;           // サンプリング間隔
    public int upper[] = new int[3];   // 上限心拍数1～3
    public int lower[] = new int[3];   // 下限心拍数1～3
    public int upperTH;                // 上限TH心拍数
    public int lowerTH;                // 下限TH心拍数
    public int timer[] = new int[3];   // インターバルタイマー 
    public int activeLimit;            // Active限界値
    public int maxHr;                  // 最高心拍数
    public int restHr;                 // 安静時心拍数
    public int startDelay;             // スタート遅延時間
    public int vo2Max;                 // VO2max
    public int weight;                 // 体重
    public int hrZones[] = new int[11]; // 心拍ゾーン
    public int swapTimes[] = new int[3];
    public String note = "";           // Note  
    public int numSamples;             // サンプル数
    /**
     * All three entries are saved, restored and exported, but putLog accumulates time only into
     * entry 0.
     */
    public Summary summary123[] = new Summary[3]; // 上限1～3、下限1～3の計測結果
    public Summary summaryTH = new Summary(); // THの計測結果
    public double distance;            // 走行距離
    public double vAve;                // 平均速度
    private double vMax = 0;           // 最大速度
    private double vTotal = 0;         // 総計速度
    private double altTotal = 0;       // 総計高度
    private int altMax = 0;            // 最大高度
    private int odoMeter = 0;          // 積算距離
    private int acent = 0;             // 無効
    
    /**
     * Size of the three smoothing buffers. It must equal WEIGHTS.length, because the mean loop
     * indexes both with the same j.
     */
    private int avebufLen = 5;
    
    /**
     * Ring buffers of heart rate, speed and altitude that feed the weighted mean in putLog,
     * indexed by numSamples modulo avebufLen.
     */
    private int[] hBuf = null;
    private double[] vBuf = null;
    private int[] aBuf = null;
    
    /**
     * Created by the no-argument Handler constructor, so messages run on the thread that
     * constructed this WorkoutLog, not on the export thread. The message's what field is 0 when
     * every write succeeded and -1 otherwise.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            
            // A successful export changes the identifier before closeLog, so the header that
            // closeLog saves carries MAGIC_NO2.
            if(msg.what == 0) magicNo = MAGIC_NO2;
            
            unprepareLog();
            closeLog();
        }
    };
    
    public int getMagicNo()
    {
        return magicNo;
    }
    
    //------------------------------------------------------------------
    //    private member variables.
    private String logName = null;                   // ログファイルパス名
    private RandomAccessFile logFile = null;         // ログファイル
    private String workoutName = null;
    private Thread thread = null;
    /**
     * Shared by run and putStr. run sets it to true and combines each section's result into it,
     * and putStr clears it on any failed write, so one bad line fails the whole export.
     */
    private boolean exported;                        // 書き出しが全て成功したか
    /**
     * Encoding used by putStr for every line. run sets it before each format's writes, so it must
     * not change while a file is being written.
     */
    private String charset = "SJIS";                 // putStrの文字コード
    private ProgressDialog progressDialog = null;
    private Context context = null;
    /**
     * Bit flags: 1 writes the .hrm file and 2 writes the .gpx file, so 3 writes both.
     */
    private int exportFormat = 1;
    
    private static final int MAX_LAPCOUNT = 200;
    /**
     * Lap split records, filled in order by putLog and restore. Slots at or beyond lapCount stay
     * null.
     */
    private IntTimes[] intTimes;
    private int lapCount = 0;                    // ラップ数

    public int getNumSamples()
    {
        return numSamples;
    }
    
    /**
     * Writes the reading into slot numSamples % avebufLen. numSamples only advances when a sample
     * is stored, so readings between stored samples overwrite one slot; with interval 5, the
     * readings at seconds 1 to 4 are replaced by the reading at second 5 before it is averaged.
     * WEIGHTS are applied by slot index, not by the age of the reading.
     */
    private void aveBuf(int hr, double v, int alt)
    {
        int pos = numSamples % avebufLen;
        hBuf[pos] = hr;
        vBuf[pos] = v;
        aBuf[pos] = alt;
    }
    
    // 移動平均の重み
    private static final double[] WEIGHTS = { 0.2, 0.4, 1.0, 0.4, 0.2 };
    
    private void resetBuf()
    {
        for(int j = 0; j < avebufLen; j++)
        {
            hBuf[j] = 0;
            vBuf[j] = 0;
            aBuf[j] = 0;
        }
    }
    
    public boolean isValid()
    {
        return magicNo == MAGIC_NO || magicNo == MAGIC_NO2;
    }
    
    // プログレスダイアログを表示して書き込み処理に入る
    public boolean exportHRM
        (
        Context con,
        String workoutName,
        int exportFormat
        )
    {
        this.workoutName = workoutName;
        this.exportFormat = exportFormat;
        this.context = con;
        
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        String message = context.getString(R.string.msg_save_workout);
        
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(30);
        progressDialog.incrementSecondaryProgressBy(70);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        // The new thread runs run(), which reads logFile while this thread keeps going, so logFile
        // must stay open until the handler calls closeLog.
        thread = new Thread(this);
        thread.start();
        
        return true;
    }
    
    // 書き込み処理のメイン
    public void run()
    {
        try
        {
            exported = true;
            if((exportFormat & 1) != 0)
            {
                charset = "SJIS";
                // 前回ファイルがあれば一旦消す
                if(new File(workoutName + ".hrm").exists())
                {
                    new File(workoutName + ".hrm").delete();
                }
                
                RandomAccessFile hrmFile = new RandomAccessFile(workoutName + ".hrm", "rw");

                exported = exportParams(hrmFile) && exported;
                exported = exportNote(hrmFile) && exported;
                exported = exportIntTimes(hrmFile) && exported;
                exported = exportSummary123(hrmFile) && exported;
                exported = exportSummaryTH(hrmFile) && exported;
                exported = exportHrZone(hrmFile) && exported;
                exported = exportTrip(hrmFile) && exported;
                exported = exportHrData(hrmFile) && exported;
                
                hrmFile.close();
            }
            
            if((exportFormat & 2) != 0)
            {
                // 前回ファイルがあれば一旦消す
                if(new File(workoutName + ".gpx").exists())
                {
                    new File(workoutName + ".gpx").delete();
                }
                
                RandomAccessFile gpxFile = new RandomAccessFile(workoutName + ".gpx", "rw");
                // GPX output is UTF-8 because its XML declaration says so, while the HRM block
                // above writes Shift_JIS.
                charset = "UTF-8";
                
                exported = writeGpxHeader(gpxFile) && exported;
                exported = writeGpxTrack(gpxFile) && exported;
                exported = writeGpxTrailer(gpxFile) && exported;
                
                gpxFile.close();
            }
            // A failed write or log read reports failure, so the log is not marked exported.
            handler.sendEmptyMessage(exported ? 0 : -1);
        }
        catch(IOException e)
        {
            // Reached when a file cannot be opened or closed; the handler then reports failure and
            // the log keeps its identifier.
            handler.sendEmptyMessage(-1);
        }
        
        thread = null;
    }
    
    /**
     * Builds the [Params] section from the current fields. Length is numSamples × interval seconds
     * in milliseconds; for example, 720 samples at 5 s give 3,600,000 ms, which hhmmss prints as
     * "01:00:00.0".
     */
    private boolean exportParams(RandomAccessFile hrmFile)
    {
        putStr(hrmFile, "[Params]");
        putStr(hrmFile, String.format("Version=%d", version));
        putStr(hrmFile, String.format("Monitor=%d", monitor));
        putStr(hrmFile, String.format("SMode=%s", smode));
        String date, starttime;
        if(startTime != null)
        {
            // The deprecated Date getters read the time in the device's default time zone and need
            // +1900 for the year and +1 for the month.
            date = String.format("%04d%02d%02d", 
                startTime.getYear()+1900, startTime.getMonth()+1, startTime.getDate());
            starttime = String.format("%02d:%02d:%02d.0",
                startTime.getHours(), startTime.getMinutes(), startTime.getSeconds());
        }
        else
        {
            // Used when startLog has never set startTime, so the section still has every key.
            date = "00000000";
            starttime = "00:00:00.0";
        }
        putStr(hrmFile, String.format("Date=%s", date));
        putStr(hrmFile, String.format("StartTime=%s", starttime));
        putStr(hrmFile, String.format("Length=%s", hhmmss((long)numSamples*interval * 1000)));
        putStr(hrmFile, String.format("Interval=%d", interval));
        for(int i = 0; i < 3; i++)
        {
            putStr(hrmFile, String.format("Upper%d=%d", i + 1, upper[i]));
            putStr(hrmFile, String.format("Lower%d=%d", i + 1, lower[i]));
        }
        for(int i = 0; i < 3; i++)
        {
            // Timers are held in seconds and converted to milliseconds for hhmmss; 90 gives
            // "00:01:30.0".
            putStr(hrmFile, String.format("Timer%d=%s", i + 1, hhmmss((long)timer[i] * 1000)));
        }
        putStr(hrmFile, String.format("ActiveLimit=%d", activeLimit));
        putStr(hrmFile, String.format("MaxHR=%d", maxHr));
        putStr(hrmFile, String.format("RestHR=%d", restHr));
        putStr(hrmFile, String.format("StartDelay=%d", startDelay));
        putStr(hrmFile, String.format("VO2max=%d", vo2Max));
        putStr(hrmFile, String.format("Weight=%d", weight));
        putStr(hrmFile, "");
        return true;
    }
    
    private boolean exportNote(RandomAccessFile hrmFile)
    {
        putStr(hrmFile, "[Note]");
        putStr(hrmFile, note);
        putStr(hrmFile, "");
        return true;
    }
    
    /**
     * Writes five lines for each lap: the split time and heart rate, then four fixed lines of
     * constants. With no laps only the blank separator line is written and the section header is
     * left out.
     */
    private boolean exportIntTimes(RandomAccessFile hrmFile)
    {
        if(lapCount != 0)
        {
            putStr(hrmFile, "[IntTimes]");
            for(int i = 0; i < lapCount; i++)
            {
                putStr(hrmFile,
                    String.format("%s\t%d\t%d\t%d\t%d",
                        hhmmss((long)intTimes[i].time*1000), 
                        intTimes[i].hr, 0, 0, 0));
                putStr(hrmFile, "3\t0\t0\t0\t0\t0");
                putStr(hrmFile, "0\t0\t0\t0\t0");
                putStr(hrmFile, "0\t0\t0\t0\t0\t0");
                putStr(hrmFile, "0\t0\t0\t0\t0");
            }
        }
        putStr(hrmFile, "");
        return true;
    }
    
    /**
     * For each of the three limit sets, writes a row of six zone durations in seconds and then the
     * limits that define them, followed by a closing line of 0 and the sample count.
     */
    private boolean exportSummary123(RandomAccessFile hrmFile)
    {
        putStr(hrmFile, "[Summary-123]");
        for(int i = 0; i < 3; i++)
        {
            putStr(hrmFile,
                String.format("%d\t%d\t%d\t%d\t%d\t%d",
                    summary123[i].total, summary123[i].aboveMax, 
                    summary123[i].aboveUpper, summary123[i].aboveLower,
                    summary123[i].aboveRest, summary123[i].belowRest));
            putStr(hrmFile,
                String.format("%d\t%d\t%d\t%d",
                    maxHr, upper[i], lower[i], restHr));
        }
        putStr(hrmFile, String.format("%d\t%d", 0, numSamples));
        putStr(hrmFile, "");
        
        return true;
    }
    
    private boolean exportSummaryTH(RandomAccessFile hrmFile)
    {
        putStr(hrmFile, "[Summary-TH]");
        putStr(hrmFile,
            String.format("%d\t%d\t%d\t%d\t%d\t%d",
                summaryTH.total, summaryTH.aboveMax, summaryTH.aboveUpper, summaryTH.aboveLower,
                summaryTH.aboveRest, summaryTH.belowRest));
        putStr(hrmFile,
            String.format("%d\t%d\t%d\t%d",
                maxHr, upperTH, lowerTH, restHr));
        putStr(hrmFile, String.format("%d\t%d", 0, numSamples));
        putStr(hrmFile, "");
        return true;
    }
    
    private boolean exportHrZone(RandomAccessFile hrmFile)
    {
        putStr(hrmFile, "[HRZones]");
        for(int i = 0; i < 11; i++)
        {
            putStr(hrmFile, String.format("%d", hrZones[i]));
        }
        putStr(hrmFile, "");
        return true;
    }
    
    /**
     * Trip values as scaled integers. Distance is ×10 and rounded: 5.23 gives (int)52.8 = 52.
     * Speeds are ×128: a vMax of 12.5 gives 1600. With numSamples 0 the averages divide 0.0 by 0
     * and give NaN, and casting NaN to int yields 0.
     */
    private boolean exportTrip(RandomAccessFile hrmFile)
    {
        putStr(hrmFile, "[Trip]");
        putStr(hrmFile, String.format("%d", (int)(distance * 10 + 0.5)));
        putStr(hrmFile, String.format("%d", acent)); // どうも使っていないらしい
        putStr(hrmFile, String.format("%d", numSamples * interval));
        putStr(hrmFile, String.format("%d", (int) (altTotal / numSamples + 0.5)));
        putStr(hrmFile, String.format("%d", altMax));
        putStr(hrmFile, String.format("%d", (int) (vTotal / numSamples * 128 + 0.5)));
        putStr(hrmFile, String.format("%d", (int) (vMax * 128 + 0.5)));
        putStr(hrmFile, String.format("%d", odoMeter));
        putStr(hrmFile, "");
        return true;
    }
    
    /**
     * Replays every stored record from HEADER_LENGTH onward and writes heart rate, speed ×10
     * rounded, and altitude as one tab-separated line. Latitude and longitude are read only to
     * move the pointer to the next 32-byte record. If no log is open the section is only its
     * header line.
     */
    private boolean exportHrData(RandomAccessFile hrmFile)
    {
        putStr(hrmFile, "[HRData]");
        if(logFile != null)
        {
            try
            {
                logFile.seek(HEADER_LENGTH);
                int hr;
                double speed;
                int alt;
                double lat;
                double lng;
                for(int i = 0; i < numSamples; i++)
                {
                    hr = logFile.readInt();                  // 心拍
                    speed = logFile.readDouble();            // 速度
                    alt = logFile.readInt();                 // 高度
                    lat = logFile.readDouble();              // 緯度
                    lng = logFile.readDouble();              // 経度
                    
                    putStr(hrmFile,
                        String.format("%d\t%d\t%d",
                        hr, (int) (speed * 10 + 0.5), alt));
                }
            }
            catch(IOException e)
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Starts a fresh log by deleting any old file, since "rw" would otherwise keep its old bytes,
     * and clearing the smoothing buffers. No header is written here; startLog writes the first
     * one.
     */
    public boolean prepareLog(String logName, boolean testMode)
    {
        this.logName = logName;
        try
        {
            if(new File(this.logName).exists())
            {
                new File(this.logName).delete();
            }
            logFile = new RandomAccessFile(this.logName, "rw");
        }
        catch(IOException e)
        {
            if(logFile != null)
            {
                logFile = null;
            }
            return false;
        }
        resetBuf();
        return true;
    }
    
    public boolean unprepareLog()
    {
        return true;
    }
    
    /**
     * Called for each reading with the caller's current lap count. When that count differs from
     * the stored one, the split for the lap just finished goes into intTimes at the old count; for
     * example, a change from 0 to 1 at 300 s with heart rate 150 stores (300, 150) in slot 0 and
     * sets lapCount to 1.
     */
    public boolean putLog(int elapsedSec, int hr, double speed, int alt, double lat, double lng, double dist, int lapCount)
    {
        if(this.lapCount != lapCount && lapCount < MAX_LAPCOUNT)
        {
            intTimes[this.lapCount] = new IntTimes(elapsedSec, hr);
            this.lapCount = lapCount;
        }
        
        aveBuf(hr, speed, alt);
        
        // Between sample points the reading only updates the smoothing buffer; nothing is stored
        // and no totals change.
        if(elapsedSec % interval != 0) return true;
        
        int hrMean = 0;
        int altMean = 0;
        double vMean = 0;
        double weightTotal = 0;
        // The compound += on int truncates each weighted term, e.g. 101 × 0.2 adds 20; the weights
        // sum to 2.2, so five readings of 100 give 220 / 2.2 = 100.
        // Only the slots filled so far count, so the first samples are not pulled toward zero.
        for(int j = 0; j < avebufLen && j <= numSamples; j++)
        {
            hrMean += hBuf[j] * WEIGHTS[j];
            vMean += vBuf[j] * WEIGHTS[j];
            altMean += aBuf[j] * WEIGHTS[j];
            weightTotal += WEIGHTS[j];
        }
        // The int sums are divided by the weight total and truncated again, so the mean is at most
        // one below the exact value.
        hrMean = (int) (hrMean / weightTotal);
        vMean /= weightTotal;
        altMean = (int) (altMean / weightTotal);
        
        distance = dist;
        // numSamples goes up before save, so the header written next already counts the record
        // appended after it.
        numSamples++;
        
        // Only limit set 0 is classified, checked from highest to lowest. With maxHr 190, upper
        // 170, lower 140, restHr 60 and a mean of 155, the first two tests fail and 155 ≥ 140 adds
        // interval to aboveLower. A mean exactly equal to upper[0] also lands in aboveLower.
        summary123[0].total += interval;
        if(hrMean > maxHr)
        {
            summary123[0].aboveMax += interval;
        }
        else if(hrMean > upper[0])
        {
            summary123[0].aboveUpper += interval;
        }
        else if(hrMean >= lower[0])
        {
            summary123[0].aboveLower += interval;
        }
        else if(hrMean > restHr)
        {
            summary123[0].aboveRest += interval;
        }
        else
        {
            summary123[0].belowRest += interval;
        }
        
        vTotal += vMean;
        if(vMean > vMax) vMax = vMean;
        // vAve is kept up to date on each stored sample so that a saved header always holds the
        // current average.
        vAve = vTotal / numSamples;
        altTotal += altMean;
        if(altMean > altMax) altMax = altMean;
        
        // ログファイルへ追記
        if(logFile != null)
        {
            try
            {
                // The header is rewritten at offset 0 before each append, so the totals on disk
                // keep pace with the records. The seek then moves past the header, and past any
                // padding, to the end of the file.
                if(!save(logFile)) throw new IOException();
                logFile.seek(logFile.length());
                
                // Record layout, 32 bytes: int, double, int, double, double. exportHrData and
                // writeGpxTrack read the fields back in exactly this order.
                logFile.writeInt(hrMean);                  // 心拍
                logFile.writeDouble(vMean);                 // 速度
                logFile.writeInt(altMean);                 // 高度
                logFile.writeDouble(lat);               // 緯度
                logFile.writeDouble(lng);               // 経度
            }
            catch(IOException e)
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Sets the start time only if none exists, so a log reopened with restoreLog keeps its
     * original start. Reading the header back right after saving it checks that it round-trips,
     * and it leaves the file pointer at HEADER_LENGTH.
     */
    public boolean startLog()
    {
        if(startTime == null)
        {
            Calendar now = Calendar.getInstance();
            startTime = now.getTime();
        }
        
        if(!save(logFile)) return false;

        if(!restore(logFile)) return false;
        
        return true;
    }
    
    /**
     * Closes and deletes the log file and forgets its name, so a later closeLog has nothing to
     * save.
     */
    public boolean discardLog()
    {
        try
        {
            if(logFile != null)
            {
                logFile.close();
                logFile = null;
            }
            if(logName != null)
            {
                new File(logName).delete();
                logName = null;
            }
        }
        catch(IOException e)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Saves the header one last time before closing, so the final totals and any MAGIC_NO2 set by
     * the handler reach the file. logName is cleared even when no file was open.
     */
    public boolean closeLog()
    {
        try
        {
            if(logFile != null)
            {
                if(!save(logFile))
                    throw new IOException();
                logFile.close();
                logFile = null;
            }
            logName = null;
        }
        catch(IOException e)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Reopens an existing log and loads its header into the fields. logName is set only after the
     * header reads back valid, and on failure logFile is left null.
     */
    public boolean restoreLog(String logName)
    {
        try
        {
            if(!new File(logName).exists()) throw new IOException();
            logFile = new RandomAccessFile(logName, "rw");
            if(!restore(logFile)) throw new IOException();
        }
        catch(IOException e)
        {
            if(logFile != null)
            {
                logFile = null;
            }
            return false;
        }
        
        this.logName = logName;
        return true;
    }
    
    /**
     * Reads the header fields in exactly the order save writes them; any change to one method must
     * be mirrored in the other. On any read failure magicNo becomes -1, so isValid reports false.
     * On success the pointer is left at the first record.
     */
    private boolean restore(RandomAccessFile file)
    {
        try
        {
            file.seek(0L);
            
            magicNo = file.readInt();           // 識別子(MAGIC_NO固定)
            if(magicNo != MAGIC_NO && magicNo != MAGIC_NO2)
                throw new IOException();
            
            version = file.readInt();           // バージョン
            monitor = file.readInt();           // 心拍計種別
            smode = file.readUTF();             // センサーモード
            
            // Stored as milliseconds since the epoch, as written by save.
            startTime = new Date(file.readLong());
            interval = file.readInt();        // サンプリング間隔
            for(int i = 0; i < 3; i++)
                upper[i] = file.readInt();       // 上限心拍数1～3
            for(int i = 0; i < 3; i++)
                lower[i] = file.readInt();       // 下限心拍数1～3
            upperTH = file.readInt();                // 上限TH心拍数
            lowerTH = file.readInt();                // 下限TH心拍数
            for(int i = 0; i < 3; i++)
                timer[i] = file.readInt();       // インターバルタイマーを1～3
            activeLimit = file.readInt();          // Active限界値
            maxHr = file.readInt();                // 最高心拍数
            restHr = file.readInt();               // 安静時心拍数
            startDelay = file.readInt();          // スタート遅延時間
            vo2Max = file.readInt();               // VO2max
            weight = file.readInt();               // 体重
            for(int i = 0; i < 11; i++)
                hrZones[i] = file.readInt();     // 心拍ゾーン
            for(int i = 0; i < 3; i++)
                swapTimes[i] = file.readInt();
            note = file.readUTF();                    // Note  
            numSamples = file.readInt();          // サンプル数
            for(int i = 0; i < 3; i++)
                if(!summary123[i].restore(file)) throw new IOException();
            if(!summaryTH.restore(file)) throw new IOException();
            distance = file.readDouble();         // 走行距離       
            acent = file.readInt();               // どうも使っていないらしい
            altTotal = file.readDouble();         // 高度の積算値 
            altMax = file.readInt();              // 最大の高度
            vTotal = file.readDouble();           // 速度の積算値
            vMax = file.readDouble();             // 最大速度
            vAve = file.readDouble();             // 平均速度    
            odoMeter = file.readInt();            // 積算距離
            
            lapCount = file.readInt();             // ラップカウント
            // lapCount comes from the file, and each slot gets a new IntTimes before its own
            // restore reads into it.
            for(int i = 0; i < lapCount; i++)
            {
                intTimes[i] = new IntTimes();
                if(!intTimes[i].restore(file)) throw new IOException();
            }
            
            file.seek(HEADER_LENGTH);
        }
        catch(IOException e)
        {
            magicNo = -1;
            return false;
        }
        
        return isValid();
    }
    
    /**
     * Writes the header at offset 0, which overwrites only the front of the file, so records
     * already past HEADER_LENGTH stay intact. startTime must be non-null, because its millisecond
     * value is written unconditionally.
     */
    private boolean save(RandomAccessFile file)
    {
        try
        {
            file.seek(0L);
            
            file.writeInt(magicNo);           // 識別子(MAGIC_NO固定)
            file.writeInt(version);           // バージョン
            file.writeInt(monitor);           // 心拍計種別
            file.writeUTF(smode);             // センサーモード
            file.writeLong(startTime.getTime());
            file.writeInt(interval);        // サンプリング間隔
            for(int i = 0; i < 3; i++)
                file.writeInt(upper[i]);       // 上限心拍数1～3
            for(int i = 0; i < 3; i++)
                file.writeInt(lower[i]);       // 下限心拍数1～3
            file.writeInt(upperTH);                // 上限TH心拍数
            file.writeInt(lowerTH);                // 下限TH心拍数
            for(int i = 0; i < 3; i++)
                file.writeInt(timer[i]);       // インターバルタイマーを1～3
            file.writeInt(activeLimit);          // Active限界値
            file.writeInt(maxHr);                // 最高心拍数
            file.writeInt(restHr);               // 安静時心拍数
            file.writeInt(startDelay);          // スタート遅延時間
            file.writeInt(vo2Max);               // VO2max
            file.writeInt(weight);               // 体重
            for(int i = 0; i < 11; i++)
                file.writeInt(hrZones[i]);     // 心拍ゾーン
            for(int i = 0; i < 3; i++)
                file.writeInt(swapTimes[i]);
            file.writeUTF(note);                    // Note  
            file.writeInt(numSamples);          // サンプル数
            for(int i = 0; i < 3; i++)
                if(!summary123[i].save(file)) return false;
            if(!summaryTH.save(file)) return false;
            file.writeDouble(distance);         // 走行距離       
            file.writeInt(acent);               // どうも使っていないらしい
            file.writeDouble(altTotal);         // 高度の積算値  
            file.writeInt(altMax);              // 最大高度  
            file.writeDouble(vTotal);           // 速度の積算値
            file.writeDouble(vMax);             // 最大速度  
            file.writeDouble(vAve);             // 平均速度    
            file.writeInt(odoMeter);            // 積算距離
            
            file.writeInt(lapCount);             // ラップカウント
            for(int i = 0; i < lapCount; i++)
            {
                if(!intTimes[i].save(file)) throw new IOException();
            }
            
            // Zero bytes are written only while the file is shorter than the header region. On a
            // new file with a 300-byte header, 1748 zero bytes follow and the pointer ends at
            // 2048. Once records exist the length exceeds 2048 and no filler is written.
            int fillerCount = (int) (HEADER_LENGTH - file.length());
            if(fillerCount > 0)
            {
                byte[] buf = new byte[fillerCount];
                file.write(buf, 0, fillerCount);
                // After padding, the pointer must be exactly at the first record's offset;
                // anything else counts as a failed save.
                if(file.getFilePointer() != HEADER_LENGTH) throw new IOException();
            }
        }
        catch(IOException e)
        {
            return false;
        }
        return true;
    }
    /**
     * Opens the GPX document and one track segment. The workout name is escaped for &, < and > so
     * it stays valid XML text, and a null name becomes the text "null" through String.valueOf.
     */
    private boolean writeGpxHeader(RandomAccessFile gpxFile)
    {
        try
        {
            putStr(gpxFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            putStr(gpxFile, "<gpx version=\"1.0\" creator=\"A.Sample - http://blog.example/rennetra.html\" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\">");
            // putStr adds its own CRLF, so this line is followed by an empty line.
            putStr(gpxFile, "<trk>\r\n");
            String name = String.valueOf(workoutName)
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            putStr(gpxFile, String.format("<name>%s</name>\r\n", name));
            putStr(gpxFile, "<trkseg>\r\n");
        }
        catch(Exception e)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Writes one trkpt for each stored record. Timestamps start at startTime in UTC and advance by
     * interval seconds per point, so with interval 5 the points are 5 s apart. If logFile is null,
     * the seek throws a NullPointerException, which the catch turns into a false result.
     */
    private boolean writeGpxTrack(RandomAccessFile gpxFile)
    {
        SimpleTimeZone timeZone = new SimpleTimeZone(0, "UTC");
        Calendar time = new GregorianCalendar(timeZone);
        time.setTimeInMillis(startTime.getTime());
        
        try
        {
            logFile.seek(HEADER_LENGTH);
            int hr = 0;
            double speed = 0.0;
            int alt = 0;
            double lat = 0.0;
            double lng = 0.0;
            
            for(int i = 0; i < numSamples; i++)
            {
                hr = logFile.readInt();            // 心拍
                speed = logFile.readDouble();      // 速度
                alt = logFile.readInt();           // 高度
                lat = logFile.readDouble();        // 緯度
                lng = logFile.readDouble();        // 経度
                
                // Locale.US keeps a period as the decimal separator whatever the device locale is.
                // The float casts and %f leave six decimal places.
                putStr(gpxFile, String.format(Locale.US, "<trkpt lat=\"%f\" lon=\"%f\">", (float) lat, (float) lng));
                putStr(gpxFile, String.format(Locale.US, "<ele>%f</ele>", (float) alt));
                putStr(gpxFile, String.format("<time>%04d-%02d-%02dT%02d:%02d:%02dZ</time>",
                    time.get(Calendar.YEAR),
                    time.get(Calendar.MONTH) + 1,
                    time.get(Calendar.DAY_OF_MONTH),
                    time.get(Calendar.HOUR_OF_DAY),
                    time.get(Calendar.MINUTE),
                    time.get(Calendar.SECOND)));
                putStr(gpxFile, String.format(Locale.US, "<speed>%f</speed>", (float) speed));
                putStr(gpxFile,
                    String.format(
                        "<extensions>\r\n" +
                            "<gpxtpx:TrackPointExtension>\r\n" +
                            "<gpxtpx:hr>%d</gpxtpx:hr>\r\n" +
                            "</gpxtpx:TrackPointExtension>\r\n" +
                            "</extensions>", hr));
                putStr(gpxFile, "</trkpt>");
                time.setTimeInMillis(time.getTimeInMillis() + interval * 1000);
            }
        }
        catch(Exception e)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * putStr handles write errors itself and clears exported, so this result is false only if
     * something other than a write error is thrown.
     */
    private boolean writeGpxTrailer(RandomAccessFile gpxFile)
    {
        boolean result = false;
        try
        {
            putStr(gpxFile, "</trkseg>");
            putStr(gpxFile, "</trk>");
            putStr(gpxFile, "</gpx>");
            result = true;
        }
        catch(Exception e)
        {
        }
        
        return result;
    }
    
    /**
     * Returns false and clears the shared exported flag on a failed write instead of throwing, so
     * callers can keep writing and run reports the failure once at the end.
     */
    private boolean putStr(RandomAccessFile file, String str)
    {
        boolean result = true;
        str = String.format("%s\r\n", str);
        try
        {
            // Every line ends in CRLF and is encoded in charset, Shift_JIS for HRM and UTF-8 for
            // GPX; an unsupported encoding is an IOException and makes this return false.
            byte[] buf = str.getBytes(charset);
            file.write(buf, 0, buf.length);
        }
        catch(IOException e)
        {
            exported = false;
            result = false;
        }
        
        return result;
    }
    
    /**
     * Formats a duration in milliseconds as hh:mm:ss plus tenths, read through a UTC calendar so
     * no time-zone offset is added; 3,725,000 ms gives "01:02:05.0".
     */
    private String hhmmss(long time)
    {
        SimpleTimeZone timeZone = new SimpleTimeZone(0, "UTC");
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTimeInMillis(time);
        return String.format("%02d:%02d:%02d.%d",
            calendar.get(Calendar.HOUR),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            calendar.get(Calendar.MILLISECOND) / 100);
    }
    
    //------------------------------------------------------------------
    public WorkoutLog()
    {
        lapCount = 0;
        intTimes = new IntTimes[MAX_LAPCOUNT];
        upper[0] = upper[1] = upper[2] = 0;
        lower[0] = lower[1] = lower[2] = 0;
        timer[0] = timer[1] = timer[2] = 0;
        swapTimes[0] = swapTimes[1] = swapTimes[2] = 0;
        for(int i = 0; i < 3; i++)
        {
            summary123[i] = new Summary();
        }
        hrZones[0] = hrZones[1] = hrZones[2] = hrZones[3] = hrZones[4]
            = hrZones[5] = hrZones[6] = hrZones[7] = hrZones[8]
            = hrZones[9] = hrZones[10] = 0;
        
        hBuf = new int[avebufLen];
        vBuf = new double[avebufLen];
        aBuf = new int[avebufLen];
        resetBuf();
    }
}
