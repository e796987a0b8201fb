/*
 * Scans a QR code with the camera, looks it up through the stock-count API, and on success opens
 * StockCountDetailActivity with the returned article fields, then finishes itself. onCreate builds
 * the scanner view inside the camera frame. onStart asks for camera permission, onResume starts
 * the camera and onPause stops it. Each decoded code goes from handleResult to scan, which shows a
 * progress dialog while the request runs. A false status, an error body, an exception or a network
 * failure shows a toast and resumes the preview, so another code can be scanned.
 */
package com.jalleza.pos.activity.qrcode

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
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
import com.jalleza.pos.activity.stockcount.detail.StockCountDetailActivity
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.stockcount.StockcountApi
import com.jalleza.pos.rest.stockcount.StockcountRequest
import com.jalleza.pos.rest.stockcount.StockcountResponse
import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.zxing.ZXingScannerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QRStockcountDetailActivity: AppCompatActivity(), ZXingScannerView.ResultHandler, View.OnClickListener {
    /**
     * The activity itself, used for the package manager and for building the flash dialog.
     */
    private val context = this
    /**
     * The flash toggle; it is forced back to unchecked when the device reports no flash.
     */
    private lateinit var button: ToggleButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_zxing)

        // Must run after setContentView, because the view is looked up in that layout.
        button = findViewById(R.id.btn_flash)

        initScannerView()
        initDefaultView()
    }

    /**
     * Each call to initScannerView replaces this view. onCreate must set it before onResume,
     * onPause and the scan callbacks use it.
     */
    lateinit var mScannerView: ZXingScannerView
    private fun initScannerView() {
        // A rebuilt view replaces the previous one in the frame instead of stacking over it.
        if (::mScannerView.isInitialized) findViewById<FrameLayout>(R.id.frame_layout_camera).removeView(mScannerView)
        // An anonymous subclass, so the scanner draws CustomViewFinderView as its viewfinder
        // overlay.
        mScannerView = object : ZXingScannerView(this@QRStockcountDetailActivity) {
            override fun createViewFinderView(context: Context): IViewFinder {
                return CustomViewFinderView(context)
            }
        }

        mScannerView.setAutoFocus(true)
        // Decoded codes reach this activity through handleResult.
        mScannerView.setResultHandler(this)
        mScannerView.setLaserEnabled(true)

        val frame_layout_camera = findViewById<FrameLayout>(R.id.frame_layout_camera)
        frame_layout_camera.addView(mScannerView)
    }

    override fun onStart() {
        // The permission request runs on every start while the camera is not granted. Its request
        // code 100 is the one matched in onRequestPermissionsResult.
        doRequestPermission()
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        mScannerView.startCamera()
    }

    private fun doRequestPermission() {
        // Below API 23 the permission is granted at install time, so no request is made.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs for any result with code 100, whether granted or denied, and builds a new scanner
        // view in place of the old one; onResume then starts it.
        if (requestCode == 100) {
            initScannerView()
        }
    }

    override fun onPause() {
        // The camera is released whenever the screen leaves the foreground. onResume starts it
        // again.
        mScannerView.stopCamera()
        super.onPause()
    }

    private fun initDefaultView() {

    }

    override fun handleResult(rawResult: Result?) {
        // If rawResult or its text is null, toString yields the string "null", and that string is
        // sent as the qrcode.
        scan(rawResult?.text.toString())
    }

    override fun onClick(view: View?) {
        when (view?.id) {

        }
    }

    /**
     * Casts the clicked view to ToggleButton and sets the flash to the toggle's checked state, but
     * only when the device reports FEATURE_CAMERA_FLASH. Otherwise it shows an alert.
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
            // Unchecks the toggle so it does not show an on state for a flash that is absent.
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
        // Back starts a fresh StockCountDetailActivity with no extras and finishes the scanner, so
        // the scanner does not stay in the back stack.
        val pindah = Intent(this, StockCountDetailActivity::class.java)
        startActivity(pindah)
        finish()
    }

    /**
     * Sends the scanned text as the request's qrcode and handles the reply asynchronously. Each
     * handled outcome cancels the progress dialog before it navigates or resumes scanning.
     */
    fun scan(qrcode: String) {
        val progresDialog = ProgressDialog(this)
        progresDialog.setTitle("Sedang Memproses")
        progresDialog.setMessage("Mohon Tunggu")
        progresDialog.show()

        val data = StockcountRequest()
        data.qrcode = qrcode

        // A new StockcountApi proxy is built from the Retro client on every scan.
        val Stockcount = Retro().getRetroClientInstance().create(StockcountApi::class.java)
        Stockcount.listArtikelChoice(data).enqueue(object : Callback<StockcountResponse> {
            override fun onResponse(call: Call<StockcountResponse>, response: Response<StockcountResponse>) {
                try {
                    if (response?.body() != null) {
                        val status = response.body()?.success.toString()
                        val message = response.body()?.message.toString()

                        // success is turned into a string, so a null success becomes "null" and
                        // takes the else branch. Only a literal true proceeds.
                        if (status == "true") {
                            progresDialog.cancel()
                            val sharedPref = this@QRStockcountDetailActivity.getSharedPreferences(
                                "poscsib",
                                Context.MODE_PRIVATE
                            )
                            // Read from the "poscsib" preferences and null when the key is absent.
                            // It is passed on unchanged.
                            var id_store = sharedPref.getString("id_store", null)
                            // Each field goes through toString, so a missing data object or field
                            // arrives in the bundle as the string "null". For example, a null data
                            // gives qrcode "null".
                            var qrcode   = response.body()?.data?.qrcode.toString()
                            var artikel  = response.body()?.data?.nomor_baru.toString()
                            var warna    = response.body()?.data?.warna.toString()
                            var harga    = response.body()?.data?.harga.toString()
                            var ukuran   = response.body()?.data?.ukuran.toString()

                            val bundle = Bundle()
                            bundle.putString("id_store", id_store)
                            bundle.putString("qrcode", qrcode)
                            bundle.putString("artikel", artikel)
                            bundle.putString("harga", harga)
                            bundle.putString("warna", warna)
                            bundle.putString("ukuran", ukuran)

                            val pindah = Intent(this@QRStockcountDetailActivity, StockCountDetailActivity::class.java)
                            pindah.putExtras(bundle)
                            startActivity(pindah)
                            // Finishing here means back from the detail screen does not return to
                            // this scanner.
                            finish()
                        } else {
                            progresDialog.cancel()
                            val toast = Toast.makeText(this@QRStockcountDetailActivity, message, Toast.LENGTH_LONG)
                            toast.show()
                            // Resumes the preview and re-registers this handler, so the scanner
                            // can deliver the next code.
                            mScannerView.resumeCameraPreview(this@QRStockcountDetailActivity)
                        }
                    } else if (response?.errorBody() != null) {
                        val gson = Gson()
                        // Parses the error body into ErrorResponse with Gson. If parsing throws,
                        // the catch below handles it.
                        val error = gson.fromJson(response?.errorBody()!!.charStream(), ErrorResponse::class.java)
                        progresDialog.cancel()

                        Log.e("Error Stock Count", error.toString())
                        val toast = Toast.makeText(this@QRStockcountDetailActivity, error.message, Toast.LENGTH_LONG)
                        toast.show()
                        mScannerView.resumeCameraPreview(this@QRStockcountDetailActivity)
                    }
                } catch (e: Exception){
                    e.printStackTrace()
                    progresDialog.cancel()
                    Toast.makeText(this@QRStockcountDetailActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG).show()
                    mScannerView.resumeCameraPreview(this@QRStockcountDetailActivity)
                }
            }

            // Called when the request could not complete or its response could not be converted.
            // The screen stays on the scanner and resumes the preview.
            override fun onFailure(call: Call<StockcountResponse>, t: Throwable) {
                progresDialog.cancel()
                val toast = Toast.makeText(this@QRStockcountDetailActivity, "Koneksi Bermasalah", Toast.LENGTH_LONG)
                toast.show()
                Log.e("Error Stock Count", "Choice Artikel From QRCODE error")
                mScannerView.resumeCameraPreview(this@QRStockcountDetailActivity)
            }
        })
    }
}
