// Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal is not served by Maven Central): the
// members the app calls. Each model class is one table of the app's SQLite database
// (LitePal.getDatabase()), named after the class, with an id column and a column per field of a plain
// type (numbers, boolean, String) declared in the model; lists and other objects are not stored.
// Values always go to SQLite as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DataSupport {
    /** The row id once saved or read; transient so that Gson and Java serialization leave it out. */
    transient long baseObjId;

    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();
    /** The database whose tables COLUMNS describes. */
    private static SQLiteDatabase tablesOf;

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts the row, or updates it when it was saved or read before. */
    public synchronized boolean save() {
        synchronized (DataSupport.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            String table = table(getClass());
            ContentValues values = new ContentValues();
            try {
                for (Field f : columns(getClass())) {
                    put(values, f.getName().toLowerCase(Locale.ROOT), f.get(this));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (baseObjId > 0 && db.update(table, values, "id = ?", new String[] {String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, values);
            if (id > 0) {
                baseObjId = id;
            }
            return id > 0;
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return find(modelClass, null, null);
    }

    public static int count(Class<?> modelClass) {
        return count(modelClass, null, null);
    }

    /** Deletes the rows matching conditions[0] (a where clause with ? placeholders, the rest its values); all rows when none is given. */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(table(modelClass), clause(conditions), args(conditions));
    }

    /** conditions[0] is a where clause with ? placeholders, the rest its values, e.g. where("babyid=?", "5"). */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static synchronized <T> List<T> find(Class<T> modelClass, String where, String[] args) {
        List<T> rows = new ArrayList<>();
        try (Cursor c = LitePal.getDatabase().query(table(modelClass), null, where, args, null, null, "id")) {
            List<Field> fields = columns(modelClass);
            java.lang.reflect.Constructor<T> make = modelClass.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T row = make.newInstance();
                ((DataSupport) row).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName().toLowerCase(Locale.ROOT));
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(row, read(c, i, f.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName() + " rows", e);
        }
        return rows;
    }

    static synchronized int count(Class<?> modelClass, String where, String[] args) {
        try (Cursor c = LitePal.getDatabase().query(table(modelClass), new String[] {"count(*)"}, where, args, null, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The table of the class, created on first use and given a column for every field added since. */
    private static synchronized String table(Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != tablesOf) {
            COLUMNS.clear();
            tablesOf = db;
        }
        if (!COLUMNS.containsKey(modelClass)) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = modelClass; k != DataSupport.class && k != null; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && sqlType(f.getType()) != null) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> have = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    have.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
                }
            }
            for (Field f : fields) {
                String column = f.getName().toLowerCase(Locale.ROOT);
                if (have.add(column)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + sqlType(f.getType()));
                }
            }
            COLUMNS.put(modelClass, fields);
        }
        return table;
    }

    private static synchronized List<Field> columns(Class<?> modelClass) {
        table(modelClass);
        return COLUMNS.get(modelClass);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) values.putNull(column);
        else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
        else if (v instanceof String) values.put(column, (String) v);
        else if (v instanceof Double || v instanceof Float) values.put(column, ((Number) v).doubleValue());
        else values.put(column, ((Number) v).longValue());
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }
}
