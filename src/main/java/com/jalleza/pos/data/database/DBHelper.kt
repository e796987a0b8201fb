/*
 * Keeps one SQLite table of receipt lines in the database pos_print. onCreate builds the table
 * with an autoincrement id and seven text columns. addPrint appends a row, getPrint reads every
 * row in insertion order, and clearDB empties the table. Rows persist between calls until clearDB
 * runs, so getPrint returns every line added since the last clear.
 */
package com.jalleza.pos.data.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The lines of the receipt being printed, handed from the sale, return or report screen to the
 * print screen. Every value is stored as text.
 */
class DBHelper(context: Context, factory: SQLiteDatabase.CursorFactory?) :
    SQLiteOpenHelper(context, DATABASE_NAME, factory, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + ID_COL + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                NOMOR_BARU_COL + " TEXT, " + UKURAN_COL + " TEXT, " + WARNA_COL + " TEXT, " +
                HARGA_BARANG_COL + " TEXT, " + JUMLAH_COL + " TEXT, " + SUB_TOTAL_COL + " TEXT, " +
                TOTAL_DISKON_COL + " TEXT)")
    }

    /**
     * Any version change drops the table with all its rows and builds it anew; nothing is
     * migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME)
        onCreate(db)
    }

    fun addPrint(nomor_baru: String, ukuran: String, jumlah: String, harga_barang: String, sub_total: String, warna: String, total_diskon: String) {
        val values = ContentValues()
        values.put(NOMOR_BARU_COL, nomor_baru)
        values.put(UKURAN_COL, ukuran)
        values.put(JUMLAH_COL, jumlah)
        values.put(HARGA_BARANG_COL, harga_barang)
        values.put(SUB_TOTAL_COL, sub_total)
        values.put(WARNA_COL, warna)
        values.put(TOTAL_DISKON_COL, total_diskon)
        // The id column is left out, so SQLite assigns the next autoincrement value.
        writableDatabase.insert(TABLE_NAME, null, values)
    }

    fun getPrint(): Cursor? {
        // Ordering by the autoincrement id returns rows in the order addPrint inserted them. The
        // caller owns the returned cursor and has to close it.
        return readableDatabase.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY " + ID_COL, null)
    }

    fun clearDB() {
        writableDatabase.delete(TABLE_NAME, null, null)
    }

    companion object {
        private const val DATABASE_NAME = "pos_print"
        private const val DATABASE_VERSION = 1
        const val TABLE_NAME = "print"
        const val ID_COL = "id"
        const val NOMOR_BARU_COL = "nomor_baru"
        const val UKURAN_COL = "ukuran"
        const val WARNA_COL = "warna"
        const val HARGA_BARANG_COL = "harga_barang"
        const val JUMLAH_COL = "jumlah"
        const val SUB_TOTAL_COL = "sub_total"
        const val TOTAL_DISKON_COL = "total_diskon"
    }
}
