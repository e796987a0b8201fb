/*
 * Signs a user in: the login button reads the trimmed username and password and posts them through
 * the UserApi Retrofit service, with a progress dialog open while the call runs. A response with a
 * body has its user, store, printer and app fields stored in SharedPreference under fixed keys,
 * and then MainActivity replaces this screen. An error body is parsed into ErrorResponse and its
 * message is shown as a toast. Network failures and exceptions raised while handling the response
 * close the dialog and show fixed toast texts. Pressing Enter in the password field only hides the
 * keyboard and does not submit.
 */
package com.jalleza.pos.activity.login

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.home.MainActivity
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.user.UserApi
import com.jalleza.pos.rest.user.UserRequest
import com.jalleza.pos.rest.user.UserResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initAction()
    }

    /**
     * Called from onCreate after setContentView, because the findViewById lookups need the
     * inflated layout.
     */
    fun initAction() {
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            login()
        }
        // Only the Enter key-down event is consumed; other keys and key-up events return false, so
        // the EditText still handles normal typing.
        findViewById<EditText>(R.id.et_password).setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        hideSoftKeyboard()
                        return@OnKeyListener true
                    }
                }
            }
            false
        })
    }

    /**
     * The dialog created here is cancelled in each branch below that shows a toast or starts
     * MainActivity.
     */
    fun login() {
        // Show Process
        val progressDialog = ProgressDialog(this)
        progressDialog.setTitle("Sedang Memproses")
        progressDialog.setMessage("Mohon Tunggu")
        progressDialog.show()

        // Process
        val userRequest = UserRequest()
        userRequest.username = findViewById<EditText>(R.id.et_username).text.toString().trim()
        userRequest.password = findViewById<EditText>(R.id.et_password).text.toString().trim()

        // A new service proxy is built on every login; enqueue runs the request in the background
        // and Retrofit on Android delivers both callbacks on the main thread, so the UI calls
        // inside them are allowed.
        val retro = Retro().getRetroClientInstance().create(UserApi::class.java)

        retro.login(
            userRequest
        ).enqueue(object : Callback<UserResponse?> {
            override fun onResponse(
                call: Call<UserResponse?>,
                response: Response<UserResponse?>
            ) {
                try {
                    // Retrofit sets body only for successful status codes with a parsable body;
                    // other status codes arrive with errorBody set instead, which selects the
                    // branch below.
                    if (response.body() != null) {
                        // Cancel Progress
                        progressDialog.cancel()

                        // Save Data
                        val id_user = response.body()?.data?.id_user.toString()
                        val id_store = response.body()?.data?.id_store.toString()
                        val username = response.body()?.data?.username.toString()
                        val password = response.body()?.data?.password.toString()
                        val full_name = response.body()?.data?.full_name.toString()
                        val profile_picture = response.body()?.data?.gambar.toString()
                        val warehouse_name = response.body()?.data?.nama_gudang.toString()
                        val store_name = response.body()?.data?.nama_toko.toString()
                        val store_type = response.body()?.data?.jenis_toko.toString()
                        val mall = response.body()?.data?.mall.toString()
                        val dept_store = response.body()?.data?.dept_store.toString()
                        val printer_name = response.body()?.data?.nama_printer.toString()
                        val app_name = response.body()?.data?.app_name.toString()
                        val app_version = response.body()?.data?.app_version.toString()

                        val sp = SharedPreference(this@LoginActivity)
                        sp.save("id_user", id_user)
                        sp.save("id_store", id_store)
                        sp.save("username", username)
                        sp.save("password", password)
                        sp.save("full_name", full_name)
                        sp.save("profile_picture", profile_picture)
                        sp.save("warehouse_name", warehouse_name)
                        sp.save("store_name", store_name)
                        sp.save("store_type", store_type)
                        sp.save("mall", mall)
                        sp.save("dept_store", dept_store)
                        // The printer name uses the key nama_printer, unlike the English keys
                        // around it, so any reader must ask for that exact key.
                        sp.save("nama_printer", printer_name)
                        sp.save("app_name", app_name)
                        sp.save("app_version", app_version)

                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        // finish takes LoginActivity off the back stack, so pressing Back in
                        // MainActivity does not return to the login form.
                        finish()
                    } else if (response.errorBody() != null) {
                        // Gson maps the error JSON onto ErrorResponse; an error body that is not
                        // valid JSON throws and is handled by the catch below with the generic
                        // toast.
                        val gson = Gson()
                        val message: ErrorResponse =
                            gson.fromJson<ErrorResponse>(
                                response.errorBody()!!.charStream(),
                                ErrorResponse::class.java
                            )

                        // Cancel Progress
                        progressDialog.cancel()

                        // Show Errors Message
                        val toast = Toast.makeText(this@LoginActivity, message.message, Toast.LENGTH_LONG)
                        toast.show()
                    }
                } catch (e: Exception) {
                    // Catches failures from parsing, saving preferences or starting MainActivity,
                    // so the dialog still closes and the user sees a message.
                    e.printStackTrace()
                    progressDialog.cancel()
                    val toast = Toast.makeText(this@LoginActivity, "Terjadi Kesalahan !", Toast.LENGTH_LONG)
                    toast.show()
                }
            }

            // Runs when no HTTP response arrived at all, for example when the connection fails or
            // times out.
            override fun onFailure(call: Call<UserResponse?>, t: Throwable) {
                // Cancel Progress
                progressDialog.cancel()

                //Show Error Network
                val toast = Toast.makeText(this@LoginActivity, "Maaf Jaringan Bermasalah", Toast.LENGTH_LONG)
                toast.show()
            }
        })
    }

    /**
     * Declared as an Activity extension inside the class; it hides the keyboard through the
     * focused view's window token, which is the password field when called from its key listener.
     */
    fun Activity.hideSoftKeyboard() {
        (getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            currentFocus?.windowToken, 0
        )
    }
}
