/*
 * Shows the splash layout, then after a two-second delay opens the main screen when
 * SharedPreference holds an id_user and the login screen otherwise. cekLogin is a server-side
 * route: it sends the username and id_user through UserApi and chooses the next screen by whether
 * the reply has a body or an error body. Every route that starts another screen also finishes this
 * activity, so the splash is not left on the back stack.
 */
package com.jalleza.pos.activity.splashscreen

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.jalleza.pos.R
import com.jalleza.pos.activity.home.MainActivity
import com.jalleza.pos.activity.login.LoginActivity
import com.jalleza.pos.data.database.SharedPreference
import com.jalleza.pos.rest.ErrorResponse
import com.jalleza.pos.rest.Retro
import com.jalleza.pos.rest.user.UserApi
import com.jalleza.pos.rest.user.UserRequest
import com.jalleza.pos.rest.user.UserResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashscreenActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)

        // After the splash delay, go to the main screen if a user is stored, otherwise to login
        Handler().postDelayed({
            // Left with back during the delay: open nothing.
            if (isFinishing) return@postDelayed
            // Only the presence of a non-null id_user decides the route. Its value is not checked
            // here, so any stored id leads to MainActivity.
            if(SharedPreference(this).getValueString("id_user")!=null) {
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
            else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }


        }, 2000L)
    }



    /**
     * Sends the request asynchronously, so the screen change happens later in the callback. A
     * network failure only shows a toast and leaves the splash open. A reply with neither a body
     * nor an error body matches no branch and does nothing.
     */
    fun cekLogin(username: String, id_user: String) {

        val userRequest = UserRequest()
        userRequest.username = username
        userRequest.id_user = id_user

        val retroInstance = Retro().getRetroClientInstance().create(UserApi::class.java)

        retroInstance.cekLogin(userRequest).enqueue(object : Callback<UserResponse> {

            override fun onResponse(
                call: Call<UserResponse>,
                response: Response<UserResponse>
            ) {
                try {
                    when {
                        response.body()!= null -> {

                            val intent = Intent(this@SplashscreenActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                        // The error body is parsed into ErrorResponse but not read. This branch
                        // always goes to login, and a parse failure is caught and printed below.
                        response.errorBody()!= null -> {
                            val gson = Gson()
                            val errorResponse =
                                gson.fromJson<ErrorResponse>(
                                    response.errorBody()!!.charStream(),
                                    ErrorResponse::class.java
                                )
                            val intent = Intent(this@SplashscreenActivity, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                Toast.makeText(
                    this@SplashscreenActivity,
                    "Jaringan Anda Bermasalah !",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }
}
