/*
 * Stand-in for DbUtils of xUtils 2.x (com.lidroid.xutils), an ORM library not served by the
 * registry. A small working ORM over android.database.sqlite with only the members the app calls:
 * a bean class is stored in the table its @Table names, one column per @Id or @Column field
 * (int/long/boolean as INTEGER, float/double as REAL, String as TEXT). An int or long @Id is an
 * AUTOINCREMENT key: 0 means "not stored yet" and the new row id is written back into the bean.
 * @Unique columns are UNIQUE, and saveOrUpdateAll replaces the row holding the same value. Values
 * are always bound as parameters. Tables are made on first use; a change of the database version
 * with no upgrade listener drops them all.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    private static final String TAG = "DbUtils";

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper helper;
    private boolean allowTransaction = false;
    private boolean debug = false;

    private DbUtils(Context context, String dbName, int dbVersion, final DbUpgradeListener listener) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
                } else {
                    dropAllTables(db);
                }
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        return new DbUtils(context, dbName, dbVersion, listener);
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Inserts entity as a new row. */
    public void save(Object entity) throws DbException {
        SQLiteDatabase db = open(entity.getClass());
        begin(db);
        try {
            // insert writes the new row id back into an int or long @Id field here; save in xUtils
            // 2.x leaves that field as it was, and only saveBindingId fills it in.
            insert(db, entity, false);
            commit(db);
        } finally {
            end(db);
        }
    }

    /** Inserts each entity, replacing the row with the same id or the same @Unique value. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        SQLiteDatabase db = open(entities.get(0).getClass());
        begin(db);
        try {
            for (Object entity : entities) {
                insert(db, entity, true);
            }
            commit(db);
        } finally {
            end(db);
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        SQLiteDatabase db = open(entityType);
        String sql = "DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.column) + " = ?";
        begin(db);
        try {
            SQLiteStatement stmt = compile(db, sql);
            bind(stmt, 1, idValue);
            stmt.executeUpdateDelete();
            stmt.close();
            commit(db);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            end(db);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        TableInfo table = TableInfo.get(selector.getEntityType());
        // This stub makes the table if it is missing, so findAll on a class never stored gives an
        // empty list; xUtils 2.x first checks that the table exists and gives null when it does
        // not.
        SQLiteDatabase db = open(selector.getEntityType());
        String sql = selector.toSql("SELECT * FROM " + quote(table.name), true);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = query(db, sql, selector.getArgs());
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public long count(Selector selector) throws DbException {
        TableInfo table = TableInfo.get(selector.getEntityType());
        SQLiteDatabase db = open(selector.getEntityType());
        String sql = selector.toSql("SELECT COUNT(*) FROM " + quote(table.name), false);
        Cursor cursor = null;
        try {
            cursor = query(db, sql, selector.getArgs());
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---- inside ----

    private SQLiteDatabase open(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
            for (int i = 0; i < table.columns.size(); i++) {
                ColumnInfo c = table.columns.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(c.column)).append(' ').append(c.sqlType());
                if (c == table.id) {
                    sql.append(" PRIMARY KEY");
                    if (c.isAutoId()) {
                        sql.append(" AUTOINCREMENT");
                    }
                } else if (c.unique) {
                    sql.append(" UNIQUE");
                }
            }
            sql.append(')');
            exec(db, sql.toString());
            return db;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void insert(SQLiteDatabase db, Object entity, boolean replace) throws DbException {
        TableInfo table = TableInfo.get(entity.getClass());
        try {
            List<ColumnInfo> cols = new ArrayList<ColumnInfo>();
            for (ColumnInfo c : table.columns) {
                Object v = c.field.get(entity);
                if (c == table.id && c.isAutoId() && (v == null || ((Number) v).longValue() == 0)) {
                    continue; // the database gives the id
                }
                cols.add(c);
            }
            StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ")
                    .append(quote(table.name)).append(" (");
            StringBuilder values = new StringBuilder();
            for (int i = 0; i < cols.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(quote(cols.get(i).column));
                values.append(i > 0 ? ", ?" : "?");
            }
            if (cols.isEmpty()) {
                sql.setLength(sql.length() - 2);
                sql.append(" DEFAULT VALUES");
            } else {
                sql.append(") VALUES (").append(values).append(')');
            }
            SQLiteStatement stmt = compile(db, sql.toString());
            for (int i = 0; i < cols.size(); i++) {
                bind(stmt, i + 1, cols.get(i).field.get(entity));
            }
            long rowId = stmt.executeInsert();
            stmt.close();
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed");
            }
            if (table.id != null && table.id.isAutoId()) {
                if (table.id.field.getType() == long.class || table.id.field.getType() == Long.class) {
                    table.id.field.set(entity, rowId);
                } else {
                    table.id.field.set(entity, (int) rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private SQLiteStatement compile(SQLiteDatabase db, String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
        return db.compileStatement(sql);
    }

    private void exec(SQLiteDatabase db, String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
        db.execSQL(sql);
    }

    private Cursor query(SQLiteDatabase db, String sql, List<Object> args) {
        if (debug) {
            Log.d(TAG, sql + " " + args);
        }
        String[] strArgs = new String[args.size()];
        for (int i = 0; i < strArgs.length; i++) {
            Object v = args.get(i);
            strArgs[i] = v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : String.valueOf(v);
        }
        return db.rawQuery(sql, strArgs);
    }

    private static void bind(SQLiteStatement stmt, int index, Object value) {
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof Boolean) {
            stmt.bindLong(index, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            stmt.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            stmt.bindLong(index, ((Number) value).longValue());
        } else {
            stmt.bindString(index, value.toString());
        }
    }

    private void begin(SQLiteDatabase db) {
        if (allowTransaction) {
            db.beginTransaction();
        }
    }

    private void commit(SQLiteDatabase db) {
        if (allowTransaction) {
            db.setTransactionSuccessful();
        }
    }

    private void end(SQLiteDatabase db) {
        if (allowTransaction) {
            db.endTransaction();
        }
    }

    private void dropAllTables(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'",
                null);
        List<String> names = new ArrayList<String>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        for (String name : names) {
            exec(db, "DROP TABLE IF EXISTS " + quote(name));
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The table of a bean class: its name, its columns, and which of them is the id. */
    private static class TableInfo {
        private static final java.util.Map<Class<?>, TableInfo> cache = new java.util.HashMap<Class<?>, TableInfo>();

        final Class<?> type;
        final String name;
        final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        ColumnInfo id;

        static synchronized TableInfo get(Class<?> type) {
            TableInfo info = cache.get(type);
            if (info == null) {
                info = new TableInfo(type);
                cache.put(type, info);
            }
            return info;
        }

        private TableInfo(Class<?> type) {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            this.name = table != null ? table.name() : type.getSimpleName();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    boolean isId = field.getAnnotation(Id.class) != null;
                    if (column == null && !isId) {
                        continue;
                    }
                    field.setAccessible(true);
                    ColumnInfo info = new ColumnInfo(field, column != null ? column.column() : field.getName(),
                            field.getAnnotation(Unique.class) != null);
                    columns.add(info);
                    if (isId) {
                        id = info;
                    }
                }
            }
        }

        Object read(Cursor cursor) {
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object entity = ctor.newInstance();
                for (ColumnInfo c : columns) {
                    int index = cursor.getColumnIndex(c.column);
                    if (index >= 0 && !cursor.isNull(index)) {
                        c.field.set(entity, c.get(cursor, index));
                    }
                }
                return entity;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static class ColumnInfo {
        final Field field;
        final String column;
        final boolean unique;

        ColumnInfo(Field field, String column, boolean unique) {
            this.field = field;
            this.column = column;
            this.unique = unique;
        }

        boolean isAutoId() {
            Class<?> t = field.getType();
            return t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        String sqlType() {
            Class<?> t = field.getType();
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == String.class) {
                return "TEXT";
            }
            return "INTEGER";
        }

        Object get(Cursor cursor, int index) {
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class) {
                return cursor.getInt(index);
            } else if (t == long.class || t == Long.class) {
                return cursor.getLong(index);
            } else if (t == boolean.class || t == Boolean.class) {
                return cursor.getInt(index) != 0;
            } else if (t == float.class || t == Float.class) {
                return cursor.getFloat(index);
            } else if (t == double.class || t == Double.class) {
                return cursor.getDouble(index);
            }
            return cursor.getString(index);
        }
    }
}
