/*
 * Service that, while it exists, shows an empty ImageView as a system overlay window in the
 * top-left corner. It is not bindable: onBind returns null, so it runs only when started. The
 * window is added in onCreate and removed in onDestroy, and the fields shared by those two calls
 * hold the view and window manager.
 */
package pl.torvavik.base.android.service.overlay;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import android.support.annotation.Nullable;

public class OverlayService extends Service {
    private ImageView overlayView;
    private WindowManager windowManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bindService calls cannot connect to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addWindowTOWindowManager();
    }

    protected void addWindowTOWindowManager() {
        overlayView = new ImageView(this);
        windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);


        // The window wraps the view's content, so an ImageView with no image takes up little or no
        // space.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width=WindowManager.LayoutParams.WRAP_CONTENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;

        params.type=WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        // The window does not take focus, lets touches outside its bounds reach the windows behind
        // it, and may extend beyond the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format= PixelFormat.TRANSLUCENT;
        // Places the window at the top-left corner; x and y stay at 0.
        params.gravity= Gravity.TOP | Gravity.LEFT;

        windowManager.addView(overlayView, params);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeView();
    }

    private void removeView() {

        // Guards against onDestroy running when the view was never created and added.
        if(overlayView != null && windowManager != null) {
            windowManager.removeView(overlayView);
        }
    }
}
