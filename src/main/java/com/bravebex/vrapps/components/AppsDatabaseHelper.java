/*
 * Keeps two lists of package names in a local SQLite database. The "apps" table grows one row at a
 * time through addApp, and the "packages" table is replaced as a whole through savePackages. Both
 * are read back through the shared queryPackages, sorted by name. A unique column combined with
 * CONFLICT_IGNORE drops duplicate names without an error. Failures are logged instead of thrown,
 * and any change of schema version recreates both tables empty.
 */
package com.bravebex.vrapps.components;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.bravebex.infrastructure.FdLog;

import java.util.ArrayList;
import java.util.List;

class AppsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Changing this value makes onUpgrade, or onDowngrade when the value is lowered, discard both
     * tables the next time the database is opened.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "vrapps.db";
    private static final String logTag = AppsDatabaseHelper.class.getSimpleName();
    private static final String PACKAGES_TABLE = "packages";
    private static final String APPS_TABLE = "apps";

    AppsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    void lockDatabase() {
        synchronized (AppsDatabaseHelper.class) {

        }
    }

    private
    @NonNull
    List<String> queryPackages(String packageTable) {
        // This list is returned on every path, so callers never get null; if the cursor fails
        // partway through, the rows read before the failure are still returned.
        final List<String> packages = new ArrayList<>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase readableDatabase = getReadableDatabase();

            final String colPackage = "package";
            final String[] columns = {colPackage};

            // There is no selection, so every row is read, ordered by name; for example, stored
            // rows "b" and "a" come back as ["a", "b"].
            cursor = readableDatabase.query(packageTable, columns, null, null, null, null, colPackage + " ASC", null);
            while (cursor.moveToNext()) {
                // Index 0 is the only column requested above.
                packages.add(cursor.getString(0));
            }
        } catch (Exception e) {
            FdLog.e(logTag, e);
        } finally {
            // Closing in finally releases the cursor on error as well, and any close error is
            // swallowed so the list is still returned.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                // closing errors are ignored
            }
        }
        return packages;
    }

    @NonNull
    List<String> getPackages() {
        return queryPackages(PACKAGES_TABLE);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both tables have the same shape, and the unique package column is what lets the
        // CONFLICT_IGNORE inserts skip names that are already stored.
        sqLiteDatabase.execSQL("CREATE TABLE " + APPS_TABLE + " (_id integer primary key autoincrement, package text not null unique)");
        sqLiteDatabase.execSQL("CREATE TABLE " + PACKAGES_TABLE + " (_id integer primary key autoincrement, package text not null unique)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PACKAGES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + APPS_TABLE);
        // The tables come back empty, so stored package lists are lost whenever the version
        // changes in either direction.
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + PACKAGES_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + APPS_TABLE);
        onCreate(db);
    }

    private void replacePackages(@NonNull String table, @NonNull String[] packages) {
        final SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            // All rows are cleared first so the table ends up holding exactly the given array; if
            // an insert throws, only the names inserted before it remain.
            writableDatabase.delete(table, null, null);
            // A single ContentValues is reused, and each put replaces the "package" key from the
            // previous pass.
            final ContentValues values = new ContentValues();
            for (String packageName : packages) {
                values.put("package", packageName);
                // Duplicates in the input collapse; for example, ["a", "a", "b"] stores two rows
                // because the second "a" is ignored.
                writableDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            FdLog.e(logTag, e);
        }
    }

    void addApp(@NonNull String packageName) {
        final SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            final ContentValues values = new ContentValues();
            values.put("package", packageName);
            // Adding a package that is already stored is a silent no-op, not an error.
            writableDatabase.insertWithOnConflict(APPS_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            FdLog.e(logTag, e);
        }
    }

    @NonNull
    List<String> getApps() {
        return queryPackages(APPS_TABLE);
    }

    void savePackages(@NonNull String[] packages) {
        replacePackages(PACKAGES_TABLE, packages);
    }
}
