// Stand-in for the com.master.mtutils library: entity tables over SQLite (table = class simple name, columns = non-static fields).
package com.master.mtutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.master.mtutils.db.sqlite.Selector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBUtils {
    private static final String TAG = "DBUtils";
    private static final Map<String, DBUtils> INSTANCES = new HashMap<String, DBUtils>();
    private final SQLiteDatabase db;
    private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();
    private boolean allowTransaction;
    private boolean debug;

    private DBUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** One database file per app: <package>.db in the app's databases folder. */
    public static synchronized DBUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = app.getPackageName() + ".db";
        DBUtils utils = INSTANCES.get(name);
        if (utils == null) {
            utils = new DBUtils(app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
            INSTANCES.put(name, utils);
        }
        return utils;
    }

    public DBUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DBUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public <T> List<T> findAll(Class<T> entityType) {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) {
        Class<T> type = (Class<T>) selector.getEntityType();
        createTableIfNotExist(type);
        List<Field> fields = columns(type);
        String where = selector.getWhere();
        String sql = "SELECT * FROM \"" + type.getSimpleName() + "\"" + (where == null ? "" : " WHERE " + where);
        if (debug) Log.d(TAG, sql);
        List<T> list = new ArrayList<T>();
        try (Cursor cursor = db.rawQuery(sql, selector.getArgs())) {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !cursor.isNull(i)) f.set(entity, read(cursor, i, f.getType()));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + type.getName(), e);
        }
        return list;
    }

    private void createTableIfNotExist(Class<?> type) {
        if (!checkedTables.add(type)) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(type.getSimpleName()).append("\" (");
        boolean first = true;
        for (Field f : columns(type)) {
            if (!first) sql.append(", ");
            first = false;
            sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            if (f.getName().equals("id") && (f.getType() == int.class || f.getType() == Integer.class)) {
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        sql.append(')');
        if (debug) Log.d(TAG, sql.toString());
        if (allowTransaction) db.beginTransaction();
        try {
            db.execSQL(sql.toString());
            if (allowTransaction) db.setTransactionSuccessful();
        } finally {
            if (allowTransaction) db.endTransaction();
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == byte[].class) return "BLOB";
        return "TEXT";
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == byte[].class) return c.getBlob(i);
        if (t == String.class) return c.getString(i);
        if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? '\0' : s.charAt(0);
        }
        return null;
    }
}
