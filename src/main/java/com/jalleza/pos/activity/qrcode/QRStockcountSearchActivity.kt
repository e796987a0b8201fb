/*
 * Scans a QR code and passes its raw text to StockCountSearchActivity under the key "qrcode_scan",
 * then finishes. No request is made here. The first decoded result ends the screen. The scanner
 * follows the same lifecycle as the detail scanner: the view is built in onCreate and rebuilt
 * after the permission result, the camera starts in onResume and stops in onPause, and a toggle
 * controls the flash.
 */
package com.jalleza.pos.activity.qrcode

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.Result
import com.jalleza.pos.R
import com.jalleza.pos.activity.stockcount.search.StockCountSearchActivity
import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRStockcountSearchActivity: AppCompatActivity(), ZXingScannerView.ResultHandler, View.OnClickListener {
    private val context = this
    private lateinit var button: ToggleButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_zxing)

        button = findViewById(R.id.btn_flash)

        initScannerView()
        initDefaultView()
    }

    /**
     * Each call to initScannerView replaces this view. It must exist before onResume and onPause
     * use it.
     */
    private lateinit var mScannerView: ZXingScannerView
    private fun initScannerView() {
        // A rebuilt view replaces the previous one in the frame instead of stacking over it.
        if (::mScannerView.isInitialized) findViewById<FrameLayout>(R.id.frame_layout_camera).removeView(mScannerView)
        // The anonymous subclass supplies CustomViewFinderView as the viewfinder overlay.
        mScannerView = object : ZXingScannerView(this@QRStockcountSearchActivity) {
            override fun createViewFinderView(context: Context): IViewFinder {
                return CustomViewFinderView(context)
            }
        }

        mScannerView.setAutoFocus(true)
        mScannerView.setResultHandler(this)
        mScannerView.setLaserEnabled(true)

        val frame_layout_camera = findViewById<FrameLayout>(R.id.frame_layout_camera)
        frame_layout_camera.addView(mScannerView)
    }

    override fun onStart() {
        // Asks for camera permission on every start while it is not granted, with request code
        // 100.
        doRequestPermission()
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        mScannerView.startCamera()
    }

    private fun doRequestPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // Runs for any result with code 100, granted or denied; the new view replaces the old
            // one and onResume starts it.
            initScannerView()
        }
    }

    override fun onPause() {
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        mScannerView.stopCamera()
        super.onPause()
    }

    private fun initDefaultView() {

    }

    override fun handleResult(rawResult: Result?) {
        val bundle = Bundle()
        // rawResult?.text is stored as-is, so a null result puts a null string under
        // "qrcode_scan".
        bundle.putString("qrcode_scan", rawResult?.text)

        val pindah = Intent(this, StockCountSearchActivity::class.java)
        pindah.putExtras(bundle)
        startActivity(pindah)
        // Finishing here means back from the search screen does not return to the scanner. The
        // preview is never resumed, because the screen closes.
        finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {

        }
    }

    /**
     * Sets the flash to the toggle's checked state when the device has a flash. Otherwise it
     * unchecks the toggle and shows an alert.
     */
    fun onToggleClicked(view: View) {
        var pm = context.getPackageManager()
        val hasFlash = isFlashSupported(pm)
        if (hasFlash) {
            if ((view as ToggleButton).isChecked()) {
                // If the device has flash, we'll turn it on (or off)
                Log.e("info","torch is turn on!")
                mScannerView.setFlash(true)
            } else {
                Log.e("info","torch is turn off!")
                mScannerView.setFlash(false)
            }
        } else {
            // Keeps the toggle from showing an on state on a device without a flash.
            button.isChecked = false
            var alertDialog = AlertDialog.Builder(context).create()
            alertDialog?.setTitle("Tidak Ada Flash Pada Kamera")
            alertDialog?.setMessage("Handphone Anda Tidak Support Flash")
            alertDialog?.setButton(AlertDialog.BUTTON_POSITIVE, "OK", DialogInterface.OnClickListener { dialog, which ->
                Log.e("err", "The device's camera doesn't support flash.")
            })
            alertDialog?.show()
        }
    }

    private fun isFlashSupported(packageManager: PackageManager): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    override fun onBackPressed() {
        // Back opens the search screen with no extras and finishes the scanner.
        val pindah = Intent(this, StockCountSearchActivity::class.java)
        startActivity(pindah)
        finish()
    }
}
