package com.tellalio.android.test.previewframe.optimization;

/**
 * Tracks the frames that the camera holds back in its preview buffers. When frames come late,
 * the frames missed are held in the free buffers, and lost once the buffers are full; when frames
 * come early, held frames are coming in, never more than are held. The compensation is how many
 * frames the current frame's timestamp is moved by.
 */
public class CompensationTracker {
  private int bufferSize = 8;
  private int frameRate = 30;
  private int held = 0;
  private int compensation = 0;
  private int lostFrames = 0;

  public void setBufferSize(int bufferSize) {
    this.bufferSize = bufferSize;
  }

  public void setFrameRate(int frameRate) {
    this.frameRate = frameRate;
  }

  /** A new frame: no compensation until one is set for it. */
  public void next() {
    compensation = 0;
  }

  public void setCompensation(int frames) {
    if (frames > 0) {
      int kept = Math.min(frames, bufferSize - held);
      held += kept;
      lostFrames += frames - kept;
    } else if (frames < 0) {
      frames = -Math.min(-frames, held);
      held += frames;
    }
    compensation = frames;
  }

  public int getCompensation() {
    return compensation;
  }

  public boolean isBufferEmpty() {
    return held == 0;
  }

  public int getLostFrames() {
    return lostFrames;
  }

  public void reset() {
    held = 0;
    compensation = 0;
    lostFrames = 0;
  }
}
