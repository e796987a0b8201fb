/*
 * Robolectric tests of the home screen: header texts, one tile per backend menu row opening its
 * screen, pull-to-refresh, accepted and refused logout, the blocking update dialog and one
 * combined permission request. loggedIn reaches home through the login screen, while home seeds a
 * stored session instead.
 */
package com.jalleza.pos.activity.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalleza.pos.AppTestBase
import com.jalleza.pos.R
import com.jalleza.pos.activity.login.LoginActivity
import com.jalleza.pos.activity.splashscreen.SplashscreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@Config(qualifiers = "w360dp-h1200dp")
class MainActivityTest : AppTestBase() {

    /**
     * Reads the same private preferences file that the app writes its session to.
     */
    private val prefs get() = context.getSharedPreferences("poscsib", Context.MODE_PRIVATE)

    private fun text(a: MainActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun menu(a: MainActivity) = a.findViewById<RecyclerView>(R.id.rv_menu)

    /** Home as reached from the login screen, with its menu loaded. */
    private fun loggedIn(): MainActivity {
        val login = start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_username).setText("kasir1")
        login.findViewById<EditText>(R.id.et_password).setText("kasir123")
        login.findViewById<Button>(R.id.btn_login).performClick()
        // The login screen finishes itself once the session is saved, so finishing marks a
        // completed login.
        waitFor("login") { login.isFinishing }
        val main = follow(login) as MainActivity
        // This waits on the adapter's count rather than on laid-out children, because the menu
        // arrives by a later request.
        waitFor("menu") { menu(main).adapter!!.itemCount > 0 }
        return main
    }

    /** Home started on a stored session, once the version check has had time to answer. */
    private fun home(): MainActivity {
        session()
        val main = start(MainActivity::class.java)
        // The extra half second gives the version request time to answer even after the menu
        // shows, so no update dialog can appear after the test asserts.
        val until = System.currentTimeMillis() + 500
        waitFor("menu") { menu(main).adapter!!.itemCount > 0 && System.currentTimeMillis() > until }
        return main
    }

    @Test
    fun homeShowsUserAndOneTilePerMenuRowEachOpeningItsScreen() {
        val main = loggedIn()
        assertEquals("Ani Kasir", text(main, R.id.tv_full_name))
        assertEquals("Central Mall (Outlet)", text(main, R.id.tv_store_name))
        assertEquals("v 1.0", text(main, R.id.version))
        // The expected tiles come from the backend's menus table, so the test follows whatever
        // rows that table holds.
        val rows = server.db.getAsJsonArray("menus").map { it.asJsonObject }
        val rv = menu(main)
        assertEquals(rows.size, rv.adapter!!.itemCount)
        rows.forEachIndexed { i, row ->
            rv.scrollToPosition(i)
            // Scrolling and then idling lays out the tile at position i, since the grid may not
            // hold every tile at once.
            idle()
            val tile = rv.findViewHolderForAdapterPosition(i)!!.itemView
            assertEquals(row["nama_menu"].asString, tile.findViewById<TextView>(R.id.tv_title_menu).text)
            assertEquals(R.drawable.no_menu, shadowOf(tile.findViewById<ImageView>(R.id.img_menu).drawable).createdFromResId)
            tile.findViewById<View>(R.id.icon_coloumn).performClick()
            val screen = follow(main)
            // Each row's form_menu names the activity class, under com.jalleza.pos.activity, that
            // its tile opens.
            assertEquals("com.jalleza.pos.activity." + row["form_menu"].asString, screen.javaClass.name)
            assertFalse(screen.isFinishing)
        }
    }

    /** Drags [swipe] down as a finger would and lets it run until its spinner stops. */
    private fun pull(swipe: SwipeRefreshLayout) {
        // All events share one timestamp, and the moves from y 100 to 900 drag far enough to start
        // a refresh, as the next assertion checks.
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_MOVE to 900f,
            MotionEvent.ACTION_UP to 900f).forEach { (action, y) ->
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 200f, y, 0))
        }
        assertTrue(swipe.isRefreshing)
        // Robolectric draws no frames, and the spinner's animation (whose end starts the refresh) runs
        // only when drawn: draw frames at the looper's clock.
        val decor = swipe.rootView
        val frame = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        repeat(5) {
            // The root's attach info carries the drawing time that the animation reads. Setting it
            // to the looper clock makes each draw advance the animation by the 100 ms idled after
            // it.
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
            decor.draw(Canvas(frame))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        waitFor("refresh") { !swipe.isRefreshing }
    }

    @Test
    fun pullToRefreshReloadsTheMenu() {
        val main = home()
        // Dropping the user's first menu entry on the backend shows whether the pull really
        // reloads: the tile count falls from 12 to 11 and Penjualan moves to the first position.
        server.db.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("menu").remove(0)
        pull(main.findViewById(R.id.swipe))
        idle()
        assertEquals(11, menu(main).adapter!!.itemCount)
        assertEquals("Penjualan", menu(main).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_title_menu).text)
    }

    @Test
    fun logoutClearsSessionAndOpensLogin() {
        val main = home()
        main.findViewById<ImageView>(R.id.btn_logout_main).performClick()
        waitFor("logout") { main.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(prefs.all.isEmpty())
        // A splash screen started after logout must route to login, which shows that no session
        // survives the two-second wait.
        val splash = start(SplashscreenActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedLogoutKeepsSessionAndShowsMessage() {
        val main = home()
        // With the user gone from the backend, the logout request is refused and the toast carries
        // the backend's message.
        server.db.getAsJsonArray("users").remove(0)
        assertEquals("User tidak ditemukan", toastAfter { main.findViewById<ImageView>(R.id.btn_logout_main).performClick() })
        assertFalse(main.isFinishing)
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals("1", prefs.getString("id_user", null))
    }

    @Test
    fun newerVersionShowsBlockingUpdateDialogAndCurrentNone() {
        // The first start runs on the seeded version, which must not raise any dialog.
        home()
        assertNull(ShadowDialog.getLatestDialog())
        // Raising the backend version above the app's v 1.0 makes the next start show the update
        // dialog.
        server.db.getAsJsonObject("app").addProperty("version", "1.1")
        val main = start(MainActivity::class.java)
        waitFor("update dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        // Neither the back key nor the update button dismisses the dialog, so it blocks use of the
        // app.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.btn_update).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(server.db.getAsJsonObject("app")["link"].asString, open.dataString)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun deniedPermissionsAreAskedForInOneRequest() {
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH)
        // Denying three permissions must produce a single request that names all three, in this
        // order.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*permissions)
        session()
        val main = start(MainActivity::class.java)
        assertEquals(permissions.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
    }
}
