/*
 * Robolectric tests of the login screen. The right password saves the session and opens home. A
 * wrong password keeps the screen open with the server's message. An HTML error page yields the
 * generic message and closes the progress dialog.
 */
package com.jalleza.pos.activity.login

import android.content.Context
import android.widget.Button
import android.widget.EditText
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.home.MainActivity
import com.syrono.poslaravel.util.ErrorBodyHelper
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

class LoginActivityTest : AppTestBase() {

    private fun login(password: String): LoginActivity {
        val login = start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_username).setText("kasir1")
        login.findViewById<EditText>(R.id.et_password).setText(password)
        login.findViewById<Button>(R.id.btn_login).performClick()
        return login
    }

    private val prefs get() = context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)

    @Test
    fun rightPasswordSavesSessionAndOpensHome() {
        val login = login("kasir123")
        // Waiting on isFinishing covers the request and the session save that come before it.
        waitFor("home") { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // Each saved key is checked against the same values that AppTestBase.session seeds for
        // other tests, so the two stay alike.
        mapOf("id_user" to "1", "id_store" to "1", "full_name" to "Ani Kasir", "mall" to "Central Mall",
            "store_type" to "Outlet", "nama_printer" to PRINTER, "app_name" to "pos")
            .forEach { (k, v) -> assertEquals(k, v, prefs.getString(k, null)) }
    }

    @Test
    fun wrongPasswordStaysWithServerMessage() {
        val login = login("salah")
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        // A refused login saves nothing: no user id is stored.
        assertNull(prefs.getString("id_user", null))
    }

    @Test
    fun anErrorPageInsteadOfJsonClosesTheDialogWithTheGenericMessage() {
        errorPage()
        assertEquals("Terjadi Kesalahan !", toastAfter { login("kasir123") })
        // The progress dialog must be closed even though the body was not JSON.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val page = ResponseBody.create(null, "<html><body>502 Bad Gateway</body></html>")
        // ErrorBodyHelper maps both an HTML page and an empty body to the same generic text.
        assertEquals("Terjadi Kesalahan !", ErrorBodyHelper.showMessage(Response.error(502, page)))
        assertEquals("Terjadi Kesalahan !", ErrorBodyHelper.showMessage(Response.error(502, ResponseBody.create(null, ""))))
    }
}
