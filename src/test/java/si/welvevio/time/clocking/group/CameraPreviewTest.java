/*
 * Checks that the camera preview, once its surface is created and then changed, starts the
 * camera's preview on the preview's own holder with a 90-degree display orientation, and passes
 * frames and autofocus results to the two handlers it was given.
 */
package si.welvevio.time.clocking.group;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Test
    public void aChangedSurfaceStartsTheCamerasPreviewWithItsCallbacks() {
        // Registering camera 0 with Robolectric is what lets Camera.open(0) return a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Camera camera = Camera.open(0);
        List<String> calls = new ArrayList<>();
        // Robolectric's SurfaceView holder has no surface; the host's holder has one.
        Surface surface = new Surface(new SurfaceTexture(false));
        // The proxy holder answers getSurface with the real Surface and returns null for every
        // other method.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);

        // The anonymous subclass makes the preview use the proxy holder instead of its own.
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(), camera,
                (data, c) -> calls.add("frame " + data.length), (success, c) -> calls.add("focus " + success)) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        preview.surfaceCreated(holder);
        preview.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);

        assertTrue(shadowOf(camera).isPreviewing());
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        shadowOf(camera).invokePreviewCallback(new byte[12]);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // The handlers run in call order, and the focus entry can only appear if the preview gave
        // its handler to the camera's autofocus.
        assertEquals("[frame 12, focus true]", calls.toString());
        // Releases the texture-backed Surface created for the holder.
        surface.release();
    }
}
