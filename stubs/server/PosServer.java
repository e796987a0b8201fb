// Stand-in for the app's backend web service (POST endpoints under /api/), for tests and local runs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class PosServer {
    /** The live data: a fresh copy of seed.json, changed by the requests; tests may read and edit it. */
    public final JsonObject db;
    private final HttpServer http;
    private final Object lock = new Object();
    private int seq = 1000;

    private PosServer(HttpServer http, JsonObject db) {
        this.http = http;
        this.db = db;
    }

    public static PosServer start(int port) {
        try (Reader r = new InputStreamReader(PosServer.class.getResourceAsStream("/server/seed.json"), StandardCharsets.UTF_8)) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            PosServer s = new PosServer(http, JsonParser.parseReader(r).getAsJsonObject());
            http.createContext("/api/", s::handle);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        PosServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("pos.port", "8080")));
        System.out.println(s.baseUrl());
    }

    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject out;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            synchronized (lock) { out = route(path, p); }
        } catch (Fail f) {
            code = f.code;
            out = reply(false, f.getMessage(), null);
        } catch (Exception e) {
            code = 500;
            out = reply(false, String.valueOf(e), null);
        }
        byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** The query string and a JSON body, merged. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
            if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().getAsString());
        return p;
    }

    private JsonObject route(String path, Map<String, String> p) {
        String store = v(p, "id_store"), user = v(p, "id_user");
        switch (path) {
            case "login": return login(p);
            case "logout":
                if (find(arr("users"), "id_user", user) == null) throw new Fail(404, "User tidak ditemukan");
                return reply(true, "Logout berhasil", null);
            case "ceklogin": {
                JsonObject u = find(arr("users"), "id_user", user);
                if (u == null || !s(u, "username").equals(v(p, "username"))) throw new Fail(401, "Sesi tidak valid");
                return reply(true, "OK", null);
            }
            case "cekversion": {
                JsonObject app = db.getAsJsonObject("app");
                if (older(v(p, "app_version"), s(app, "version"))) return reply(true, "Versi baru tersedia", obj("link", s(app, "link")));
                return reply(false, "Versi sudah terbaru", null);
            }
            case "menu/list": return menus(user);
            case "article/list": return articles(p, true);
            case "stockcount/list-artikel-all": return articles(p, false);
            case "stockcount/list-artikel-choice": {
                JsonObject a = article(v(p, "qrcode"));
                return a == null ? reply(false, "Artikel " + v(p, "qrcode") + " tidak ditemukan", null) : reply(true, "OK", a.deepCopy());
            }
            case "pos/list": return list(lines(all(arr("carts"), store, user), "id_penjualan"));
            case "pos/add": return posAdd(store, user, v(p, "qrcode"));
            case "pos/delete":
                if (removeIf(arr("carts"), l -> s(l, "id_penjualan").equals(v(p, "id_penjualan"))) == 0) throw new Fail(404, "Item tidak ditemukan");
                return reply(true, "Item dihapus", null);
            case "pos/total": case "retur/total-temp": {
                long[] t = totals(all(arr(path.startsWith("pos") ? "carts" : "retur_temp"), store, user));
                return reply(true, "OK", obj("sub_total", t[0], "diskon_total", t[1], "grand_total", t[0] - t[1], "qty", t[2]));
            }
            case "pos/buy": return posBuy(p, store, user);
            case "pos/print": return receipt(find(arr("sales"), "nomor_transaksi", v(p, "nomor_transaksi")));
            case "retur/cek":
                if (find(arr("sales"), "nomor_transaksi", v(p, "nomor_transaksi")) == null) return reply(false, "Nomor transaksi tidak valid", null);
                return reply(true, "OK", null);
            case "retur/list-item": return saleItems(v(p, "nomor_transaksi"));
            case "retur/list-sub-item": return changeCandidates(p, store);
            case "retur/add-temp": return returAddTemp(p, store, user);
            case "retur/list-temp": return list(lines(all(arr("retur_temp"), store, user), "id_penjualan", "group_retur"));
            case "retur/delete-temp":
                if (removeIf(arr("retur_temp"), l -> isOf(l, store, user) && s(l, "group_retur").equals(v(p, "group_retur"))) == 0) throw new Fail(404, "Item retur tidak ditemukan");
                return reply(true, "Item retur dihapus", null);
            case "retur/clear":
                removeIf(arr("retur_temp"), l -> isOf(l, store, user));
                return reply(true, "Keranjang retur dikosongkan", null);
            case "retur/add-retur": return returAdd(p, store, user);
            case "retur/print": return receipt(find(arr("returns"), "nomor_transaksi", v(p, "nomor_transaksi")));
            case "report/sale-summary": case "report/sale-detail": case "report/sale-total": return report(path, p, store);
            case "receipt/list-packinglist": return openPls("packinglists", store);
            case "receipt/list": return plLines("packinglists", p, store);
            case "receipt/list-total": return plTotal("packinglists", p, store);
            case "receipt/add": return plReceive("packinglists", p, store);
            case "transfer/receipt/list-packinglist": return openPls("transfers", store);
            case "transfer/receipt/list": return plLines("transfers", p, store);
            case "transfer/receipt/list-total": return plTotal("transfers", p, store);
            case "transfer/receipt/add": return plReceive("transfers", p, store);
            case "transfer/packinglist/list": return transferPls(store);
            case "transfer/packinglist/list-data": return transferLines(p);
            case "transfer/packinglist/show-data": {
                JsonObject st = stockRow(store, v(p, "qrcode")), a = article(v(p, "qrcode"));
                if (st == null || a == null) return reply(false, "Artikel " + v(p, "qrcode") + " tidak ada di stok toko", null);
                JsonObject d = art(a, n(st, "jumlah"));
                d.addProperty("id_stock", s(st, "id_stock"));
                return reply(true, "OK", d);
            }
            case "transfer/packinglist/add-data": return transferAdd(p);
            case "transfer/packinglist/delete-data": return transferDelete(v(p, "id_pl_detail"));
            case "stockcount/list": return stockcounts(store);
            case "stockcount/list-stockcount-detail": return countDetails(v(p, "nomor_stockcount"));
            case "stockcount/list-stockcount-mutasi": return countEntries(v(p, "id_stockcount_detail"));
            case "stockcount/add": return countAdd(p);
            case "stockcount/update": case "stockcount/remove-mutasi": return countEdit(path, p);
            case "stockcount/remove":
                for (JsonObject c : objs(arr("stockcounts")))
                    if (removeIf(c.getAsJsonArray("details"), d -> s(d, "id_stockcount_detail").equals(v(p, "id_stockcount_detail"))) > 0) return reply(true, "Artikel dihapus", null);
                throw new Fail(404, "Detail stock count tidak ditemukan");
            case "snd/stock/input": return stockInput(p, store);
            default: throw new Fail(404, "Endpoint " + path + " tidak ditemukan");
        }
    }

    // ---- session and menu

    private JsonObject login(Map<String, String> p) {
        JsonObject u = find(arr("users"), "username", v(p, "username"));
        if (u == null || !s(u, "password").equals(v(p, "password"))) throw new Fail(401, "Username atau password salah");
        JsonObject d = u.deepCopy(), app = db.getAsJsonObject("app");
        d.remove("menu");
        JsonObject st = find(arr("stores"), "id_store", s(u, "id_store"));
        if (st != null) for (String k : st.keySet()) d.add(k, st.get(k));
        d.addProperty("app_name", s(app, "app_name"));
        d.addProperty("app_version", s(app, "version"));
        d.addProperty("app_link", s(app, "link"));
        return reply(true, "Login berhasil", d);
    }

    private static boolean older(String app, String current) {
        String[] a = app.split("\\."), c = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, c.length); i++) {
            int x = i < a.length ? num(a[i]) : 0, y = i < c.length ? num(c[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private JsonObject menus(String user) {
        JsonArray out = new JsonArray();
        JsonObject u = find(arr("users"), "id_user", user);
        if (u != null) for (JsonElement id : u.getAsJsonArray("menu")) {
            JsonObject m = find(arr("menus"), "id_menu", id.getAsString());
            if (m == null) continue;
            out.add(obj("id_user_akses", Long.parseLong(user) * 100 + id.getAsLong(), "id_user", Long.parseLong(user),
                    "nama_menu", s(m, "nama_menu"), "form_menu", s(m, "form_menu"), "icon_image", s(m, "icon_image")));
        }
        return list(out);
    }

    // ---- articles and stock

    private JsonObject article(String qrcode) { return find(arr("articles"), "qrcode", qrcode); }

    private JsonObject stockRow(String store, String qrcode) {
        for (JsonObject st : objs(arr("stock"))) if (s(st, "id_store").equals(store) && s(st, "qrcode").equals(qrcode)) return st;
        return null;
    }

    private long stockQty(String store, String qrcode) {
        JsonObject st = stockRow(store, qrcode);
        return st == null ? 0 : n(st, "jumlah");
    }

    private void addStock(String store, String qrcode, long delta) {
        JsonObject st = stockRow(store, qrcode);
        if (st == null) arr("stock").add(obj("id_stock", id(), "id_store", store, "qrcode", qrcode, "jumlah", delta));
        else st.addProperty("jumlah", n(st, "jumlah") + delta);
    }

    /** An article row as the list screens read it, with a quantity. */
    private static JsonObject art(JsonObject a, long jumlah) {
        JsonObject r = a.deepCopy();
        r.addProperty("jumlah", jumlah);
        return r;
    }

    /** article/list: the store's stock rows; stockcount/list-artikel-all: the whole catalogue with the store's stock. */
    private JsonObject articles(Map<String, String> p, boolean stockOnly) {
        JsonArray out = new JsonArray();
        String store = v(p, "id_store");
        for (JsonObject a : objs(arr("articles"))) {
            JsonObject st = stockRow(store, s(a, "qrcode"));
            if ((stockOnly && st == null) || !like(v(p, "qrcode"), s(a, "qrcode")) || !like(v(p, "artikel"), s(a, "nomor_baru"))
                    || !like(v(p, "artikel_lama"), s(a, "nomor_lama")) || !like(v(p, "warna"), s(a, "warna"))) continue;
            out.add(art(a, st == null ? 0 : n(st, "jumlah")));
        }
        return list(out);
    }

    private JsonObject stockInput(Map<String, String> p, String store) {
        long j = num(v(p, "jumlah"));
        if (find(arr("stores"), "id_store", store) == null) return reply(false, "Toko tidak ditemukan", null);
        if (article(v(p, "qrcode")) == null) return reply(false, "Artikel " + v(p, "qrcode") + " tidak ditemukan", null);
        if (j <= 0) return reply(false, "Jumlah harus lebih dari 0", null);
        addStock(store, v(p, "qrcode"), j);
        arr("stock_inputs").add(obj("id_store", store, "qrcode", v(p, "qrcode"), "jumlah", j, "tanggal", v(p, "tanggal")));
        return reply(true, "Stok berhasil ditambahkan", null);
    }

    // ---- lines (cart, sale, return) with qrcode, jumlah, harga_barang and diskon per unit

    private JsonObject line(JsonObject l) {
        JsonObject a = article(s(l, "qrcode"));
        long j = n(l, "jumlah"), h = n(l, "harga_barang"), d = j * n(l, "diskon");
        return obj("qrcode", s(l, "qrcode"), "nomor_baru", s(a, "nomor_baru"), "ukuran", s(a, "ukuran"), "ukuran_barang", s(a, "ukuran"),
                "warna", s(a, "warna"), "jumlah", j, "harga_barang", h, "sub_total", j * h, "total_diskon", d, "total", j * h - d);
    }

    private JsonArray lines(List<JsonObject> rows, String... keep) {
        JsonArray out = new JsonArray();
        for (JsonObject l : rows) {
            JsonObject r = line(l);
            for (String k : keep) r.addProperty(k, s(l, k));
            out.add(r);
        }
        return out;
    }

    /** Gross, discount, and the units sold (positive quantities). */
    private static long[] totals(List<JsonObject> rows) {
        long[] t = new long[3];
        for (JsonObject l : rows) {
            long j = n(l, "jumlah");
            t[0] += j * n(l, "harga_barang");
            t[1] += j * n(l, "diskon");
            t[2] += Math.max(j, 0);
        }
        return t;
    }

    private static boolean isOf(JsonObject l, String store, String user) { return s(l, "id_store").equals(store) && s(l, "id_user").equals(user); }

    private static List<JsonObject> all(JsonArray a, String store, String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : objs(a)) if (isOf(l, store, user)) out.add(l);
        return out;
    }

    private static String when(String date) {
        LocalDateTime now = LocalDateTime.now();
        if (date.matches("\\d{4}-\\d{2}-\\d{2}")) return date + " " + now.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        return now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---- sales

    private JsonObject posAdd(String store, String user, String qrcode) {
        JsonObject a = article(qrcode);
        if (a == null) return reply(false, "Artikel " + qrcode + " tidak ditemukan", null);
        JsonObject l = null;
        for (JsonObject c : all(arr("carts"), store, user)) if (s(c, "qrcode").equals(qrcode)) l = c;
        long inCart = l == null ? 0 : n(l, "jumlah");
        if (stockQty(store, qrcode) <= inCart) return reply(false, "Stok artikel " + qrcode + " habis", null);
        if (l != null) l.addProperty("jumlah", inCart + 1);
        else arr("carts").add(obj("id_penjualan", id(), "id_store", store, "id_user", user, "qrcode", qrcode, "jumlah", 1,
                "harga_barang", n(a, "harga"), "diskon", n(a, "diskon")));
        return reply(true, "Artikel ditambahkan", null);
    }

    private JsonObject posBuy(Map<String, String> p, String store, String user) {
        List<JsonObject> cart = all(arr("carts"), store, user);
        if (cart.isEmpty()) throw new Fail(400, "Keranjang kosong");
        JsonArray items = new JsonArray();
        for (JsonObject l : cart) {
            addStock(store, s(l, "qrcode"), -n(l, "jumlah"));
            items.add(obj("id_nota", id(), "qrcode", s(l, "qrcode"), "jumlah", n(l, "jumlah"), "harga_barang", n(l, "harga_barang"), "diskon", n(l, "diskon")));
        }
        removeIf(arr("carts"), l -> isOf(l, store, user));
        String no = "TRX-" + id();
        arr("sales").add(obj("nomor_transaksi", no, "id_store", store, "id_user", user, "tanggal", when(v(p, "tanggal")),
                "via_pembayaran", v(p, "via_pembayaran"), "nomor_kartu", v(p, "nomor_kartu"), "nomor_approval", v(p, "nomor_approval"), "items", items));
        return reply(true, "Transaksi berhasil", obj("nomor_transaksi", no));
    }

    /** pos/print and retur/print: the transaction's lines and header. */
    private JsonObject receipt(JsonObject tx) {
        if (tx == null) throw new Fail(404, "Transaksi tidak ditemukan");
        List<JsonObject> items = objs(tx.getAsJsonArray("items"));
        long[] t = totals(items);
        JsonObject u = find(arr("users"), "id_user", s(tx, "id_user")), st = find(arr("stores"), "id_store", s(tx, "id_store"));
        JsonObject r = reply(true, "OK", null);
        r.add("items", lines(items, "id_nota"));
        r.add("header", obj("id_user", s(tx, "id_user"), "id_store", s(tx, "id_store"), "kasir", u == null ? "" : s(u, "full_name"),
                "total", t[0] - t[1], "sub_total", t[0], "total_diskon", t[1], "total_item", t[2], "nomor_transaksi", s(tx, "nomor_transaksi"),
                "tanggal_transaksi", s(tx, "tanggal"), "informasi_toko", st == null ? "" : s(st, "informasi_toko")));
        return r;
    }

    // ---- returns: each pair is the returned unit (jumlah -1, at the sold price) and its replacement (jumlah 1)

    private JsonObject saleItems(String no) {
        JsonArray out = new JsonArray();
        JsonObject sale = find(arr("sales"), "nomor_transaksi", no);
        if (sale != null) for (JsonObject it : objs(sale.getAsJsonArray("items"))) {
            JsonObject r = art(article(s(it, "qrcode")), n(it, "jumlah"));
            r.addProperty("harga_barang", n(it, "harga_barang"));
            r.addProperty("id_store", s(sale, "id_store"));
            r.addProperty("nomor_transaksi", no);
            r.addProperty("id_nota", s(it, "id_nota"));
            out.add(r);
        }
        return list(out);
    }

    private JsonObject changeCandidates(Map<String, String> p, String store) {
        JsonArray out = new JsonArray();
        for (JsonObject st : objs(arr("stock"))) {
            JsonObject a = article(s(st, "qrcode"));
            if (a == null || !s(st, "id_store").equals(store) || !s(a, "nomor_baru").equalsIgnoreCase(v(p, "artikel")) || !like(v(p, "warna"), s(a, "warna"))) continue;
            JsonObject r = art(a, n(st, "jumlah"));
            r.addProperty("id_store", store);
            out.add(r);
        }
        return list(out);
    }

    private JsonObject returAddTemp(Map<String, String> p, String store, String user) {
        String no = v(p, "nomor_transaksi_retur"), nota = v(p, "id_nota_retur"), change = v(p, "qrcode_change");
        JsonObject sale = find(arr("sales"), "nomor_transaksi", no), it = sale == null ? null : find(sale.getAsJsonArray("items"), "id_nota", nota);
        if (it == null) return reply(false, "Item penjualan tidak ditemukan", null);
        long returned = 0, reserved = 0;
        for (JsonObject r : objs(arr("returns"))) for (JsonObject l : objs(r.getAsJsonArray("items"))) if (s(l, "id_nota_retur").equals(nota)) returned -= n(l, "jumlah");
        for (JsonObject l : objs(arr("retur_temp"))) {
            if (s(l, "id_nota_retur").equals(nota)) returned -= n(l, "jumlah");
            if (s(l, "id_store").equals(store) && s(l, "qrcode").equals(change) && n(l, "jumlah") > 0) reserved += n(l, "jumlah");
        }
        if (returned >= n(it, "jumlah")) return reply(false, "Artikel ini sudah diretur", null);
        JsonObject a = article(change);
        if (a == null || stockQty(store, change) - reserved < 1) return reply(false, "Stok artikel pengganti habis", null);
        String g = id();
        arr("retur_temp").add(obj("id_penjualan", id(), "id_store", store, "id_user", user, "group_retur", g, "nomor_transaksi_retur", no,
                "id_nota_retur", nota, "qrcode", s(it, "qrcode"), "jumlah", -1, "harga_barang", n(it, "harga_barang"), "diskon", n(it, "diskon")));
        arr("retur_temp").add(obj("id_penjualan", id(), "id_store", store, "id_user", user, "group_retur", g, "nomor_transaksi_retur", no,
                "id_nota_retur", "", "qrcode", change, "jumlah", 1, "harga_barang", n(a, "harga"), "diskon", n(a, "diskon")));
        return reply(true, "Artikel retur ditambahkan", null);
    }

    private JsonObject returAdd(Map<String, String> p, String store, String user) {
        List<JsonObject> rows = all(arr("retur_temp"), store, user);
        if (rows.isEmpty()) throw new Fail(400, "Keranjang retur kosong");
        JsonArray items = new JsonArray();
        for (JsonObject l : rows) {
            addStock(store, s(l, "qrcode"), -n(l, "jumlah"));
            items.add(obj("id_nota", id(), "qrcode", s(l, "qrcode"), "jumlah", n(l, "jumlah"), "harga_barang", n(l, "harga_barang"),
                    "diskon", n(l, "diskon"), "id_nota_retur", s(l, "id_nota_retur")));
        }
        removeIf(arr("retur_temp"), l -> isOf(l, store, user));
        String no = "RTR-" + id(), ref = v(p, "nomor_transaksi_retur");
        arr("returns").add(obj("nomor_transaksi", no, "nomor_transaksi_retur", ref.isEmpty() ? s(rows.get(0), "nomor_transaksi_retur") : ref,
                "id_store", store, "id_user", user, "tanggal", when(v(p, "tanggal")), "items", items));
        return reply(true, "Retur berhasil", obj("nomor_transaksi", no));
    }

    // ---- reports: recorded sales of the store, dates yyyy-MM-dd, an empty bound means open

    private JsonObject report(String path, Map<String, String> p, String store) {
        String from = v(p, "from_date"), to = v(p, "to_date");
        JsonArray out = new JsonArray();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject sale : objs(arr("sales"))) {
            String day = s(sale, "tanggal").substring(0, 10);
            if (!s(sale, "id_store").equals(store) || (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)) continue;
            List<JsonObject> items = objs(sale.getAsJsonArray("items"));
            all.addAll(items);
            long[] t = totals(items);
            if (path.endsWith("summary")) out.add(obj("nomor_transaksi", s(sale, "nomor_transaksi"), "tgl_transaksi", s(sale, "tanggal"),
                    "jumlah", t[2], "sub_total", t[0], "total_diskon", t[1], "total", t[0] - t[1]));
            else for (JsonElement e : lines(items)) {
                e.getAsJsonObject().addProperty("nomor_transaksi", s(sale, "nomor_transaksi"));
                e.getAsJsonObject().addProperty("tgl_transaksi", s(sale, "tanggal"));
                out.add(e);
            }
        }
        if (!path.endsWith("total")) return list(out);
        long[] t = totals(all);
        return reply(true, "OK", obj("sub_total", t[0], "total_diskon", t[1], "total", t[0] - t[1], "jumlah", t[2]));
    }

    // ---- incoming packing lists (table "packinglists") and transfers (table "transfers")

    private JsonObject openPls(String table, String store) {
        JsonArray out = new JsonArray();
        for (JsonObject pl : objs(arr(table)))
            if (s(pl, "id_store").equals(store) && !pl.get("received").getAsBoolean()) out.add(obj("no_pl", s(pl, "no_pl"), "tgl_kirim", s(pl, "tgl_kirim")));
        return list(out);
    }

    private JsonObject pl(String table, Map<String, String> p, String store) {
        JsonObject pl = find(arr(table), "no_pl", v(p, "no_pl"));
        return pl != null && s(pl, "id_store").equals(store) ? pl : null;
    }

    private JsonObject plLines(String table, Map<String, String> p, String store) {
        JsonArray out = new JsonArray();
        JsonObject pl = pl(table, p, store);
        if (pl != null) for (JsonObject it : objs(pl.getAsJsonArray("items"))) out.add(art(article(s(it, "qrcode")), n(it, "jumlah")));
        return list(out);
    }

    private JsonObject plTotal(String table, Map<String, String> p, String store) {
        JsonObject pl = pl(table, p, store);
        long total = 0;
        if (pl != null && !pl.get("received").getAsBoolean()) for (JsonObject it : objs(pl.getAsJsonArray("items"))) total += n(it, "jumlah");
        return obj("success", true, "message", "OK", "data", total);
    }

    private JsonObject plReceive(String table, Map<String, String> p, String store) {
        JsonObject pl = pl(table, p, store);
        if (pl == null) return reply(false, "Packing list " + v(p, "no_pl") + " tidak ditemukan", null);
        if (pl.get("received").getAsBoolean()) return reply(false, "Packing list " + v(p, "no_pl") + " sudah diterima", null);
        for (JsonObject it : objs(pl.getAsJsonArray("items"))) addStock(store, s(it, "qrcode"), n(it, "jumlah"));
        pl.addProperty("received", true);
        return reply(true, "Packing list " + v(p, "no_pl") + " berhasil diterima", null);
    }

    // ---- outgoing transfer packing lists; a non-empty no_sj means shipped (locked)

    private String storeName(String id) {
        JsonObject st = find(arr("stores"), "id_store", id);
        return st == null ? "" : s(st, "nama_toko");
    }

    private JsonObject transferPls(String store) {
        JsonArray out = new JsonArray();
        for (JsonObject pl : objs(arr("transfer_pls"))) {
            if (!s(pl, "id_store").equals(store)) continue;
            long total = 0;
            for (JsonObject it : objs(pl.getAsJsonArray("items"))) total += n(it, "jumlah");
            out.add(obj("no_packinglist", s(pl, "no_packinglist"), "no_ordersheet", s(pl, "no_ordersheet"), "no_sj", s(pl, "no_sj"), "tanggal", s(pl, "tanggal"),
                    "nama_asal", storeName(s(pl, "id_store")), "nama_tujuan", storeName(s(pl, "id_store_tujuan")), "total", total));
        }
        return list(out);
    }

    private JsonObject transferLines(Map<String, String> p) {
        JsonArray out = new JsonArray();
        JsonObject pl = find(arr("transfer_pls"), "no_packinglist", v(p, "nopl"));
        String q = v(p, "search");
        if (pl != null) for (JsonObject it : objs(pl.getAsJsonArray("items"))) {
            JsonObject st = find(arr("stock"), "id_stock", s(it, "id_stock")), a = st == null ? null : article(s(st, "qrcode"));
            if (a == null || !(like(q, s(a, "qrcode")) || like(q, s(a, "nomor_baru")) || like(q, s(a, "warna")))) continue;
            out.add(obj("id_pl_detail", s(it, "id_pl_detail"), "no_packinglist", s(pl, "no_packinglist"), "qrcode", s(a, "qrcode"),
                    "nomor_baru", s(a, "nomor_baru"), "ukuran", s(a, "ukuran"), "warna", s(a, "warna"), "jumlah", n(it, "jumlah")));
        }
        return list(out);
    }

    private JsonObject transferAdd(Map<String, String> p) {
        JsonObject pl = find(arr("transfer_pls"), "no_packinglist", v(p, "nopl")), st = find(arr("stock"), "id_stock", v(p, "id_stock"));
        long j = num(v(p, "jumlah"));
        if (pl == null) return reply(false, "Packing list tidak ditemukan", null);
        if (!s(pl, "no_sj").isEmpty()) return reply(false, "Packing list sudah dikirim", null);
        if (st == null || !s(st, "id_store").equals(s(pl, "id_store"))) return reply(false, "Stok tidak ditemukan", null);
        if (j <= 0) return reply(false, "Jumlah harus lebih dari 0", null);
        JsonObject line = find(pl.getAsJsonArray("items"), "id_stock", v(p, "id_stock"));
        long now = line == null ? 0 : n(line, "jumlah");
        if (now + j > n(st, "jumlah")) return reply(false, "Stok tidak cukup (sisa " + (n(st, "jumlah") - now) + ")", null);
        if (line != null) line.addProperty("jumlah", now + j);
        else pl.getAsJsonArray("items").add(obj("id_pl_detail", id(), "id_stock", v(p, "id_stock"), "jumlah", j));
        return reply(true, "Artikel ditambahkan", null);
    }

    private JsonObject transferDelete(String idDetail) {
        for (JsonObject pl : objs(arr("transfer_pls"))) {
            if (find(pl.getAsJsonArray("items"), "id_pl_detail", idDetail) == null) continue;
            if (!s(pl, "no_sj").isEmpty()) throw new Fail(409, "Packing list sudah dikirim");
            removeIf(pl.getAsJsonArray("items"), it -> s(it, "id_pl_detail").equals(idDetail));
            return reply(true, "Artikel dihapus", null);
        }
        throw new Fail(404, "Detail packing list tidak ditemukan");
    }

    // ---- stock counts: a line's qtycount and a count's total are the sums of the entries (mutasi)

    private static long counted(JsonObject detail) {
        long q = 0;
        for (JsonObject m : objs(detail.getAsJsonArray("mutasi"))) q += n(m, "qtycount");
        return q;
    }

    private JsonObject stockcounts(String store) {
        JsonArray out = new JsonArray();
        for (JsonObject c : objs(arr("stockcounts"))) {
            if (!s(c, "id_store").equals(store)) continue;
            long total = 0;
            for (JsonObject d : objs(c.getAsJsonArray("details"))) total += counted(d);
            out.add(obj("id_stockcount_header", s(c, "id_stockcount_header"), "nomor_stockcount", s(c, "nomor_stockcount"), "tanggal", s(c, "tanggal"),
                    "id_store", store, "tgl_release", s(c, "tgl_release"), "status", s(c, "status"), "total_qtycount", total));
        }
        return list(out);
    }

    private JsonObject detailRow(JsonObject c, JsonObject d) {
        JsonObject a = article(s(d, "qrcode"));
        return obj("id_stockcount_detail", s(d, "id_stockcount_detail"), "nomor_stockcount", s(c, "nomor_stockcount"), "qrcode", s(d, "qrcode"),
                "artikel", s(a, "nomor_baru"), "ukuran", s(a, "ukuran"), "warna", s(a, "warna"));
    }

    private JsonObject countDetails(String no) {
        JsonArray out = new JsonArray();
        JsonObject c = find(arr("stockcounts"), "nomor_stockcount", no);
        if (c != null) for (JsonObject d : objs(c.getAsJsonArray("details"))) {
            JsonObject r = detailRow(c, d);
            r.addProperty("qtystock", n(d, "qtystock"));
            r.addProperty("qtycount", counted(d));
            out.add(r);
        }
        return list(out);
    }

    /** The count and its line with that id, or null. */
    private JsonObject[] detail(String id) {
        for (JsonObject c : objs(arr("stockcounts"))) {
            JsonObject d = find(c.getAsJsonArray("details"), "id_stockcount_detail", id);
            if (d != null) return new JsonObject[] {c, d};
        }
        return null;
    }

    private JsonObject countEntries(String idDetail) {
        JsonArray out = new JsonArray();
        JsonObject[] cd = detail(idDetail);
        if (cd != null) for (JsonObject m : objs(cd[1].getAsJsonArray("mutasi"))) {
            JsonObject r = detailRow(cd[0], cd[1]);
            r.addProperty("id_stockcount_mutasi", s(m, "id_stockcount_mutasi"));
            r.addProperty("qtycount", n(m, "qtycount"));
            r.addProperty("note", s(m, "note"));
            out.add(r);
        }
        return list(out);
    }

    private JsonObject countAdd(Map<String, String> p) {
        JsonObject c = find(arr("stockcounts"), "nomor_stockcount", v(p, "nomor_stockcount"));
        String qr = v(p, "qrcode");
        long q = num(v(p, "qtycount"));
        if (c == null) return reply(false, "Stock count tidak ditemukan", null);
        if (!s(c, "status").equals("open")) return reply(false, "Stock count sudah ditutup", null);
        if (article(qr) == null) return reply(false, "Artikel " + qr + " tidak ditemukan", null);
        if (q <= 0) return reply(false, "Jumlah harus lebih dari 0", null);
        JsonObject d = find(c.getAsJsonArray("details"), "qrcode", qr);
        if (d == null) {
            d = obj("id_stockcount_detail", id(), "qrcode", qr, "qtystock", stockQty(s(c, "id_store"), qr), "mutasi", new JsonArray());
            c.getAsJsonArray("details").add(d);
        }
        d.getAsJsonArray("mutasi").add(obj("id_stockcount_mutasi", id(), "qtycount", q, "note", v(p, "note")));
        return reply(true, "Berhasil disimpan", null);
    }

    private JsonObject countEdit(String path, Map<String, String> p) {
        JsonObject[] cd = detail(v(p, "id_stockcount_detail"));
        JsonObject m = cd == null ? null : find(cd[1].getAsJsonArray("mutasi"), "id_stockcount_mutasi", v(p, "id_stockcount_mutasi"));
        if (m == null) return reply(false, "Data tidak ditemukan", null);
        if (path.endsWith("remove-mutasi")) {
            cd[1].getAsJsonArray("mutasi").remove(m);
            return reply(true, "Berhasil dihapus", null);
        }
        long q = num(v(p, "qtycount"));
        if (q <= 0) return reply(false, "Jumlah harus lebih dari 0", null);
        m.addProperty("qtycount", q);
        if (p.containsKey("note")) m.addProperty("note", v(p, "note"));
        return reply(true, "Berhasil diubah", null);
    }

    // ---- small helpers

    private String id() { return String.valueOf(++seq); }

    private JsonArray arr(String table) { return db.getAsJsonArray(table); }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static int removeIf(JsonArray a, Predicate<JsonObject> f) {
        int n = 0;
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) if (f.test(it.next().getAsJsonObject())) { it.remove(); n++; }
        return n;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long n(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static String v(Map<String, String> p, String key) { return p.getOrDefault(key, ""); }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static boolean like(String filter, String value) { return filter.isEmpty() || value.toLowerCase().contains(filter.toLowerCase()); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object x = kv[i + 1];
            if (x instanceof JsonElement) o.add((String) kv[i], (JsonElement) x);
            else if (x instanceof Number) o.addProperty((String) kv[i], (Number) x);
            else if (x instanceof Boolean) o.addProperty((String) kv[i], (Boolean) x);
            else o.addProperty((String) kv[i], String.valueOf(x));
        }
        return o;
    }

    private static JsonObject reply(boolean success, String message, JsonElement data) {
        JsonObject o = obj("success", success, "message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject list(JsonArray data) { return reply(true, "OK", data); }
}
