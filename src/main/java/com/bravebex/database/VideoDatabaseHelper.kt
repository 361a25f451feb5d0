/*
 * Stores one integer type per file path in a SQLite table and reads it back. addVideo upserts by
 * path, getVideoType returns the stored type or null, and both log exceptions through FdLog
 * instead of throwing. Any version change, up or down, drops the table and recreates it empty, so
 * every stored type is lost whenever databaseVersion changes.
 */
package com.bravebex.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.bravebex.infrastructure.FdLog

class VideoDatabaseHelper(
        context: Context
) : SQLiteOpenHelper(context, databaseName, null, databaseVersion) {

    fun addVideo(path: String, type: Int) {
        val database = writableDatabase
        try {
            val map = ContentValues()
            map.put(pathColumn, path)
            map.put(typeColumn, type)

            // Updating first gives an existing path its new type; update returns the matched row
            // count, e.g. 1 for a known path and 0 for a new one.
            val updated = database.update(tableName, map, "$pathColumn=?", arrayOf(path))
            if (updated <= 0)
                // Reached only when no row matched; if the unique path exists by then,
                // CONFLICT_IGNORE skips the insert instead of raising.
                database.insertWithOnConflict(tableName, null, map, SQLiteDatabase.CONFLICT_IGNORE)
        } catch (e: Exception) {
            FdLog.e("VideoDatabaseHelper", e)
        }
    }

    fun getVideoType(path: String): Int? {
        val database = readableDatabase
        var cursor: Cursor? = null
        var type: Int? = null
        try {
            cursor = database.query(tableName,
                    arrayOf(typeColumn),
                    "$pathColumn=?",
                    arrayOf(path),
                    null,
                    null,
                    null)
            // Path is unique, so at most one row matches; an empty cursor leaves type null.
            if (cursor.moveToFirst())
                type = cursor.getInt(cursor.getColumnIndex(typeColumn))
        } catch (e: Exception) {
            FdLog.e("VideoDatabaseHelper", e)
        } finally {
            cursor?.close()
        }

        return type
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE $tableName ($idColumn integer primary key autoincrement, $pathColumn text not null unique, $typeColumn integer not null)")
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $tableName")
        onCreate(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.execSQL("DROP TABLE IF EXISTS $tableName")
        onCreate(db)
    }

    companion object {
        private const val databaseName = "vr.videos.db"
        private const val databaseVersion = 3
        private const val tableName = "video"
        private const val idColumn = "id"
        private const val pathColumn = "path"
        private const val typeColumn = "type"
    }
}
