/*
 * Keeps two lists of package names in a local SQLite database: the packages table is replaced
 * wholesale by writeApplicationsList, and the apps table grows one entry at a time through
 * addApplication. Both tables share one schema with a unique package column, and reads return a
 * table's packages sorted ascending. getInstance hands out one shared helper built on the
 * application context, and dismiss clears that reference so the next call creates a new helper.
 * Read and write errors are logged and swallowed, so callers get an empty or partial list instead
 * of an exception.
 */
package com.bravebex.external_applications

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.bravebex.basevr.utils.FdLog

class AppsDatabaseHelper(context: Context) : SQLiteOpenHelper(context,
    DATABASE_NAME, null, DATABASE_VERSION) {
    val vrAppsList: List<String>
        get() = getApplications(TABLE_PACKAGES)
    val addedList: List<String>
        get() = getApplications(TABLE_APPS)

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(APPS_TABLE_CREATE)
        db.execSQL(PACKAGES_TABLE_CREATE)
    }

    /**
     * Any version change drops both tables and recreates them empty, so stored packages are lost
     * on upgrade and downgrade alike.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_PACKAGES")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_APPS")
        onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_PACKAGES")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_APPS")
        onCreate(db)
    }

    fun dismiss() {
        // Only forgets the shared reference; it does not close this helper's open database.
        synchronized(AppsDatabaseHelper::class.java) { instance = null }
    }

    /**
     * If a query or read fails, the packages collected before the failure are returned, or an
     * empty list if nothing was read.
     */
    private fun getApplications(table: String): List<String> {
        var result = ArrayList<String>()
        var cursor: Cursor? = null

        try {
            val db = readableDatabase
            val columns = arrayOf(KEY_PACKAGE)
            val orderBy = KEY_PACKAGE + " ASC"
            cursor = db.query(table, columns, null, null, null, null, orderBy, null)
            while (cursor!!.moveToNext()) {
                result.add(cursor.getString(0))
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        } finally {
            try {
                cursor?.close()
            } catch (e: Exception) {
            }
        }
        return result
    }

    private fun putApplication(table: String, packages: Array<String>) {
        // Opened outside the try, so a failure to open the database reaches the caller instead of
        // being logged.
        val db = writableDatabase
        try {
            // Clearing first makes the table hold exactly the given array; duplicates in it are
            // dropped by the unique column, e.g. ["a","b","a"] leaves two rows.
            db.delete(table, null, null)
            // One ContentValues is reused; each put overwrites the single package key before the
            // next insert.
            val values = ContentValues()
            for (`package` in packages) {
                values.put(KEY_PACKAGE, `package`)
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE)
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    fun addApplication(packageName: String) {
        val db = writableDatabase
        try {
            val values = ContentValues()
            values.put(KEY_PACKAGE, packageName)
            // A package already in the table is skipped rather than raising an error, so repeated
            // calls are harmless.
            db.insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_IGNORE)
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
    }

    fun writeApplicationsList(list: Array<String>) {
        putApplication(TABLE_PACKAGES, list)
    }

    companion object {
        @Volatile
        private var instance: AppsDatabaseHelper? = null
        private const val TAG = "AppsDatabaseHelper"
        private const val DATABASE_VERSION = 2
        private const val DATABASE_NAME = "vrapps.db"
        private const val TABLE_APPS = "apps"
        private const val TABLE_PACKAGES = "packages"
        private const val KEY_PACKAGE = "package"
        private val APPS_TABLE_CREATE = "CREATE TABLE " +
                TABLE_APPS +
                " (_id integer primary key autoincrement, " + KEY_PACKAGE + " text not null unique)"
        private val PACKAGES_TABLE_CREATE = "CREATE TABLE " +
                TABLE_PACKAGES +
                " (_id integer primary key autoincrement, " + KEY_PACKAGE + " text not null unique)"

        fun getInstance(context: Context): AppsDatabaseHelper {
            // Double-checked locking: the volatile field skips the lock once set, and the second
            // check inside the lock stops two threads from both creating a helper.
            return instance ?: synchronized(AppsDatabaseHelper::class.java) {
                // The application context is used so the cached helper does not hold on to a
                // shorter-lived context such as an Activity.
                instance ?: AppsDatabaseHelper(context.applicationContext).also { instance = it }
            }
        }
    }
}
