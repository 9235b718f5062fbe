/*
 * Turns the torch on by opening the camera once, attaching a preview texture and starting the
 * preview in torch mode. Turning it off only switches the flash mode and keeps the camera open,
 * while stopFlash also stops the preview and releases the camera. The two AsyncTasks run those
 * calls off the main thread and then run a callback on it.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;

/**
 * Camera torch below API 23, through the legacy camera. The open camera is kept for the whole
 * process, so a later "off" from another instance can release it.
 */
@SuppressWarnings("deprecation")
public class AnimationHandler {
    public static Camera camera;
    public boolean flashOn;

    public AnimationHandler() {
        // Starts true when a camera is already open from an earlier instance.
        flashOn = camera != null;
    }

    public void setFlash(boolean on, int interval) {
        try {
            if (on) {
                if (camera == null) {
                    camera = Camera.open();
                    // A preview needs a surface to render into, so an unused SurfaceTexture is
                    // attached once when the camera opens.
                    camera.setPreviewTexture(new SurfaceTexture(0));
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } else if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public void stopFlash() {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        // Cleared even when release failed, so the next call to turn the torch on opens a fresh
        // camera.
        camera = null;
    }

    public class LegacyFlashOnTask extends AsyncTask<Void, Void, Void> {
        public Runnable callback;

        public LegacyFlashOnTask(Runnable callback) {
            this.callback = callback;
        }

        /**
         * Runs on a background thread; the callback then runs on the main thread in onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            setFlash(true, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (callback != null)
                callback.run();
        }
    }

    public class LegacyFlashOffTask extends AsyncTask<Void, Void, Void> {
        public Runnable callback;

        public LegacyFlashOffTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            stopFlash();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (callback != null)
                callback.run();
        }
    }
}
