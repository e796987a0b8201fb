// Stand-in for the barcode scanner library's camera view: there is no camera; a scanned code reaches the
// activity's handleResult(Result) as the camera would hand it, and the activity re-arms with resumeCameraPreview.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;

public class ZXingScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZXingScannerView(Context context) {
        super(context);
        addView((View) createViewFinderView(context));
    }

    protected IViewFinder createViewFinderView(Context context) {
        return new ViewFinderView(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void setLaserEnabled(boolean laserEnabled) {
    }

    public void setFlash(boolean flash) {
    }
}
