/*
 * Reads a QR code through a camera preview, sends the decoded text to a stock-count endpoint, and
 * on success opens StockInputActivity with the returned article fields. onCreate builds the
 * scanner view into the camera frame, onStart asks for camera permission, onResume starts the
 * camera and onPause stops it. Each decoded code goes through handleResult to scan, whose Retrofit
 * callback either leaves for StockInputActivity or shows a message and resumes the preview for the
 * next code. The flash toggle, the scan callbacks and the lifecycle methods all act on the one
 * shared mScannerView.
 */
package com.jalleza.pos.activity.qrcode

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import com.jalleza.pos.activity.stockinput.StockInputActivity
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

class QRStockInputActivity : AppCompatActivity(), ZXingScannerView.ResultHandler, View.OnClickListener {

    /**
     * Holds the activity itself and is used for the flash check, the dialog builder and Toast-free
     * lookups that need a Context.
     */
    private val context: Context = this
    /**
     * Lateinit and replaced by initScannerView after a permission result, so onResume, onPause and
     * the scan callbacks always use whichever instance is current.
     */
    lateinit var mScannerView: ZXingScannerView
    private lateinit var button: ToggleButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_zxing)
        button = findViewById(R.id.btn_flash)
        initScannerView()
        initDefaultView()
    }

    private fun initScannerView() {
        // A rebuilt view replaces the previous one in the frame instead of stacking over it.
        if (::mScannerView.isInitialized) findViewById<FrameLayout>(R.id.frame_layout_camera).removeView(mScannerView)
        // Anonymous subclass swaps the library's default viewfinder overlay for
        // CustomViewFinderView; the context!! throws if the library ever passes null.
        mScannerView = object : ZXingScannerView(this) {
            override fun createViewFinderView(context: Context?): IViewFinder {
                return CustomViewFinderView(context!!)
            }
        }
        mScannerView.setAutoFocus(true)
        mScannerView.setResultHandler(this)
        mScannerView.setLaserEnabled(true)
        val scanView = findViewById<FrameLayout>(R.id.frame_layout_camera)
        scanView.addView(mScannerView)
    }

    /**
     * Asks for the camera permission on each start; the camera itself is started in onResume, which
     * also runs again after the prompt or any other pause.
     */
    override fun onStart() {
        doRequestPermission()
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        mScannerView.startCamera()
    }

    private fun doRequestPermission() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 must match the check in onRequestPermissionsResult, or the scanner
            // view is not rebuilt after the prompt.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
        }
    }

    /**
     * Any result for request code 100 builds a new scanner view in place of the old one, whether
     * or not the camera was granted; onResume then starts it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            initScannerView()
        }
    }

    override fun onPause() {
        mScannerView.stopCamera()
        super.onPause()
    }

    private fun initDefaultView() {
    }

    /**
     * A null result still calls scan, because toString on a null text yields the literal string
     * "null", which is sent as the qrcode.
     */
    override fun handleResult(rawResult: Result?) {
        scan(rawResult?.text.toString())
    }

    override fun onClick(v: View?) {
        // No view has a click action
        when (v?.id) {
        }
    }

    /**
     * Checks the device-wide camera flash feature, not the current camera; the toggle's checked
     * state decides whether the torch is switched on or off.
     */
    fun onToggleClicked(view: View) {
        if(isFlashSupported(context.packageManager)){
            val on = (view as ToggleButton).isChecked
            if (on) {
                // Enable torch
                Log.e("info","torch is turn on!")
                mScannerView.setFlash(true)
            } else {
                // Disable torch
                Log.e("info","torch is turn off!")
                mScannerView.setFlash(false)
            }
        }else{
            //handling no flash on device here
            button.setChecked(false)
            val alertDialog = AlertDialog.Builder(context).create()
            alertDialog.setTitle("Tidak Ada Flash Pada Kamera")
            alertDialog.setMessage("Handphone Anda Tidak Support Flash")
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, "OK"
            ) { dialog, which ->
                Log.e("err", "The device's camera doesn't support flash.")
            }
            alertDialog.show()
        }
    }

    private fun isFlashSupported(packageManager: PackageManager): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    /**
     * Back opens a fresh StockInputActivity without extras and finishes this scanner instead of
     * returning through the back stack.
     */
    override fun onBackPressed() {
        val intent = Intent(this, StockInputActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun scan(qrcode:String){
        // Shown before the request starts; the handled callback branches cancel it before showing
        // a message or leaving.
        val progressDialog = ProgressDialog(this)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val stockcountRequest = StockcountRequest()
        stockcountRequest.qrcode = qrcode

        // A new Retrofit client and API proxy are created for every scan.
        val API = Retro().retroClientInstance.create(StockcountApi::class.java)
        // enqueue runs the request asynchronously, and Retrofit on Android delivers these
        // callbacks on the main thread, so the UI calls below are made there.
        API.listArtikelChoice(stockcountRequest).enqueue(object : Callback<StockcountResponse> {
            override fun onFailure(call: Call<StockcountResponse>, t: Throwable) {
                progressDialog.cancel()
                Toast.makeText(this@QRStockInputActivity, "Koneksi Bermasalah", Toast.LENGTH_LONG).show()
                Log.e("Error Stock Count", "Choice Artikel From QRCODE error")
                mScannerView.resumeCameraPreview(this@QRStockInputActivity)
            }
            override fun onResponse(
                call: Call<StockcountResponse>,
                response: Response<StockcountResponse>
            ) {
                try {
                    if (response.body()!=null){
                        val body = response.body()
                        // success is compared as text: a Boolean true becomes "true", while a
                        // missing field becomes "null" and falls to the else branch with the
                        // server message.
                        var status = body?.success.toString()
                        var message = body?.message.toString()
                        if(status=="true"){
                            progressDialog.cancel()
                            val sharedPref: SharedPreferences = this@QRStockInputActivity.getSharedPreferences("poscsib",
                                Context.MODE_PRIVATE)
                            // Read from the "poscsib" preferences; if it was never saved this is
                            // null and is passed on as a null extra.
                            val id_store: String? = sharedPref.getString("id_store", null)

                            // toString on a missing data field gives the text "null", not null, so
                            // an absent warna is passed as "null".
                            val qrcode  = body?.data?.qrcode.toString()
                            val artikel  = body?.data?.nomor_baru.toString()
                            val warna  = body?.data?.warna.toString()
                            val harga  = body?.data?.harga.toString()
                            val ukuran  = body?.data?.ukuran.toString()

                            val bundle = Bundle()
                            bundle.putString("id_store", id_store)
                            bundle.putString("qrcode", qrcode)
                            bundle.putString("artikel", artikel)
                            bundle.putString("harga", harga)
                            bundle.putString("warna", warna)
                            bundle.putString("ukuran", ukuran)

                            val intent = Intent(this@QRStockInputActivity, StockInputActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                            // Finishing here keeps the scanner out of the back stack once
                            // StockInputActivity opens with the scanned article.
                            finish()
                        }else{
                            progressDialog.cancel()
                            Toast.makeText(this@QRStockInputActivity, message, Toast.LENGTH_LONG).show()
                            mScannerView.resumeCameraPreview(this@QRStockInputActivity)
                        }
                    }else{
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            // Non-2xx responses are parsed from the error body into ErrorResponse
                            // with Gson; a body that is not valid JSON throws and is handled by
                            // the catch below.
                            val error: ErrorResponse = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                            progressDialog.cancel()
                            Log.e("Error Stock Count",error.toString())
                            Toast.makeText(this@QRStockInputActivity, error.message, Toast.LENGTH_LONG).show()
                            mScannerView.resumeCameraPreview(this@QRStockInputActivity)
                        }
                    }
                } catch (ex:Exception){
                    // Any exception inside onResponse, such as a failed error-body parse, ends
                    // here: the dialog is cancelled, a generic message shown and the preview
                    // resumed so scanning can continue.
                    ex.printStackTrace()
                    progressDialog.cancel()
                    Toast.makeText(this@QRStockInputActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG).show()
                    mScannerView.resumeCameraPreview(this@QRStockInputActivity)
                }
            }
        })
    }
}
