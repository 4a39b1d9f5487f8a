// Stand-in for LitePal's org.litepal.LitePal (LitePal is not served by Maven Central): initialize
// and the database the DataSupport stand-in keeps its tables in, one SQLite file of the app.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LitePal {
    /** The database file, in the app's databases folder. */
    public static final String DB_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase database;

    /** Called from Application.onCreate: the tables are then that application's. */
    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        database = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(context) has not been called");
            }
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }
}
