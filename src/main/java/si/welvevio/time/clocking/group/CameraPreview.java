/*
 * SurfaceView that hosts the camera preview. It registers itself as the callback of its own
 * surface holder and attaches the camera when the surface is created. On every size or format
 * change it stops the preview, reapplies rotation, display, frame callback and autofocus, then
 * restarts. Errors are logged at debug level and never propagate.
 */
package si.welvevio.time.clocking.group;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import si.welvevio.time.helpers.WelvevioLog;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private final static String TAG = "CameraPreview";

	private SurfaceHolder _surfaceHolder;
	private Camera _camera;
	private Camera.PreviewCallback _previewCallback;
	private Camera.AutoFocusCallback _autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
			Camera.AutoFocusCallback autoFocusCb)
	{
		super(context);
		_camera = camera;
		_previewCallback = previewCb;
		_autoFocusCallback = autoFocusCb;

		_surfaceHolder = getHolder();
		_surfaceHolder.addCallback(this);
		_surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			_camera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			WelvevioLog.d(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// Nothing can be attached before the surface exists, so the change is ignored.
		if (_surfaceHolder.getSurface() == null)
		{
			return;
		}

		try
		{
			// Stopping a preview that was never started may throw; this is swallowed so the
			// restart below still runs.
			_camera.stopPreview();
		}
		catch (Exception e)
		{
		}

		try
		{
			// A fixed 90-degree rotation is applied on every restart.
			_camera.setDisplayOrientation(90);
			_camera.setPreviewDisplay(_surfaceHolder);
			_camera.setPreviewCallback(_previewCallback);
			_camera.startPreview();
			_camera.autoFocus(_autoFocusCallback);
		}
		catch (Exception e)
		{
			WelvevioLog.d(TAG, "Error starting camera preview: " + e.getMessage());
		}
	}
}
