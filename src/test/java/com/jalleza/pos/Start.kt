package com.jalleza.pos

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.EditText
import com.jalleza.pos.activity.splashscreen.SplashscreenActivity
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app in Robolectric against the stand-in backend: the launcher activity, its two
 * seconds, then the screen it opens. With -Duser= and -Dpassword= it logs in on that screen.
 * Prints the screen reached and saves it as a PNG (-Dshot=, default target/start.png).
 * Run: mvn -B -ntp test -Dtest=Start [-Duser=kasir1 -Dpassword=...]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTestBase() {

    @Test
    fun start() {
        var screen: Activity = start(SplashscreenActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        screen = follow(screen)
        val user = System.getProperty("user")
        if (user != null) {
            screen.findViewById<EditText>(R.id.et_username).setText(user)
            screen.findViewById<EditText>(R.id.et_password).setText(System.getProperty("password", ""))
            screen.findViewById<android.view.View>(R.id.btn_login).performClick()
            val login = screen
            waitFor("login") { shadowOf(login).peekNextStartedActivity() != null || login.isFinishing }
            if (shadowOf(login).peekNextStartedActivity() != null) screen = follow(login)
            Thread.sleep(500)
            idle()
        }
        println("Screen: " + screen.javaClass.name)
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(System.getProperty("shot", "target/start.png")).outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
