/*
 * Replays recorded CSV frames (a timestamp and a raw value per line) through two heart-rate
 * processors, one fed the recorded timestamps and one fed timestamps regenerated on a fixed
 * frame-rate grid, and writes both readings side by side to a .out.csv file.
 * onPreviewFrameOptimized rebuilds each timestamp from the accumulated drift between the real
 * frame spacing and the nominal spacing, and steers a CompensationTracker that decides how many
 * frame slots to skip or take back. optimize must run first, because it creates the tracker, the
 * frame-rate optimizer and both processors that the other methods use. Given a directory, optimize
 * recurses over the input CSVs in it and collects one report per file into a bulk report.
 */
package com.tellalio.android.test.previewframe;

import com.tellalio.android.test.previewframe.optimization.CompensationTracker;
import com.tellalio.android.test.previewframe.optimization.FrameRateOptimizer;
import com.tellalio.instantheartrate.dsp.HrpFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class Optimizer {

  /**
   * Report for the file being read; it stays null until the first file opens, and both listeners
   * check for that before filling it.
   */
  private BulkReport.Report mReport;

  /**
   * Count of lines parsed in the current file; the listeners store it as the frame at which a
   * reading first appeared.
   */
  long frameCounter;

  /**
   * Latest values from the processor fed regenerated timestamps; hrNewBpm goes into each output
   * row.
   */
  int hrNewBeats;
  int hrNewLength;
  int hrNewBpm;

  /**
   * Latest values from the processor fed recorded timestamps; hrOldBpm goes into each output row.
   */
  int hrOldBeats;
  int hrOldLength;
  int hrOldBpm;

  /**
   * True only while a directory is being walked, so that each file's report is added to
   * bulkReport.
   */
  boolean bulk = false;
  private BulkReport bulkReport = new BulkReport();

  double lastTime = 0;

  HRProcessorRealTime hrProcessorOldSamples;
  HRProcessorRealTime hrProcessorNewSamples;

  CompensationTracker compensationTracker;
  FrameRateOptimizer frameRateOptimizer;
  int frameRate = 30;
  double startTime = 0;
  double lastFrameRateBoundTimestamp = 0;
  boolean useFrameRateTiming = false;
  int cntSamplesThisSession = 0;
  int droppedFrames = 0;
  int previewBufferSize = 8;

  double timeDiff = 0;
  double prevTimestamp = 0;
  double timestamp = 0;
  double frameLength = 0;
  /**
   * Running sum of actual spacing minus frameLength; a positive sum means frames arrived late and
   * a negative one means they arrived early.
   */
  double diffSum = 0;

  public double onPreviewFrameOptimized(long timestamp) {
    cntSamplesThisSession++;
    long nowTime = System.nanoTime();

    if (lastTime == 0) {
      lastTime = nowTime;
    }

    this.timestamp = timestamp;
    compensationTracker.next();

    // Set once per session, e.g. frameRate 30 gives 33.33 timestamp units per slot.
    if (frameLength == 0) {
      frameLength = 1000/(double)frameRate;
    }

    // The first frame has no spacing to measure, so no setCompensation call is made for it and
    // only prevTimestamp is recorded.
    if (prevTimestamp > 0) {
      // accumulated drift of the incoming timestamps against the nominal frame length
      double diff = (this.timestamp - prevTimestamp);
      diffSum += diff - frameLength;

      System.out.println("d: " + diffSum);

      if(diffSum > frameLength) {
        // Whole slots of lateness become positive compensation and are removed from the sum, e.g.
        // diffSum 70 with frameLength 33.33 gives 2 slots and leaves 3.33.
        int extraFrames = (int)(diffSum / frameLength);
        compensationTracker.setCompensation(extraFrames);
        diffSum = diffSum - extraFrames * frameLength;
      }
      else if(diffSum < (-frameLength)) {
        // Early frames are taken back only while the tracker reports buffered frames; diffSum is
        // not reduced here, so the negative count is set again on each frame until later spacing
        // raises the sum.
        if(!compensationTracker.isBufferEmpty()) {
          int framesDiff = (int)(Math.abs(diffSum) / frameLength);
          compensationTracker.setCompensation(-framesDiff);
        }
        else {
          // With nothing buffered, the drift is reset to one frame length, so a next frame that
          // arrives any amount late crosses the positive threshold.
          compensationTracker.setCompensation(0);
          diffSum = frameLength;
        }
      }
      else {
        compensationTracker.setCompensation(0);
      }
    }
    prevTimestamp = this.timestamp;

    int cValue = compensationTracker.getCompensation();

    System.out.println("c: " + cValue);

    // Output moves one slot plus cValue slots past the previous output, e.g. cValue 2 at 33.33
    // adds 100, while cValue -1 adds 0.
    double ts = lastFrameRateBoundTimestamp + frameLength + cValue * frameLength;
    this.timestamp = Math.abs(ts);
    lastFrameRateBoundTimestamp = this.timestamp;

    return this.timestamp;
  }

  /**
   * Handles one CSV file or every input CSV in a directory and writes each result beside its
   * input; I/O failures are printed to the console rather than thrown.
   */
  public void optimize(String filename, int frameRate, int previewBufferSize) {
    this.frameRate = frameRate;
    this.previewBufferSize = previewBufferSize;

    compensationTracker = new CompensationTracker();
    frameRateOptimizer = new FrameRateOptimizer();
    compensationTracker.setBufferSize(previewBufferSize);
    compensationTracker.setFrameRate(frameRate);

    hrProcessorOldSamples = new HRProcessorRealTime();
    hrProcessorNewSamples = new HRProcessorRealTime();

    File file = new File(filename);
    if(file.isDirectory()) {
      bulkReport = new BulkReport();
      bulk = true;
      // Names already ending in .out.csv are skipped so earlier outputs are not reprocessed; each
      // recursive call rebuilds the tracker, optimizer and processors for its own file.
      for(String fileStr : file.list()) {
        File f = new File(file.getAbsolutePath() + "/" + fileStr);
        if(f.isFile() && f.getName().endsWith(".csv") && !f.getName().endsWith(".out.csv")) {
          System.out.println("Processing file: " + f.getAbsolutePath());
          System.out.println("============================================");
          optimize(f.getAbsolutePath(), frameRate, previewBufferSize);
          System.out.println("============================================");
        }
      }
      bulk = false;
      // The current millisecond time in the name keeps repeated runs from overwriting each other.
      bulkReport.write(file.getAbsolutePath() + "/report_" + System.currentTimeMillis() + ".csv");
      System.out.println("== BULK OPTIMIZATION COMPLETED ==");

    }

    // reset needs the tracker and optimizer created above; a directory run also reaches this point
    // and then returns at the isFile check.
    reset();

    hrProcessorOldSamples.reset();
    hrProcessorOldSamples.setHrListener(new HRListener() {
      @Override
      public void onHRUpdate(int bpm, int length, int beats) {
        System.out.println(String.format("old bpm: %s (%s : %s)", bpm, length, beats));

        if(mReport != null) {
          // Updates longer than 5000 count as valid. The first valid update records its frame and
          // bpm, with -1 marking a value not yet recorded. A shorter update with a positive bpm
          // only marks the first reading.
          if(length > 5000) {
            if(mReport.framesBeforeValidReadingOld == -1) {
              mReport.framesBeforeValidReadingOld = frameCounter;
              mReport.firstValidBpmOld = bpm;
            }
            if(bpm > 0) {
              mReport.lastValidBpmOld = bpm;
            }
          }
          else {
            if (bpm > 0 && mReport.framesBeforeReadingOld == -1) {
              mReport.framesBeforeReadingOld = frameCounter;
            }
          }
        }

        hrOldBeats = beats;
        hrOldBpm = bpm;
        hrOldLength = length;
      }

      @Override
      public void onValidRR(long inputTimestamp, int rr) {}

      @Override
      public void onValidatedRR(long inputTimestamp, int rr) {}
    });


    hrProcessorNewSamples.reset();
    // Same report bookkeeping as the old listener, applied to the processor fed regenerated
    // timestamps.
    hrProcessorNewSamples.setHrListener(new HRListener() {
      @Override
      public void onHRUpdate(int bpm, int length, int beats) {
        System.out.println(String.format("new bpm: %s (%s : %s)", bpm, length, beats));

        hrNewBeats = beats;
        hrNewBpm = bpm;
        hrNewLength = length;

        if(mReport != null) {
          if(length > 5000) {
            if(mReport.framesBeforeValidReadingNew == -1) {
              mReport.framesBeforeValidReadingNew = frameCounter;
              mReport.firstValidBpmNew = bpm;
            }
            if(bpm > 0) {
              mReport.lastValidBpmNew = bpm;
            }
          }
          else {
            if (bpm > 0 && mReport.framesBeforeReadingNew == -1) {
              mReport.framesBeforeReadingNew = frameCounter;
            }
          }
        }
      }

      @Override
      public void onValidRR(long inputTimestamp, int rr) {}

      @Override
      public void onValidatedRR(long inputTimestamp, int rr) {}
    });

    if (!file.canRead() || !file.isFile()) {
      return;
    } else {
      try {
        mReport = new BulkReport.Report(file.getAbsolutePath());
        mReport.startTimeSystem = System.currentTimeMillis();
        long lastTimestamp = 0;

        FileInputStream is = new FileInputStream(file);
        DataInputStream dataIS = new DataInputStream(is);
        InputStreamReader isr = new InputStreamReader(dataIS);
        BufferedReader bufferedReader = new BufferedReader(isr);
        // An earlier output is deleted first; if it cannot be removed, createNewFile returns false
        // and the run stops with a file-not-found message.
        File file_out = new File(file.getAbsolutePath() + ".out.csv");
        if (file_out.exists()) {
          if (file_out.delete()) {
            System.out.println("File exists. Deleting.");
          } else {
            System.out.println("Could not delete existing file!");
          }

        }
        if (!file_out.createNewFile()) {
          throw new FileNotFoundException("Could not create out file");
        }

        System.out.println("Processing");
        System.out.println();

        FileWriter fileWriter = new FileWriter(file_out);
        BufferedWriter bw = new BufferedWriter(fileWriter);
        bw.write("old timestamp,old hr,new timestamp,new hr,rr,calculated frame rate,optimizer status");
        bw.newLine();
        String line;
        long lastTS = -1;
        while ((line = bufferedReader.readLine()) != null) {
          String split[] = line.split(",");
          // Each line needs at least a timestamp and a raw value; shorter lines, such as blank
          // ones, are skipped without counting a frame.
          if (split.length < 2) {
            continue;
          }

          try {
            long timestamp = Long.parseLong(split[0]);
            long rr = Long.parseLong(split[1]);
            frameCounter++;

            int bpm = 0;
            boolean errorLogged = false;

            lastTimestamp = timestamp;

            try {
              // The raw value passes through the DC filter and then the low-pass filter and is
              // truncated to int; the output row labels it rr.
              bpm = (int) HrpFilter.hrp_filter(HrpFilter._lpFilter, HrpFilter.hrp_filter(HrpFilter._dcFilter, rr));
            } catch (NumberFormatException e) {
              errorLogged = true;
            }

            if (errorLogged) {
              System.out.println("Number format exception");
              continue;
            }

            double newTimestampD = -1;
            long newTimestamp = -1;
            if (lastTS == -1) {
              lastTS = timestamp;
            }

            if (lastTS != -1) {
              try {
                newTimestampD = onPreviewFrameOptimized(timestamp);
                newTimestamp = (long) newTimestampD;
              } catch (NumberFormatException e) {
                errorLogged = true;
              }
            }

            if (errorLogged) {
              System.out.println("Number format exception");
              continue;
            }

            // Both processors get the same filtered value, so any difference in their readings
            // comes only from the timestamps.
            hrProcessorOldSamples.addSample(timestamp, bpm);
            hrProcessorNewSamples.addSample(newTimestamp, bpm);
            // The frame-rate optimizer sees only regenerated timestamps, and its rate and status
            // are read after each one is added.
            frameRateOptimizer.addTimestamp(newTimestamp);

            bw.write(String.format("%s,%s,%s,%s,%s,%s,%s",
                timestamp,
                hrOldBpm,
                newTimestamp,
                hrNewBpm,
                bpm,
                frameRateOptimizer.getFrameRate(),
                frameRateOptimizer.optimizationEnabled() ? "enabled" : "disabled"));
            bw.newLine();

            lastTS = timestamp;
          } catch (NumberFormatException e) {
            System.out.println("Number format exception");
          }
        }

        // The report is completed and stored only in a directory run; duration is the last
        // timestamp read, not an elapsed difference.
        if(bulk) {
          mReport.wasOptimized = frameRateOptimizer.optimizationEnabled();
          mReport.duration = lastTimestamp;
          mReport.lostFramesCount = compensationTracker.getLostFrames();
          bulkReport.addReport(mReport);
        }

        bufferedReader.close();
        bw.close();

        System.out.println();
        System.out.println("Completed!");
        System.out.println("Output:");
        System.out.println(file_out.getAbsolutePath());
        System.out.println();
      } catch (FileNotFoundException e) {
        System.out.println("File not found");
      } catch (IOException e) {
        System.out.println("IO error");
      }
    }
  }
  /**
   * Clears the per-session drift and timing state and resets the tracker and optimizer; calling it
   * before optimize has created those two throws NullPointerException.
   */
  public void reset() {
    lastTime = 0;
    startTime = 0;
    lastFrameRateBoundTimestamp = 0;
    cntSamplesThisSession = 0;
    droppedFrames = 0;
    timeDiff = 0;
    prevTimestamp = 0;
    timestamp = 0;
    frameLength = 0;
    diffSum = 0;
    frameCounter = 0;

    compensationTracker.reset();
    frameRateOptimizer.reset();
  }

}
