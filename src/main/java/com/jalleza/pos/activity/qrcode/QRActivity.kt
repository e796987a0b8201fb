package com.jalleza.pos.activity.qrcode

import android.Manifest
import android.app.AlertDialog
import android.content.Context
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
import com.jalleza.pos.activity.article.ArticleActivity

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Scans a code, passes its text to ArticleActivity under the key "qrcode_scan", then closes
 * itself.
 */
class QRActivity : AppCompatActivity(), ZXingScannerView.ResultHandler, View.OnClickListener {

    private lateinit var mScannerView: ZXingScannerView

    private lateinit var button : ToggleButton
    private val context: Context = this

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        setContentView(R.layout.activity_qr_zxing)
        button = findViewById<ToggleButton>(R.id.btn_flash)

        initScannerView()

        initDefaultView()
    }

    private fun initScannerView() {
        // A rebuilt view replaces the previous one in the frame instead of stacking over it.
        if (::mScannerView.isInitialized) findViewById<FrameLayout>(R.id.frame_layout_camera).removeView(mScannerView)
        // Overriding createViewFinderView makes the scanner draw CustomViewFinderView as its
        // overlay instead of the library default.
        mScannerView = object : ZXingScannerView(this@QRActivity) {
            override fun createViewFinderView(context: Context): IViewFinder {
                return CustomViewFinderView(context)
            }
        }
        mScannerView.setAutoFocus(true)
        // Without a result handler, decoded codes never reach handleResult.
        mScannerView.setResultHandler(this)
        mScannerView.setLaserEnabled(true)

        val contentFrame = findViewById<FrameLayout>(R.id.frame_layout_camera)
        contentFrame.addView(mScannerView)
    }

    override fun onStart() {
        doRequestPermission()

        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the camera reopens after onPause stopped it.
        mScannerView.startCamera()
    }

    private fun doRequestPermission(): Unit {
        // runtime permissions exist from Android 6 (Marshmallow) on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // check the permission of app in device
            val cameraPermissionState = checkSelfPermission(Manifest.permission.CAMERA)
            if (cameraPermissionState != PackageManager.PERMISSION_GRANTED) {
                // request the camera permission if it is not granted yet
                requestPermissions(arrayOf(Manifest.permission.CAMERA), RC_CAMERA)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
            : Unit {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Matches only the camera request code; the grant results are not inspected, so this runs
        // whether the user allowed or denied. The new view replaces the old one; onResume starts it.
        if (requestCode == RC_CAMERA) {
            initScannerView()
        }
    }

    override fun onPause() {
        // Releases the camera while the activity is hidden; onResume starts it again.
        mScannerView.stopCamera()
        super.onPause()
    }

    private fun initDefaultView() {
    }

    override fun handleResult(result :Result?) {
        val bundle = Bundle()
        // If result is null, the extra is stored as null rather than as text.
        bundle.putString("qrcode_scan", result?.text)
        val intent = Intent(this, ArticleActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)

        // Finishing removes the scanner from the back stack, so going back from ArticleActivity
        // does not return here.
        finish()
    }

    override fun onClick(v: View?) {
        val id = v?.id

        when (id) {
        }
    }

    /**
     * The ToggleButton's checked state decides whether the torch is on or off.
     */
    fun onToggleClicked(v: View) {
        val pm = context.packageManager
        val hasFlash = isFlashSupported(pm)

        if (hasFlash) {
            val on = (v as ToggleButton).isChecked
            if (on) {
                Log.e("info", "torch is turn on!")
                mScannerView.setFlash(true)
            } else {
                Log.e("info", "torch is turn off!")
                mScannerView.setFlash(false)
            }

        } else {
            // Resets the toggle so it never shows the torch as on when the device has no flash.
            button.setChecked(false)
            val alertDialog = AlertDialog.Builder(context).create()
            alertDialog?.setTitle("Tidak Ada Flash Pada Kamera")
            alertDialog?.setMessage("Handphone Anda Tidak Support Flash")
            alertDialog?.setButton(AlertDialog.BUTTON_POSITIVE, "OK") { _, _ ->
                Log.e(
                    "err",
                    "The device's camera doesn't support flash."
                )
            }
            alertDialog?.show()
        }
    }

    private fun isFlashSupported(packageManager: PackageManager): Boolean {

        // Reports whether the device declares a camera flash at all, not whether the open camera
        // has one.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Opens a fresh ArticleActivity and closes the scanner instead of following the back stack.
     */
    override fun onBackPressed() {
        var intent = Intent (this, ArticleActivity::class.java)
        startActivity(intent)
        finish()

    }

    companion object {
        /**
         * Links requestPermissions to onRequestPermissionsResult; both calls must use the same
         * value.
         */
        private val RC_CAMERA = 100
    }
}
