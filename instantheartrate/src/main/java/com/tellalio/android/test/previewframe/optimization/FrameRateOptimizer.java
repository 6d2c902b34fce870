package com.tellalio.android.test.previewframe.optimization;

import java.util.ArrayDeque;

/**
 * Measures the frame rate from the frame timestamps (ms): the frames of the last second. The
 * timing on the frame-rate grid is worth using while that rate is steady: once a second has
 * passed, and as long as the rate stays within one frame of the rate a second earlier.
 */
public class FrameRateOptimizer {
  private final ArrayDeque<Long> lastSecond = new ArrayDeque<Long>();
  private long secondStart = -1;
  private int previousRate = -1;
  private boolean steady = false;

  public void addTimestamp(long timestamp) {
    lastSecond.addLast(timestamp);
    while (timestamp - lastSecond.peekFirst() >= 1000) {
      lastSecond.removeFirst();
    }
    if (secondStart < 0) {
      secondStart = timestamp;
    } else if (timestamp - secondStart >= 1000) {
      int rate = getFrameRate();
      steady = previousRate >= 0 && Math.abs(rate - previousRate) <= 1;
      previousRate = rate;
      secondStart = timestamp;
    }
  }

  public int getFrameRate() {
    return lastSecond.size();
  }

  public boolean optimizationEnabled() {
    return steady;
  }

  public void reset() {
    lastSecond.clear();
    secondStart = -1;
    previousRate = -1;
    steady = false;
  }
}
