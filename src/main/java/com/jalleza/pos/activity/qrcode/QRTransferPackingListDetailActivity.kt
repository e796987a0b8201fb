/*
 * Runs a camera barcode scanner that looks up each decoded code against the current transfer
 * packing list on the server. Each scan result is sent with the store id and packing-list number
 * kept in shared preferences. On success, the item's fields are bundled and the packing-list
 * detail screen is opened, and this screen finishes. Other outcomes show a toast and resume the
 * preview. The lifecycle methods share one scanner view: onStart asks for the camera permission,
 * onResume starts the camera and onPause stops it, and a permission answer rebuilds the view.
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
import com.jalleza.pos.activity.transfer.packinglist.detail.TransferPackingListDetailActivity
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistApi
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistRequest
import com.jalleza.pos.rest.transfer.packinglist.TransferPackinglistResponse
import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.zxing.ZXingScannerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QRTransferPackingListDetailActivity : AppCompatActivity(), ZXingScannerView.ResultHandler, View.OnClickListener{

    /**
     * Set in onCreate before any lifecycle method touches it; replaced by a new instance each time
     * initScannerView runs, so later calls always act on the latest view.
     */
    lateinit var mScannerView: ZXingScannerView
    /**
     * Captured when the activity object is constructed; it is only used later, for the package
     * manager and the flash dialog.
     */
    private val context: Context = this
    private lateinit var button: ToggleButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_zxing)

        // The flash toggle; kept so it can be forced back to unchecked when the device has no
        // flash.
        button =findViewById(R.id.btn_flash)

        initScannerView()
        initDefaultView()
    }

    private fun initScannerView() {
        // A rebuilt view replaces the previous one in the frame instead of stacking over it.
        if (::mScannerView.isInitialized) findViewById<FrameLayout>(R.id.frame_layout_camera).removeView(mScannerView)
        // Anonymous subclass so the scanner draws CustomViewFinderView instead of the library's
        // default frame; context!! throws if the library ever passes null.
        mScannerView = object : ZXingScannerView(this@QRTransferPackingListDetailActivity) {
            override fun createViewFinderView(context: Context?): IViewFinder {
                return CustomViewFinderView(context!!)
            }
        }
        mScannerView.setAutoFocus(true)
        // Decoded codes arrive in handleResult; the library stops delivering further results until
        // resumeCameraPreview is called.
        mScannerView.setResultHandler(this)
        mScannerView.setLaserEnabled(true)
        val layout = findViewById<FrameLayout>(R.id.frame_layout_camera)

        layout.addView(mScannerView)
    }

    override fun onStart() {
        // Only the permission is asked for here; the camera starts in onResume, which also runs
        // again after the prompt or any other pause.
        doRequestPermission()
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        mScannerView.startCamera()
    }

    private fun doRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Below Android M the camera permission is granted at install time, so no check is
                // made there; code 100 is matched in onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The view is rebuilt for request 100 without looking at grantResults; the new view is
        // started by the onResume that follows the prompt.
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

    override fun handleResult(rawResult: Result?) {
        // Both values are written elsewhere under these keys in the "poscsib" preferences.
        val sharedPref = getSharedPreferences("poscsib", Context.MODE_PRIVATE)

        // getString(..., null).toString() turns a missing key into the text "null", so the request
        // then carries "null" rather than an empty field.
        val id_store = sharedPref.getString("id_store", null).toString()
        val nopl = sharedPref.getString("nomor_transfer_packinglist", null).toString()

        // Scanning pauses after each result. resumeCameraPreview is called after a rejected or
        // failed scan; a successful scan finishes the activity instead. A null result is sent as the
        // text "null".
        scan(rawResult?.text.toString(), nopl ,id_store)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
        }
    }

    fun onToggleClicked(view: View) {
        // Support is decided by the FEATURE_CAMERA_FLASH system feature, not by the camera that is
        // actually open.
        val pm = context.packageManager
        val flashSupported: Boolean = isFlashSupported(pm)

        if (flashSupported) {
            if ((view as ToggleButton).isChecked) {
                // turn on flash
                Log.e("info", "torch is turn on!")
                mScannerView.setFlash(true)
            } else {
                // turn off flash
                Log.e("info", "torch is turn off!")
                mScannerView.setFlash(false)
            }
        } else {
            // Undoes the user's tap so the toggle never shows "on" for a device without flash.
            button.isChecked = false
            val alertDialog: AlertDialog = AlertDialog.Builder(context).create()
            alertDialog.setTitle("Tidak Ada Flash Pada Kamera")
            alertDialog.setMessage("Handphone Anda Tidak Support Flash")
            alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE,
                "OK"
            ) { dialog, which -> Log.e("err", "The device's camera doesn't support flash.") }
            alertDialog.show()
        }
    }

    private fun isFlashSupported(packageManager: PackageManager): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    override fun onBackPressed() {
        // Back always starts a fresh detail screen without extras and finishes this one, instead
        // of returning to whatever was below it.
        val intent = Intent(this, TransferPackingListDetailActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun scan(qrcode: String, nopl: String, id_store:String) {
        // Stays visible until one of the callback branches below cancels it; every branch that
        // finishes or resumes scanning cancels it first.
        val progressDialog = ProgressDialog(this)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        val request = TransferPackinglistRequest()
        request.nopl = nopl
        request.qrcode = qrcode
        request.id_store = id_store

        // A new service is built for each scan; enqueue returns at once, and Retrofit delivers the
        // callbacks on the main thread, so toasts and activity changes are made there.
        val retro = Retro().getRetroClientInstance().create(TransferPackinglistApi::class.java)
        retro.show(request).enqueue(object : Callback<TransferPackinglistResponse> {
            override fun onFailure(call: Call<TransferPackinglistResponse>, t: Throwable) {
                progressDialog.cancel()
                // The toast echoes the sent values (store id, packing-list number, scanned text,
                // space-separated) rather than the failure reason in t.
                val toast = Toast.makeText(this@QRTransferPackingListDetailActivity, "" + id_store + " " + nopl + " " + qrcode, Toast.LENGTH_LONG)
                toast.show()
                mScannerView.resumeCameraPreview(this@QRTransferPackingListDetailActivity)
            }

            override fun onResponse(call: Call<TransferPackinglistResponse>, responses: Response<TransferPackinglistResponse>) {
                try {
                    if (responses.body() != null){
                        val body = responses.body()
                        // success is compared as text: a Boolean true gives "true", while false or
                        // a missing field ("null") both take the rejection branch with the server
                        // message.
                        val status = body?.success.toString()
                        val message = body?.message.toString()

                        if(status == "true"){
                            progressDialog.cancel()

                            // Each field is converted with toString, so a missing data object or
                            // field reaches the detail screen as the string "null".
                            val id_stock = body?.data?.id_stock.toString()
                            // Shadows the scanned-code parameter; the bundle carries the code as
                            // returned by the server.
                            val qrcode = body?.data?.qrcode.toString()
                            val artikel = body?.data?.nomor_baru.toString()
                            val warna = body?.data?.warna.toString()
                            val harga = body?.data?.harga.toString()
                            val ukuran = body?.data?.ukuran.toString()

                            val bundle = Bundle()
                            bundle.putString("id_stock", id_stock)
                            bundle.putString("qrcode", qrcode)
                            bundle.putString("artikel", artikel)
                            bundle.putString("harga", harga)
                            bundle.putString("warna", warna)
                            bundle.putString("ukuran", ukuran)

                            val intent = Intent(this@QRTransferPackingListDetailActivity, TransferPackingListDetailActivity::class.java)
                            intent.putExtras(bundle)
                            startActivity(intent)
                            // Finishing keeps the scanner off the back stack, so back from the
                            // detail screen does not reopen the camera.
                            finish()
                        }else{
                            progressDialog.cancel()

                            val toast = Toast.makeText(this@QRTransferPackingListDetailActivity, message, Toast.LENGTH_LONG)
                            toast.show()
                            mScannerView.resumeCameraPreview(this@QRTransferPackingListDetailActivity)
                        }

                    } else if (responses.errorBody() != null) {
                        val gson = Gson()
                        // Non-2xx responses carry an ErrorResponse JSON body; a body that cannot
                        // be parsed throws and is handled by the catch below.
                        val error = gson.fromJson(responses.errorBody()!!.charStream(), ErrorResponse::class.java)
                        progressDialog.cancel()
                        Log.e("Error", error.toString())
                        val toast = Toast.makeText(this@QRTransferPackingListDetailActivity, error.message, Toast.LENGTH_LONG)
                        toast.show()

                        mScannerView.resumeCameraPreview(this@QRTransferPackingListDetailActivity)
                    }
                } catch (e: Exception) {
                    // Reached by parsing or bundle errors in any branch above; it still cancels
                    // the dialog and resumes scanning so the screen stays usable.
                    e.printStackTrace()
                    progressDialog.cancel()
                    val toast = Toast.makeText(this@QRTransferPackingListDetailActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                    toast.show()
                    mScannerView.resumeCameraPreview(this@QRTransferPackingListDetailActivity)
                }
            }

        })
    }


}
