/*
 * Implements IDbAdapter once for both database backends by reflection. Each method names the
 * backend method and hands its arguments to call, which finds a public method of the wrapped
 * object's class with that name and fitting arguments, caches it and invokes it. Results arrive
 * boxed and are cast back to Long, Integer, Boolean or Cursor. compileStatement wraps the
 * backend's statement object in the same way, so statements share the lookup and the cache.
 * Subclasses only fix the backend type through their constructors; the one wrapped database object
 * is the only instance state.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IDbAdapter over a database of either backend. Android's SQLiteDatabase (SqlDbAdapter) and
 * SQLCipher's (SqlCipherDbAdapter) share no type but have the same methods, so each call is handed
 * on by name to the backend's method that takes its arguments.
 */
public abstract class BaseDbAdapter implements IDbAdapter {
    /**
     * The wrapped backend database; every IDbAdapter method reaches it by method name through
     * call, never through a static type.
     */
    private final Object mDb;

    /**
     * Protected, so the backend type is fixed by SqlDbAdapter or SqlCipherDbAdapter, whose
     * constructors each accept only their own SQLiteDatabase.
     */
    protected BaseDbAdapter(Object db) {
        mDb = db;
    }

    /**
     * The backend method of each class, name and argument count that a call was handed on to; the
     * backends have one method of each that IDbAdapter calls, so it is looked up once.
     */
    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();

    /** Calls the method named on target with args, rethrowing what it throws. */
    static Object call(Object target, String name, Object... args) {
        // The key is runtime class name, method name and argument count. For example, execSQL(sql)
        // on an object whose class is android.database.sqlite.SQLiteDatabase gives
        // "android.database.sqlite.SQLiteDatabase.execSQL/1", while execSQL(sql, args) gets a
        // separate key ending in "/2". find runs only on a miss; if it throws, nothing is stored
        // and the next call searches again.
        Method method = METHODS.computeIfAbsent(target.getClass().getName() + "." + name + "/" + args.length,
                key -> find(target.getClass(), name, args));
        try {
            // invoke takes the arguments as passed, unboxing an Integer for an int parameter, and
            // boxes a primitive result.
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The backend's exception comes wrapped. A RuntimeException is rethrown as it is, so
            // callers can catch the backend's own exception types as if the call were direct; a
            // checked one is wrapped in a RuntimeException.
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * getMethods lists the public methods of the class and its supertypes, in an order the
     * platform does not specify. The first method with this name whose parameters accept args is
     * used; with no match the call fails with UnsupportedOperationException naming the class and
     * the method.
     */
    private static Method find(Class<?> type, String name, Object[] args) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && takes(method.getParameterTypes(), args)) {
                return method;
            }
        }
        throw new UnsupportedOperationException(type.getName() + "." + name);
    }

    private static boolean takes(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // An int parameter is compared as Integer because the arguments arrive boxed;
            // bindString's index is the only primitive argument passed here, and no other
            // primitive type is mapped.
            Class<?> type = types[i] == int.class ? Integer.class : types[i];
            // A non-null argument must be an instance of the parameter type; a null fits any
            // reference parameter but never a primitive one. For example, delete("t", null, null)
            // still matches delete(String, String, String[]).
            if (args[i] != null ? !type.isInstance(args[i]) : types[i].isPrimitive()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void execSQL(String sql) {
        call(mDb, "execSQL", sql);
    }

    @Override
    public void execSQL(String sql, String[] args) {
        call(mDb, "execSQL", sql, args);
    }

    @Override
    public void beginTransaction() {
        call(mDb, "beginTransaction");
    }

    @Override
    public boolean inTransaction() {
        // The backend's boolean comes back boxed by invoke; the cast unboxes it.
        return (Boolean) call(mDb, "inTransaction");
    }

    @Override
    public void setTransactionSuccessful() {
        call(mDb, "setTransactionSuccessful");
    }

    @Override
    public void endTransaction() {
        call(mDb, "endTransaction");
    }

    @Override
    public long insert(final String table, final String nullColumnHack, final ContentValues values) {
        // The backend's long and int results come back boxed; the casts to Long and Integer here
        // and in delete and update unbox them.
        return (Long) call(mDb, "insert", table, nullColumnHack, values);
    }

    @Override
    public int delete(final String table, final String whereClause, final String[] selectionArgs) {
        return (Integer) call(mDb, "delete", table, whereClause, selectionArgs);
    }

    @Override
    public int update(final String table, final ContentValues values, final String whereClause,
                      final String[] selectionArgs) {
        return (Integer) call(mDb, "update", table, values, whereClause, selectionArgs);
    }

    @Override
    public void close() {
        call(mDb, "close");
    }

    @Override
    public Cursor query(final String table, final String[] columns, final String selection,
                        final String[] selectionArgs, final String groupBy, final String having,
                        final String orderBy) {
        return (Cursor) call(mDb, "query", table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    @Override
    public Cursor query(final String table, final String[] columns, final String selection,
                        final String[] selectionArgs, final String groupBy, final String having,
                        final String orderBy, String limit) {
        return (Cursor) call(mDb, "query", table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    @Override
    public Cursor rawQuery(final String sql, final String[] selectionArgs) {
        return (Cursor) call(mDb, "rawQuery", sql, selectionArgs);
    }

    @Override
    public IDbStatement compileStatement(final String sql) {
        // The backend's compiled statement is kept as an Object. Each IDbStatement method goes
        // through call on it, so its methods are cached under the statement's own class name. The
        // caller owns the statement and ends it with close().
        final Object statement = call(mDb, "compileStatement", sql);
        return new IDbStatement() {
            @Override
            public void bindString(int index, String value) {
                call(statement, "bindString", index, value);
            }

            @Override
            public long executeInsert() {
                return (Long) call(statement, "executeInsert");
            }

            @Override
            public long simpleQueryForLong() {
                return (Long) call(statement, "simpleQueryForLong");
            }

            @Override
            public void close() {
                call(statement, "close");
            }
        };
    }
}
