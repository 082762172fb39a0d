// Stand-in for xUtils 2's DbUtils: a small object store over android.database.sqlite. Each entity
// class gets a table named by its simple name, made when first used, with a column per plain field
// (numbers, booleans, strings, byte arrays) and the field named "id" as primary key. Values are
// always bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;
    private final Map<Class<?>, List<Field>> columns = new HashMap<Class<?>, List<Field>>();
    private final Set<String> tables = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (once per file) the database the config names, upgrading it to the config's version. */
    public static synchronized DbUtils create(DaoConfig config) {
        File file = config.dbDir == null ? config.context.getDatabasePath(config.dbName)
                : new File(config.dbDir, config.dbName);
        DbUtils utils = OPEN.get(file.getAbsolutePath());
        if (utils == null) {
            file.getParentFile().mkdirs();
            utils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            OPEN.put(file.getAbsolutePath(), utils);
        }
        int old = utils.db.getVersion();
        if (old != config.dbVersion) {
            // With no upgrade listener this stub only sets the new version and keeps the old
            // tables, unlike xUtils 2, which drops all tables when an existing database changes
            // version and no listener is set.
            if (old != 0 && config.upgradeListener != null) {
                config.upgradeListener.onUpgrade(utils, old, config.dbVersion);
            }
            utils.db.setVersion(config.dbVersion);
        }
        return utils;
    }

    /** Inserts the entity, or replaces the row with its id; a numeric id of 0 gets a new one. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Field id = idField(entity.getClass());
            ContentValues values = values(entity);
            Object key = id.get(entity);
            if (key == null || (key instanceof Number && ((Number) key).longValue() == 0)) {
                values.remove(WhereBuilder.quote(id.getName()));
                long rowId = db.insertOrThrow(table(entity.getClass()), null, values);
                if (Number.class.isAssignableFrom(wrap(id.getType()))) {
                    setNumber(entity, id, rowId);
                }
            } else {
                db.replaceOrThrow(table(entity.getClass()), null, values);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Writes every field of each entity to the row with its id. */
    public void updateAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                Field id = idField(entity.getClass());
                ContentValues values = values(entity);
                values.remove(WhereBuilder.quote(id.getName()));
                db.update(table(entity.getClass()), values, WhereBuilder.quote(id.getName()) + " = ?",
                        new String[] {WhereBuilder.toArg(id.get(entity))});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            Class<?> type = selector.getEntityType();
            // The table is created here if it is missing, so this stub returns an empty list for
            // an entity type that was never stored, unlike xUtils 2, whose findAll returns null
            // when the table does not exist.
            cursor = db.rawQuery("SELECT * FROM " + table(type) + selector.getClauses(),
                    selector.getArgs());
            Constructor<?> make = type.getDeclaredConstructor();
            make.setAccessible(true);
            List<Field> fields = fields(type);
            int[] index = new int[fields.size()];
            for (int i = 0; i < index.length; i++) {
                index[i] = cursor.getColumnIndex(fields.get(i).getName());
            }
            while (cursor.moveToNext()) {
                Object entity = make.newInstance();
                for (int i = 0; i < index.length; i++) {
                    if (index[i] >= 0) {
                        read(cursor, index[i], entity, fields.get(i));
                    }
                }
                result.add((T) entity);
            }
            return result;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            db.delete(table(entityType), where == null ? null : where.getSql(),
                    where == null ? null : where.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + WhereBuilder.quote(entityType.getSimpleName()));
            synchronized (tables) {
                tables.remove(entityType.getSimpleName());
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The entity's quoted table name, creating the table if it does not exist yet. */
    private String table(Class<?> type) throws DbException {
        // The simple class name is used and any table annotation is ignored in this stub, unlike
        // xUtils 2, which names the table after the @Table annotation or else after the full class
        // name with dots replaced by underscores.
        String name = type.getSimpleName();
        synchronized (tables) {
            if (!tables.contains(name)) {
                Field id = idField(type);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                        .append(WhereBuilder.quote(name)).append(" (");
                String comma = "";
                for (Field field : fields(type)) {
                    sql.append(comma).append(WhereBuilder.quote(field.getName())).append(' ')
                            .append(sqlType(field.getType())).append(field == id ? " PRIMARY KEY" : "");
                    comma = ", ";
                }
                db.execSQL(sql.append(')').toString());
                tables.add(name);
            }
        }
        return WhereBuilder.quote(name);
    }

    private Field idField(Class<?> type) throws DbException {
        for (Field field : fields(type)) {
            // Only a field named exactly "id" is taken as the key in this stub, unlike xUtils 2,
            // which also accepts a field marked @Id or one named "_id".
            if (field.getName().equals("id")) {
                return field;
            }
        }
        throw new DbException(type.getName() + " has no id field");
    }

    /** The stored fields of a class and its superclasses: non-static, non-transient, plain types. */
    private List<Field> fields(Class<?> type) {
        synchronized (columns) {
            List<Field> list = columns.get(type);
            if (list == null) {
                list = new ArrayList<Field>();
                for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        // Only numbers, booleans, strings and byte arrays become columns here, and
                        // the @Column and @Transient annotations are not read. xUtils 2 also
                        // stores char and Date fields and honours those annotations.
                        if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                                && sqlType(field.getType()) != null) {
                            field.setAccessible(true);
                            list.add(field);
                        }
                    }
                }
                columns.put(type, list);
            }
            return list;
        }
    }

    private static String sqlType(Class<?> type) {
        Class<?> t = wrap(type);
        if (t == Integer.class || t == Long.class || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == Float.class || t == Double.class) {
            return "REAL";
        } else if (t == String.class) {
            return "TEXT";
        } else if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        return type;
    }

    private ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            Object v = field.get(entity);
            String key = WhereBuilder.quote(field.getName());
            if (v == null) {
                values.putNull(key);
            } else if (v instanceof Boolean) {
                values.put(key, (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(key, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(key, ((Number) v).longValue());
            } else if (v instanceof byte[]) {
                values.put(key, (byte[]) v);
            } else {
                values.put(key, v.toString());
            }
        }
        return values;
    }

    private static void read(Cursor cursor, int index, Object entity, Field field) throws IllegalAccessException {
        Class<?> t = wrap(field.getType());
        if (cursor.isNull(index)) {
            if (!field.getType().isPrimitive()) {
                field.set(entity, null);
            }
        } else if (t == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (t == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        } else if (t == Boolean.class) {
            field.set(entity, cursor.getLong(index) != 0);
        } else if (t == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (t == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else {
            setNumber(entity, field, cursor.getLong(index));
        }
    }

    private static void setNumber(Object entity, Field field, long n) throws IllegalAccessException {
        Class<?> t = wrap(field.getType());
        Object v = t == Integer.class ? Integer.valueOf((int) n) : t == Short.class ? Short.valueOf((short) n)
                : t == Byte.class ? Byte.valueOf((byte) n) : t == String.class ? String.valueOf(n) : (Object) n;
        field.set(entity, v);
    }

    /** Called when an existing database file has another version than the config asks for. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Where the database lives (a folder, or the app's database folder when none is set). */
    public static class DaoConfig {
        private final Context context;
        private String dbDir;
        private String dbName;
        private int dbVersion = 1;
        private DbUpgradeListener upgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener upgradeListener) {
            this.upgradeListener = upgradeListener;
        }
    }
}
