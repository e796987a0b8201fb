/*
 * Checks the splash screen's routing: it starts nothing at once, then after two seconds of
 * main-looper time it finishes and opens the login screen, or the home screen once session() has
 * been called.
 */
package com.jalleza.pos.activity.splashscreen

import android.os.Looper
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.activity.home.MainActivity
import com.jalleza.pos.activity.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashscreenActivityTest : AppTestBase() {

    private fun routed(): String {
        val splash = start(SplashscreenActivity::class.java)
        // The next screen must not be started before the looper is advanced.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashOpensLoginWithoutSessionAndHomeWithOne() {
        assertEquals(LoginActivity::class.java.name, routed())
        session()
        assertEquals(MainActivity::class.java.name, routed())
    }
}
