package com.jalleza.pos

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalleza.pos.network.ApiService
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.PosServer
import java.net.InetSocketAddress

/**
 * Runs the app in Robolectric against the stand-in backend (stubs/server), started afresh from its
 * seed for each test. The host's part is set here: granted permissions and a bonded printer.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var server: PosServer
    private var gateway: HttpServer? = null
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // Retrofit posts callbacks to the main looper (its Android platform) only when it sees Dalvik.
        System.setProperty("java.vm.name", "Dalvik")
        server = PosServer.start(0)
        ApiService.BASE_URL = server.baseUrl()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(printer).setName(PRINTER)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(printer))
    }

    @After
    fun stopBackend() {
        server.stop()
        gateway?.stop(0)
    }

    /** Puts a gateway before the backend that answers every request with an HTML error page, as a failing proxy does. */
    fun errorPage() {
        gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val page = "<html><body>502 Bad Gateway</body></html>".toByteArray()
                ex.sendResponseHeaders(502, page.size.toLong())
                ex.responseBody.use { it.write(page) }
            }
            start()
            ApiService.BASE_URL = "http://127.0.0.1:${address.port}/api/"
        }
    }

    /** The session LoginActivity saves, for tests that start behind the login. */
    fun session() {
        val prefs = context.getSharedPreferences("poscsib", Context.MODE_PRIVATE).edit()
        mapOf("id_user" to "1", "id_store" to "1", "full_name" to "Ani Kasir", "mall" to "Central Mall",
            "store_type" to "Outlet", "nama_printer" to PRINTER, "app_name" to "pos").forEach { (k, v) -> prefs.putString(k, v) }
        prefs.commit()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds, while the backend answers on OkHttp's threads. */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        idle()
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(10)
            idle()
        }
    }

    /** Runs [action] and waits for the toast that answers it; returns its text. */
    fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type).setup().get()

    /** Follows the activity [from] started last, as the system would. */
    fun follow(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The visible texts of each row of [rv], as the user reads them. */
    fun rowTexts(rv: RecyclerView): List<String> {
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    }

    private fun texts(v: View): String = when {
        v.visibility != View.VISIBLE -> ""
        v is ViewGroup -> (0 until v.childCount).map { texts(v.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" | ")
        else -> (v as? TextView)?.text?.toString()?.trim() ?: ""
    }

    /** The backend's stock of [qrcode] in store 1. */
    fun stock(qrcode: String) = server.db.getAsJsonArray("stock").map { it.asJsonObject }
        .firstOrNull { it["id_store"].asString == "1" && it["qrcode"].asString == qrcode }?.get("jumlah")?.asInt

    /** What the printer stand-in printed. */
    fun printed(): String = ShadowLog.getLogsForTag("EscPosPrinter").joinToString("\n") { it.msg }

    companion object {
        const val PRINTER = "BT-PRINTER-1"
    }
}
