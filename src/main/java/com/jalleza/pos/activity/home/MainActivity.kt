/*
 * Runs the home screen of the POS app: a three-column menu grid for the stored user, a header with
 * store and user name, the app version, and a logout button. onCreate creates the presenter, whose
 * constructor calls back into initActivity to build the adapter and listeners, so both exist
 * before onStart clears and reloads the menu. Each onStart copies the user id and app name from
 * SharedPreference into top-level variables, asks the presenter for the menu, fills the header and
 * sends the name and version to a server check. A successful check opens an update dialog that
 * cannot be dismissed. Tapping a menu item stores its id, title and form in Constant and closes
 * the screen.
 */
package com.jalleza.pos.activity.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.home.menu.MenuAdapter
import com.jalleza.pos.activity.login.LoginActivity
import com.jalleza.pos.data.Constant
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.data.model.menu.DataMenu
import com.jalleza.pos.data.model.menu.ResponseMenuList
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.system.SystemApi
import com.jalleza.pos.rest.system.SystemRequest
import com.jalleza.pos.rest.system.SystemResponse
import com.jalleza.pos.rest.user.UserApi
import com.jalleza.pos.rest.user.UserRequest
import com.jalleza.pos.rest.user.UserResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level lateinit, assigned only in showCustomDialog, so reading it before an update dialog has
 * been shown throws.
 */
lateinit var dialog: Dialog

/**
 * File-level state shared across the process; onStart and cekVersion overwrite these on every run.
 */
var id_user = ""
var app_name = ""
var app_version = ""
var link = ""

@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), MainContract.View {
    /**
     * Built in onCreate; its init block calls initActivity, which is what assigns MenuAdapter.
     */
    private lateinit var MainPresenter: MainPresenter
    /**
     * Assigned in initActivity and used by onStart and the swipe listener, so the presenter must
     * be built before either runs.
     */
    private lateinit var MenuAdapter: MenuAdapter
    private lateinit var sharedPreference: SharedPreference
    /**
     * Filled by the three checks in onCreate, then sent as one array to requestPermissions.
     */
    private val deniedPermissions = ArrayList<String>()

    /**
     * The single batch request in onCreate passes CAMERA_PERMISSION_CODE for every collected
     * permission.
     */
    companion object {
        private const val CAMERA_PERMISSION_CODE = 100
        private const val STORAGE_PERMISSION_CODE = 101
        private const val BLUETOOTH_PERMISSION_CODE = 103
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The presenter's init calls initActivity right here, so the grid, adapter and listeners
        // are ready before onStart.
        MainPresenter = MainPresenter(this)
        sharedPreference = SharedPreference(this)

        // Each check collects its permission while it is denied. The platform takes one request at a
        // time, so the collected ones are asked for together.
        checkPermissionCamera(
            Manifest.permission.CAMERA,
            CAMERA_PERMISSION_CODE)

        checkPermissionStorage(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            STORAGE_PERMISSION_CODE)

        checkPermissionBluetooth(
            Manifest.permission.BLUETOOTH,
            BLUETOOTH_PERMISSION_CODE)

        // Skipped when nothing was collected, so a user who has granted everything sees no prompt.
        if (deniedPermissions.isNotEmpty())
            ActivityCompat.requestPermissions(this, deniedPermissions.toTypedArray(), CAMERA_PERMISSION_CODE)
    }

    override fun onStart() {
        super.onStart()
        id_user = sharedPreference.getValueString("id_user").toString()
        app_name = sharedPreference.getValueString("app_name").toString()

        val pm: PackageManager = packageManager
        val pInfo: PackageInfo = pm.getPackageInfo(packageName, 1)
        // For example, a versionName of 1.2 shows as "v 1.2" and is also sent to cekVersion below.
        app_version = pInfo.versionName
        findViewById<TextView>(R.id.version).text = "v $app_version"

        // Emptied before each reload so the grid shows only what the new request returns.
        MenuAdapter.clearMenu()
        MainPresenter.listMenu(id_user)
        user()
        // Runs on every onStart, so coming back to this screen asks the server about the version
        // again.
        cekVersion(app_name, app_version)
    }

    override fun initActivity() {
        // The lambda ignores position and type; it copies the tapped item's id, title and form
        // into Constant, where each !! throws if that field is null, then finishes this activity.
        MenuAdapter = MenuAdapter(this, ArrayList()) { dataMenu: DataMenu, position, type ->
            Constant.MENU_ID = dataMenu.id_user_akses!!
            Constant.TITLE_MENU = dataMenu.nama_menu!!
            Constant.FORM_MENU = dataMenu.form_menu!!
            finish()
        }

        val rv_menu = findViewById<RecyclerView>(R.id.rv_menu)
        rv_menu.layoutManager = GridLayoutManager(rv_menu.context, 3)
        rv_menu.adapter = MenuAdapter

        // Pull-to-refresh reloads only the menu; the header and version check wait for the next
        // onStart.
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            MenuAdapter.clearMenu()
            MainPresenter.listMenu(id_user)
        }

        findViewById<ImageView>(R.id.btn_logout_main).setOnClickListener {
            logout()
        }
    }

    override fun onLoadingMenu(loading: Boolean) {
        if (loading)
            findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
        else if (!loading)
            findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    /**
     * Hands the response's dataMenu list to the adapter for display.
     */
    override fun onResultMenu(responseMenuList: ResponseMenuList) {
        val dataMenu = responseMenuList.dataMenu
        MenuAdapter.updateMenu(dataMenu)
    }

    /**
     * Shows a progress dialog and sends the stored user id to the logout endpoint. Only a response
     * with a body clears preferences and moves to LoginActivity; an error body, an exception or a
     * network failure closes the dialog and shows a toast, leaving the stored user in place.
     */
    private fun logout() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        // A second SharedPreference on the same context, shadowing the field for this method and
        // its callbacks.
        val sharedPreference = SharedPreference(this)
        val userRequest = UserRequest()
        userRequest.id_user = sharedPreference.getValueString("id_user")

        val retro = Retro().getRetroClientInstance().create(UserApi::class.java)
        retro.logout(userRequest).enqueue(object : Callback<UserResponse> {
            @SuppressLint("ShowToast")
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                try {
                    if (response.body() != null) {
                        val responses = response.body()
                        progressDialog.cancel()
                        // Cleared before LoginActivity starts, so the stored user id and the other
                        // stored values are gone when the next screen opens.
                        sharedPreference.clearSharedPreference()

                        val intent = Intent(this@MainActivity, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        // Parses the error JSON into ErrorResponse; a body that cannot be parsed
                        // throws and falls into the catch below.
                        val message = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        progressDialog.cancel()

                        val toast = Toast.makeText(this@MainActivity, message.message, Toast.LENGTH_LONG)
                        toast.show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    progressDialog.cancel()
                    val toast = Toast.makeText(this@MainActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                    toast.show()
                }
            }
            @SuppressLint("ShowToast")
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                progressDialog.cancel()

                val toast = Toast.makeText(this@MainActivity, "Maaf Jaringan Bermasalah", Toast.LENGTH_LONG)
                toast.show()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun user() {
        // Stored values fill the header; for example, a mall of A and a store_type of B show as "A
        // (B)".
        val full_name = sharedPreference.getValueString("full_name").toString()
        val store_name = sharedPreference.getValueString("mall").toString()
        val store_type = sharedPreference.getValueString("store_type").toString()
        findViewById<TextView>(R.id.tv_store_name).text = "$store_name ($store_type)"
        findViewById<TextView>(R.id.tv_full_name).text = full_name
    }

    /**
     * Only records a permission that is currently denied; the request itself happens once in
     * onCreate.
     */
    private fun checkPermissionStorage(permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            deniedPermissions.add(permission)
        }
    }

    private fun checkPermissionBluetooth(permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            deniedPermissions.add(permission)
        }
    }

    private fun checkPermissionCamera(permission: String, requestCode: Int) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            deniedPermissions.add(permission)
        }
    }

    /**
     * Builds the update prompt into the top-level dialog. Because it is not cancellable, its two
     * buttons are the only ways out: one opens the link, the other ends the app.
     */
    private fun showCustomDialog(link: String) {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update)
        dialog.setCancelable(false)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Opens the link in a browser but leaves the dialog up, so returning to the app still
        // shows it.
        dialog.findViewById<Button>(R.id.btn_update).setOnClickListener {
            val browserIntent = Intent(
                Intent.ACTION_VIEW, Uri.parse(link))
            startActivity(browserIntent)
        }

        dialog.findViewById<Button>(R.id.btn_exit).setOnClickListener {
            // Finishes every activity in the task, then ends the process.
            finishAffinity()
            System.exit(0)
        }

        dialog.show()
    }

    /**
     * Sends the app name and version to the server. Only a body whose success is true opens the
     * update dialog; an error body, an exception or a network failure is just logged, and the app
     * keeps running.
     */
    fun cekVersion(app_name: String, app_version: String) {
        val cek = SystemRequest()
        cek.app_name = app_name
        cek.app_version = app_version

        val retro = Retro().getRetroClientInstance().create(SystemApi::class.java)
        retro.cekVersion(cek).enqueue(object : Callback<SystemResponse> {
            override fun onResponse(call: Call<SystemResponse>, response: Response<SystemResponse>) {
                try {
                    if (response.body() != null) {
                        val systemResponse = response.body()
                        // A missing success field becomes the string "null", which fails the
                        // "true" test below, so no dialog opens.
                        val status = systemResponse?.success.toString()
                        val message = systemResponse?.message.toString()

                        if (status == "true") {
                            // A missing link becomes the string "null" and is still handed to the
                            // dialog.
                            link = systemResponse?.data?.link.toString()
                            showCustomDialog(link)
                        }
                    } else if (response.errorBody() != null) {
                        val gson = Gson()
                        val message = gson.fromJson(response.errorBody()!!.charStream(), ErrorResponse::class.java)
                        Log.e("Error 1", message.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<SystemResponse>, t: Throwable) {
                Log.e("Error 2", "Error Version")
            }
        })
    }
}
