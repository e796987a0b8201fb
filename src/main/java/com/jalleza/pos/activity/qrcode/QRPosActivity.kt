/*
 * Scans a QR code with the camera and sends it, with the stored store and user ids, to the POS
 * API, returning to PosActivity when the server accepts it. onCreate builds the scanner view,
 * onStart asks for camera permission, onResume starts the camera and onPause stops it, and a
 * permission answer rebuilds the view. After a scan, handleResult reads the ids from
 * SharedPreference and hands them to add. add posts the request asynchronously and, on any outcome
 * other than success, shows a toast and resumes the paused preview so another code can be scanned.
 */
package com.jalleza.pos.activity.qrcode

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.zxing.Result
import com.jalleza.pos.R
import com.jalleza.pos.activity.pos.PosActivity
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.pos.PosApi
import com.jalleza.pos.rest.pos.PosRequest
import com.jalleza.pos.rest.pos.PosResponse

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.zxing.ZXingScannerView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QRPosActivity : AppCompatActivity(), ZXingScannerView.ResultHandler, View.OnClickListener {

    /**
     * Holds whichever scanner view initScannerView built last; the lifecycle methods, the flash
     * toggle and the network callbacks all act on that current instance.
     */
    internal lateinit var mScannerView: ZXingScannerView
    private lateinit var sharedPreference: SharedPreference
    private lateinit var button : ToggleButton
    /**
     * Captured when the activity object is constructed; it is the activity itself and is used for
     * the package manager and the dialog builder.
     */
    private val context: Context = this

    /**
     * These three are overwritten on each scan by handleResult and then passed to add as
     * arguments.
     */
    private var id_store = ""
    private var id_user = ""
    private var qrcode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_zxing)
        sharedPreference = SharedPreference(this)
        button = findViewById<ToggleButton>(R.id.btn_flash)

        initScannerView()

        initDefaultView()
    }

    private fun initScannerView() {
        // A rebuilt view replaces the previous one in the frame instead of stacking over it.
        if (::mScannerView.isInitialized) findViewById<FrameLayout>(R.id.frame_layout_camera).removeView(mScannerView)
        mScannerView = object : ZXingScannerView(this@QRPosActivity) {
            override fun createViewFinderView(context: Context): IViewFinder {
                return CustomViewFinderView(context)
            }
        }
        mScannerView?.setAutoFocus(true)
        mScannerView?.setResultHandler(this)
        mScannerView?.setLaserEnabled(true)

        val contentFrame = findViewById<FrameLayout>(R.id.frame_layout_camera)
        contentFrame.addView(mScannerView)
    }

    /**
     * Runs before super.onStart, and onResume follows right away, so startCamera can run while the
     * permission dialog is still open.
     */
    override fun onStart() {
        doRequestPermission()

        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume to reopen the camera that onPause released.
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

    /**
     * The new view is added to the frame here, and the next onResume starts its camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
            : Unit {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code is compared; the grant results are never read, so the view is
        // rebuilt after either a grant or a denial.
        if (requestCode == RC_CAMERA) {
            initScannerView()
        }
    }

    override fun onPause() {
        mScannerView?.stopCamera()
        super.onPause()
    }

    private fun initDefaultView() {
    }

    /**
     * The ZXing view pauses its preview after delivering a result, so no further scans arrive
     * until add calls resumeCameraPreview.
     */
    override fun handleResult(result: Result?) {
        // toString turns a missing stored value into the text "null", and that text is what gets
        // sent.
        id_store = sharedPreference.getValueString("id_store").toString()
        id_user = sharedPreference.getValueString("id_user").toString()
        // A null result gives the text "null" here for the same reason.
        qrcode = result?.text.toString()

        // After a result the preview stays paused until resumeCameraPreview is called, which add
        // does on a rejected or error reply and on a failed request.
        add(id_store,id_user,qrcode)
    }

    override fun onClick(v: View?) {
        val id = v?.id

        when (id) {
        }
    }

    /**
     * Takes the clicked view and casts it to ToggleButton; without a camera flash the toggle is
     * forced back off and an alert is shown whose OK button only logs.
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

        // Asks whether the device reports any camera flash, not whether the camera in use has one.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Opens PosActivity and finishes, rather than simply closing this screen.
     */
    override fun onBackPressed() {
        var intent = Intent (this, PosActivity::class.java)
        startActivity(intent)
        finish()

    }

    companion object {
        /**
         * Must match the code passed to requestPermissions, since onRequestPermissionsResult
         * ignores answers to any other code.
         */
        private val RC_CAMERA = 100

    }

    /**
     * Shows a progress dialog, fills a PosRequest from the arguments and enqueues it; Retrofit
     * runs the callbacks on the main thread, so they can update the UI directly.
     */
    fun add(id_store : String, id_user :String, qrcode : String) {

        val progressdialog = ProgressDialog(this)
        progressdialog.setTitle("Sedang Memproses")
        progressdialog.setMessage("Mohon Tunggu")
        progressdialog.show()

        val request = PosRequest()

        request.id_store = id_store
        request.id_user = id_user
        request.qrcode = qrcode

        // A new API client is built on each call to add.
        val retro = Retro().getRetroClientInstance().create(PosApi::class.java)
        retro.add(request).enqueue(object : Callback<PosResponse> {
            override fun onResponse(call: Call<PosResponse>, response: Response<PosResponse>) {
                try {
                    // Retrofit fills body only for a successful HTTP status, and errorBody only
                    // for an unsuccessful one.
                    if(response.body() != null) {
                        val body = response.body()
                        // A Boolean success becomes "true" or "false", and a null one becomes
                        // "null", which takes the rejection branch.
                        val status = body?.success.toString()

                        val message = body?.message.toString()

                        // Success does not resume the preview, because the activity finishes.
                        if(status == "true") {
                            progressdialog.cancel()
                            var intent = Intent(this@QRPosActivity, PosActivity::class.java)
                            startActivity(intent)
                            finish()

                        } else {
                            progressdialog.cancel()
                            val toast = Toast.makeText(this@QRPosActivity, message, Toast.LENGTH_LONG)
                            toast.show()

                            mScannerView?.resumeCameraPreview(this@QRPosActivity)
                        }
                    } else if (response.errorBody() != null) {
                        // If the error body is not valid JSON for ErrorResponse, Gson throws and
                        // the catch block below takes over.
                        val errorBody = Gson().fromJson<ErrorResponse>(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        progressdialog.cancel()
                        Log.e("Error Add Cart", "" + errorBody.toString())

                        val toast = Toast.makeText(this@QRPosActivity, errorBody.message, Toast.LENGTH_LONG)
                        toast.show()

                        mScannerView?.resumeCameraPreview(this@QRPosActivity)
                    }
                } catch (e: Exception) {
                    // Catches any exception from either branch, closes the dialog, shows a generic
                    // error and resumes scanning.
                    e.printStackTrace()
                    progressdialog.cancel()
                    Toast.makeText(this@QRPosActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG).show()
                    mScannerView?.resumeCameraPreview(this@QRPosActivity)
                }

            }

            // Called when the request could not be completed at all, for example with no network,
            // as opposed to a reply from the server.
            override fun onFailure(call: Call<PosResponse>, t: Throwable) {
                progressdialog.cancel()

                val toast = Toast.makeText(this@QRPosActivity, "Koneksi Bermasalah", Toast.LENGTH_LONG)
                toast.show()

                Log.e("Error Add Cart", "Add Cart Bermasalah")
                mScannerView?.resumeCameraPreview(this@QRPosActivity)
            }
        })

    }
}
