/*
 * Measures pulse from the camera: it opens the camera on its own looper thread, turns on the
 * torch, and reduces each preview frame to one brightness number. That number is filtered through
 * HrpFilter and passed to hrProcessor. Frames are handled on the Activity's UI thread, and each
 * buffer is then handed back to the camera. If start() runs before the preview surface exists,
 * surfaceCreated retries it through startRequest, and surfaceDestroyed releases the camera.
 * Heart-rate and RR results from hrProcessor come back through the HRListener methods and go on to
 * the BeatListener.
 */
package com.tellalio.instantheartrate.dsp;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tellalio.android.common.util.ISuck;
import com.tellalio.android.common.util.SessionEventLogger;

import java.io.IOException;
import java.lang.reflect.Method;

public class HeartBeat implements Camera.PreviewCallback, HRListener {

	/**
	 * Ties the camera's lifetime to the preview surface, because startCamera and
	 * startCameraDeprecated refuse to open the camera while previewSurfaceValid is false.
	 */
	SurfaceHolder.Callback getPreviewSurfaceCallback() {
		return new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder previewSurface) {
				// Must be set before start() runs, or startCamera would see an invalid surface and
				// skip opening again.
				previewSurfaceValid = true;
				try {
					if (startRequest)
						start();
					startRequest = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				try {
					// Cleared before the camera is released, so a start() issued after this point
					// will not reopen the camera on a surface that is going away.
					previewSurfaceValid = false;
					stopCamera();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
			}

		};
	}

	/**
	 * Stride through the luma plane in analyze. It is recomputed in openCamera as
	 * width*height/1000, so 176x144 gives 25.
	 */
	private int skipSamples = 25;

	private SurfaceHolder previewSurfaceHolder;
	
	Context context;

	int sampleCounter = 0;

	BeatListener listener = null;

	HRProcessorRealTime hrProcessor = new HRProcessorRealTime();

	SurfaceView previewSurface;

	Flashlight flashLight = new Flashlight();

	int lightIntensity = 0;

	int redIndex = 0;

	boolean running = false;
	boolean startRequest = false;
	boolean previewSurfaceValid = false;

	Camera camera = null;

	/**
	 * Looked up by reflection in preinit. When either lookup fails, the handle stays null and the
	 * code falls back to the plain setPreviewCallback with no queued buffers.
	 */
	Method setPreviewCallbackWithBuffer = null;
	Method addCallbackBuffer = null;
	boolean useCameraLed = true;
	boolean oldCameraApi = false;

	private int previewBufferSize = 0;

	public HeartBeat(SurfaceView previewSurface, Context context) {
		preinit();
		this.context = context;
		this.previewSurface = previewSurface;
		previewSurfaceHolder = previewSurface.getHolder();
		SurfaceHolder.Callback cb = getPreviewSurfaceCallback();
		previewSurfaceHolder.addCallback(cb);
		
		hrProcessor.setHrListener(this);
	}

	private Camera getDefault(){
		SessionEventLogger.get(context).event("Camera.open()");
		return Camera.open();
	}
	
	private void preinit() {

		try {
			setPreviewCallbackWithBuffer = Camera.class.getMethod(
					"setPreviewCallbackWithBuffer",
					new Class[] { Camera.PreviewCallback.class });
			addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer",
					new Class[] { byte[].class });

		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}
	}

	private void resetSampleAquisitor() {
		lastFrameRateBoundTimestamp = 0;
		cntSamplesThisSession = 0;
	}

	int yuvSampleSkip = 10;
	boolean yuvTestEnabled = true;

	double lastFrameRateBoundTimestamp = 0.0;
	boolean useFrameRateTiming = false;
	int cntSamplesThisSession = 0;
	int droppedFrames = 0;
	private double prevTimestamp = 0;
	private double diffSum = 0;
	private double frameLength = 0;
	private boolean newAlgorithmEnabled = true;

	/**
	 * Only an Activity context executes the runnable. For any other Context the runnable is not
	 * run, so frames are neither sampled nor returned.
	 */
	private static void runOnUiThread(Context context, Runnable runnable){
		if( context instanceof Activity ){
			((Activity)context).runOnUiThread(runnable);
		}
	}
	
	/**
	 * Errors are swallowed. flashLight is updated only after the camera accepts the torch setting.
	 */
	private void setFlash(boolean enabled) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.set("flash-mode", enabled ? "torch" : "off");
			camera.setParameters(parameters);
			flashLight.setFlashlightEnabled(enabled);
		} catch (Exception e) {
		}
	}

	/**
	 * In buffered mode the camera delivers frames only into buffers queued with addCallbackBuffer,
	 * so allocatePreviewBuffers and returnBuffer must go with this call.
	 */
	private void setPreviewCallback() {
		if (setPreviewCallbackWithBuffer != null && !oldCameraApi) {
			try {
				setPreviewCallbackWithBuffer.invoke(camera, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			camera.setPreviewCallback(this);
		}
	}
	boolean cameraOpen = false;


	/**
	 * Holds the same monitor as addSample, so release never overlaps a sample in progress. running
	 * is cleared first so queued frame runnables skip addSample.
	 */
	private void stopCamera() {
		synchronized (this) {
			running = false;
			try {
				if (camera != null) {
					camera.setOneShotPreviewCallback(null);
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cameraOpen = false;
			}
            camera = null;
		}
	}

	/**
	 * Turns one frame into a sample. The luma sum is negated, passed through the DC filter and
	 * then the four-tap sum filter, and the result goes to the listener and to hrProcessor. The
	 * return value is always 0.
	 */
	public int addSample(byte[] yuv, long timestamp) {
		synchronized(this) {

			int value;

	        value = analyze(yuv, skipSamples);

	        // Negated so that a darker frame yields a larger value.
	        value = -value;

	        // Cycles through 0..yuvSampleSkip, which is 11 values with the default of 10, and then
	        // wraps.
	        if( sampleCounter == yuvSampleSkip )
	            sampleCounter = 0;
	        else
	            sampleCounter++;

	        double doubleSample;

	        // The filters are static, so their history is shared by every HeartBeat instance and
	        // carries over between sessions.
	        doubleSample = HrpFilter.hrp_filter(HrpFilter._dcFilter, value);
	        int filteredValue = (int) HrpFilter.hrp_filter(HrpFilter._lpFilter, doubleSample);

			if(listener!=null)
				listener.onSample(timestamp, timestamp, filteredValue, value);

			hrProcessor.addSample(timestamp, filteredValue);

	        return 0;

        }

	}

	/**
	 * Sums every skip-th byte of the first two thirds of an NV21 frame, which is the Y plane. For
	 * 176x144 the frame is 38016 bytes and ofs is 25344; with skip 25 that reads 1014 bytes, so
	 * the sum is at most 258570.
	 */
	public int analyze(byte[] yuv, int skip) {
		int ofs = yuv.length * 2 / 3;

			int valueA = 0;

			// solely brightness: sums the luma plane
			for (int i = 0; i < ofs; i += skip) {
				int valA = (yuv[i] & 0xFF);
				valueA += valA;
			}

		return valueA;
	}

	public int getFramerate() {
		return frameRate;
	}

	int cntDiff = 0;

	long lastTime = 0;
	int frameRate = 30;

	@Override
	public void onPreviewFrame(byte[] yuv, final Camera camera) {
		onPreviewFrameOld(yuv, camera);
	}

	public boolean isRunning() {
		return camera != null && running;
	}

	/**
	 * Timestamps come from the monotonic nanoTime clock, converted to milliseconds. cntDiff counts
	 * frames that have been posted but not yet processed.
	 */
	public void onPreviewFrameOld(final byte[] yuv, Camera camera) {
		long nowNanos = System.nanoTime();
		lastTime = nowNanos;
		final long timestamp = nowNanos / 1000000;
		cntDiff++;
		Runnable cb = new Runnable() {
			@Override
			public void run() {
			    // After stop() the frame is dropped, but the buffer is still requeued.
			    if(running)
			        HeartBeat.this.addSample(yuv, timestamp);
				returnBuffer(yuv);
				cntDiff--;
			}
		};
		runOnUiThread(context, cb);
	}

	void returnBuffer(byte[] yuv) {
		if (addCallbackBuffer != null && !oldCameraApi) {
			try {
				addCallbackBuffer.invoke(camera, yuv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setBPMListener(BeatListener listener) {
		this.listener = listener;
	}

	/**
	 * Resets the session state and asks startCamera to open the camera, which blocks until the
	 * camera thread has finished. It returns true in every case. If the surface is not ready yet,
	 * nothing opens, and surfaceCreated calls start() again because startRequest is set.
	 */
	public boolean start() {
		synchronized (this) {
			try {
				resetSampleAquisitor();
				hrProcessor.reset();
				startRequest = true;
				startCamera(new StartCameraCallback(){
					@Override
					public void onError() {
						runOnUiThread(context, new Runnable() {
							@Override
							public void run() {
								listener.onCameraError(new NullPointerException(), camera != null ? camera.getParameters() : null);
							}
						});
					}

					@Override
					public void onSuccess() {
						// Runs on the camera thread once openCamera has succeeded. The start
						// notice is posted to the UI thread.
						setFlash(true);
						camera.startPreview();
						running = true;

						runOnUiThread(context, new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onHBStart();
							}
						});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null)
					listener.onCameraError(e, camera != null ? camera.getParameters() : null);
			}
		}

		return true;
	}

	abstract public class StartCameraCallback {
		public abstract void onError();
		public abstract void onSuccess();
	}

	/**
	 * Opens the camera on a new thread that owns a Looper, so camera callbacks are delivered to
	 * that thread. The caller waits on lock until the opened flag is set. It does nothing if the
	 * surface is invalid or a camera is already open.
	 */
	boolean startCamera(final StartCameraCallback callback){
		synchronized (this) {
			if(previewSurfaceValid && camera == null) {
				final Object lock = new Object();
				// Set once the camera thread is through, so a wake-up before the wait is not lost.
				final boolean[] opened = { false };
				Runnable r = new Runnable() {

					@Override
					public void run() {
						Looper.prepare();
						if( openCamera() )
							callback.onSuccess();
						else
							callback.onError();
						synchronized (lock) {
							opened[0] = true;
							lock.notify();
						}
						// Keeps the thread alive to deliver preview callbacks, and re-enters the
						// loop if it ever returns.
						while (true)
							Looper.loop();
					}
				};
				new Thread(r).start();

				// The caller still holds this object's monitor while it waits here, so stop() and
				// addSample block until openCamera has finished.
				synchronized (lock){
					try {
						while (!opened[0])
							lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
        return true;
	}

	/**
	 * Configures preview size, torch, focus, exposure and frame rate, then starts the preview with
	 * buffers queued. On any failure it releases the camera, sets it to null and returns false.
	 */
	boolean openCamera() {
		int width = 0, height = 0;
		try {
			camera = getDefault();
			Camera.Parameters params = camera.getParameters();

			try {
				camera.setPreviewDisplay(previewSurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Prefer 176x144, otherwise pick the smallest supported resolution
			if (params.getSupportedPreviewSizes()!=null)
			{
				// Takes 176x144 as soon as it appears. Otherwise it keeps a size only if both
				// dimensions shrink. For 640x480, 352x288, 320x240 it ends on 320x240; for
				// 320x240, 176x144 it stops at 176x144.
				for (Camera.Size s : params.getSupportedPreviewSizes()) {
					if (s.width == 176 && s.height == 144) {
						height = s.height;
						width = s.width;
						break;
					}
					if (width == 0 || height == 0) {
						width = s.width;
						height = s.height;
						continue;
					}
					if (s.width >= width || s.height >= height)
						continue;
					width = s.width;
					height = s.height;
				}
			}


			skipSamples = (width * height) / 1000;

			// When inGeneral() is true, the preview size is left as the camera's default.
			if (!ISuck.get(context).inGeneral()){
				if (ISuck.get(context).needDefaultPreviewSize())
					params.setPreviewSize(176, 144);
				else
					params.setPreviewSize(width, height);
			}

			// notify the camera parameters
			camera.setParameters(params);

			// Turn on the camera's LED
			try {
				if (useCameraLed) {
					params.set("flash-mode", "torch");
					camera.setParameters(params);
				}
			} catch (Exception e) {
				// Reloads the camera's current parameters, so the rejected torch value is not sent
				// again by later setParameters calls.
				params = camera.getParameters();
			}

			// focus to infinity
			try {
				params.set("focus-mode", "infinity");
				try {
					// Looked up by reflection; if the method is missing, the exception is printed
					// and focus is still applied.
					Method setExposureCompensation = Camera.Parameters.class.getMethod("setExposureCompensation", int.class);
					if( setExposureCompensation != null )
						setExposureCompensation.invoke(params, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// notify the camera parameters
				camera.setParameters(params);
			} catch (Exception e) {
				params = camera.getParameters();
			}

			if (ISuck.get(context).inGeneral())
				try {
					params.setPreviewFrameRate(20);
				} catch (Exception e) {
					e.printStackTrace();
				}

			try {
				// Records the rate the parameters report. If that fails, 20 or 30 is assumed
				// depending on the same ISuck setting.
				frameRate = params.getPreviewFrameRate();
				useFrameRateTiming = true;
			} catch (Exception e) {
				frameRate = ISuck.get(context).inGeneral() ? 20 : 30;
				useFrameRateTiming = false;
			}

			// notify the camera parameters
			camera.setParameters(params);
			// The callback and the buffers must be in place before the preview starts, or early
			// frames have nowhere to go.
			setPreviewCallback();
			allocatePreviewBuffers();
			camera.startPreview();

			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
				}
			});

			cameraOpen = true;
		} catch (Exception e) {
			try {
				camera.release();
			} catch (Exception e2) {
			}
			e.printStackTrace();
			camera = null;
			return false;
		}

		running = true;
		return true;
	}

	/**
	 * Queues up to 16 NV21 buffers while keeping the total near 4 MB. 176x144 gives 38016 bytes
	 * per buffer, so 4000000/38016 = 105, capped to 16. 1920x1080 gives 3110400 bytes, so 1
	 * buffer. A zero size keeps 16 empty buffers.
	 */
	void allocatePreviewBuffers() {
		if (addCallbackBuffer != null && !oldCameraApi) {

			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			int h = previewSize.height;
			int w = previewSize.width;
			final int MAX_ALLOCATION = 4000000;
			// NV21 uses 12 bits per pixel
			int imageSize = h * w * 12 / 8;
			int buffers = 16;
			if (imageSize != 0)
				buffers = Math.max(Math.min(MAX_ALLOCATION / imageSize, 16), 1);
			previewBufferSize= buffers;
			for (int i = 0; i < buffers; i++) {
				try {
					addCallbackBuffer.invoke(camera, new byte[imageSize]);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Synchronous variant that opens the camera on the calling thread at a fixed 176x144 and
	 * notifies the listener on that thread.
	 */
	public boolean startDeprecated() {
		try {
			hrProcessor.reset();
			startRequest = true;
			if( startCameraDeprecated() ) {
				setFlash(true);
				camera.startPreview();
				running = true;
				if(listener!=null)
					listener.onHBStart();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(listener!=null)
				listener.onCameraError(e, null);
		}

		return true;
	}

	/**
	 * Returns false while the surface is invalid. Returns true without reconfiguring if a camera
	 * is already open.
	 */
	boolean startCameraDeprecated() {
		if (!previewSurfaceValid)
			return false;

		if (camera != null)
			return true;

		try {
			camera = getDefault();
			Camera.Parameters params = camera.getParameters();

			try {
				camera.setPreviewDisplay(previewSurfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Set the camera resolution
			params.setPreviewSize(176, 144);

			// notify the camera parameters
			camera.setParameters(params);

			// Turn on the camera's LED
			try {
				if (useCameraLed) {
					params.set("flash-mode", "torch");
					camera.setParameters(params);
				}
			} catch (Exception e) {
				params = camera.getParameters();
			}

			try {

				params.set("focus-mode", "infinity");
				params.setExposureCompensation(0);

				// notify the camera parameters
				camera.setParameters(params);
			} catch (Exception e) {
				params = camera.getParameters();
			}

			if (ISuck.get(context).inGeneral())
				params.setPreviewFrameRate(20);

			camera.setParameters(params);
			setPreviewCallback();
			allocatePreviewBuffers();
			camera.startPreview();

			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
				}
			});

			cameraOpen = true;
		} catch (Exception e) {
			try {
				camera.release();
			} catch (Exception e2) {
			}
			e.printStackTrace();
			camera = null;
			listener.onCameraError(e, null);
			return false;
		}

		running = true;
		return true;
	}

	/**
	 * Clears startRequest so a recreated surface does not restart capture. The torch is switched
	 * off before stopCamera, because setFlash needs the open camera.
	 */
	public void stop() {
		synchronized (this) {
			startRequest = false;
			try {
				setFlash(false);
				running = false;
				stopCamera();
				if (listener != null)
					listener.onHBStop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isOptimizerEnabled() {
		return false;
	}

    @Override
    public void onValidRR(long timestamp, int rrMs) {
        if (listener != null)
            listener.onValidRR(timestamp, rrMs);
    }

    @Override
    public void onValidatedRR(long timestamp, int rrMs) {
        if (listener != null)
            listener.onValidatedRR(timestamp, rrMs);
    }

    public void enableNewAlgorithm(boolean enable){ newAlgorithmEnabled = enable;}

    /**
     * rrUs is in microseconds and is divided down to milliseconds, so 800000 becomes 800.
     */
    @Override
	public void onHRUpdate(int hr, int rrUs, int quality) {
		if(listener!=null)
			listener.onBeat(hr, rrUs/1000);
	}
}
