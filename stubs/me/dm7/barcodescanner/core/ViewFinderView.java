// Stand-in for the barcode scanner library's view finder overlay (no camera here).
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class ViewFinderView extends View implements IViewFinder {
    public ViewFinderView(Context context) {
        super(context);
    }

    public void drawLaser(Canvas canvas) {
    }
}
