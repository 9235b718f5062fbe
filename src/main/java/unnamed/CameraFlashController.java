package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;

/**
 * Camera torch for API 23 and up. The torch state is kept for the whole process, so the flash
 * tile and the strobe panel agree.
 */
public class CameraFlashController {
    public static boolean torchOn = false;
    public boolean flashOn;
    public CameraManager cameraManager;
    public String cameraId;

    public CameraFlashController(Context context) {
        flashOn = torchOn;
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Prefer a back-facing camera with a flash, else any camera with one.
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                if (Boolean.TRUE.equals(characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK))
                        cameraId = id;
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    public void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            flashOn = on;
            torchOn = on;
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * Turns the torch on off the UI thread, then runs the optional callback.
     */
    public class FlashOnTask extends AsyncTask<Void, Void, Void> {
        public Runnable callback;

        public FlashOnTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            setTorch(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (callback != null)
                callback.run();
        }
    }

    /**
     * Turns the torch off off the UI thread, then runs the optional callback.
     */
    public class FlashOffTask extends AsyncTask<Void, Void, Void> {
        public Runnable callback;

        public FlashOffTask(Runnable callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            setTorch(false);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (callback != null)
                callback.run();
        }
    }
}
