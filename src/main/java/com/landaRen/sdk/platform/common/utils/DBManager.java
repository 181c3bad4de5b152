/*
 * The constructor collects Account's public @Column fields once, and that one list drives every
 * part of the store: the table's columns in onCreate and onUpgrade, values() when writing and
 * read() when reading. db() builds the SQLiteOpenHelper lazily, and key() loads or makes the AES
 * key lazily. Both are reached only through the synchronized public methods, so each is set up
 * once per process. All reads go through query(), which orders rows by login_time descending.
 */
package com.landaRen.sdk.platform.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Keys;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.IgnoreField;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.utils.PreferenceTools;
import com.torvinor.openapi.ComboApplication;
import com.torvinor.support.base.annotations.AESFiled;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The saved accounts, in a SQLite table laid out by Account's annotations. Fields marked
 * {@code @AESFiled} are stored encrypted under a key made for this install (the same text always
 * gives the same stored value, so they can still be matched) and read back plain. Saving stamps
 * the login time; "first" means the most recent login.
 */
public class DBManager {
    /**
     * Preference name of the Base64 key. Under another name key() would make a fresh key, and rows
     * already stored could no longer be decrypted.
     */
    private static final String KEY_PREFERENCE = "db_key";
    private static final DBManager instance = new DBManager();

    private final String table = Account.class.getAnnotation(Table.class).name();
    /**
     * Only public fields, inherited ones included, in getFields order; that order is also the
     * column order of a newly created table.
     */
    private final List<Field> fields = new ArrayList<>();
    private SQLiteOpenHelper helper;
    private SecretKeySpec key;

    private DBManager() {
        // Fields marked @IgnoreField stay in memory only, with no column.
        for (Field field : Account.class.getFields()) {
            if (field.isAnnotationPresent(Column.class) && !field.isAnnotationPresent(IgnoreField.class)) {
                fields.add(field);
            }
        }
    }

    public static DBManager getInstance() {
        return instance;
    }

    /**
     * Opens the database, creating or upgrading its table.
     */
    public synchronized void init() {
        // Opening here runs onCreate or onUpgrade now instead of at the first query.
        db();
    }

    public synchronized Account getFirst() {
        return first(null, null);
    }

    public synchronized Account getFirstNotTapTap() {
        // The most recent login that is not a TapTap account; null when every row is TapTap or the
        // table is empty.
        return first("type != ?", String.valueOf(Account.TYPE_TAPTAP));
    }

    public synchronized Account getFirstByType(int type) {
        return first("type = ?", String.valueOf(type));
    }

    /**
     * Every saved account, the most recent login first.
     */
    public synchronized List<Account> getAllByLoginTime() {
        return query(null, null, null);
    }

    /**
     * Saves the account as logged in now: the row of the same uid is updated, or a row added.
     * Gives the account back with its row id.
     */
    public synchronized Account saveOrUpdate(Account account) {
        // Stamped before values() is built, so this account becomes the one getFirst returns.
        account.setLoginTime(System.currentTimeMillis());
        // values() encrypts every @AESFiled field whatever the flag says, and read() decrypts only
        // rows whose is_aes is nonzero, so the flag is set before the values are built.
        account.setAes(true);
        ContentValues values = values(account);
        // If several rows share the uid, only the most recent one is updated; the others stay.
        List<Account> same = query("uid = ?", new String[]{String.valueOf(account.getUid())}, null);
        if (same.isEmpty()) {
            // insert returns the new row id as a long, or -1 when the insert fails; it is narrowed
            // to int here.
            account.setId((int) db().insert(table, null, values));
        } else {
            account.setId(same.get(0).getId());
            // Matched by id, which values() never writes, so the row keeps its id.
            db().update(table, values, "id = ?", new String[]{String.valueOf(account.getId())});
        }
        return account;
    }

    public synchronized Account saveGuestAccount(Account account) {
        // The type is set before saving so it is stored with the row.
        account.setType(Account.TYPE_GUEST);
        return saveOrUpdate(account);
    }

    public synchronized Account saveTapTapAccount(Account account) {
        account.setType(Account.TYPE_TAPTAP);
        return saveOrUpdate(account);
    }

    public synchronized void deleteById(int id) {
        db().delete(table, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized void deleteGuest() {
        // Removes every guest row at once, not only the latest.
        db().delete(table, "type = ?", new String[]{String.valueOf(Account.TYPE_GUEST)});
    }

    /**
     * Replaces ext in the rows saved under this login account.
     */
    public synchronized void updateExtByUsername(String loginAccount, String ext) {
        if (loginAccount == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ext", ext);
        // The argument is encrypted before matching. AES/ECB with one key turns the same text into
        // the same stored value, so this matches rows saved through values().
        db().update(table, values, "login_account = ?", new String[]{encrypt(loginAccount)});
    }

    private Account first(String selection, String arg) {
        // The limit is passed as the SQL text "1". A null arg means no selection arguments.
        List<Account> list = query(selection, arg == null ? null : new String[]{arg}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<Account> query(String selection, String[] args, String limit) {
        List<Account> list = new ArrayList<>();
        // try-with-resources closes the cursor even if read() throws.
        try (Cursor cursor = db().query(table, null, selection, args, null, null, "login_time DESC", limit)) {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        }
        return list;
    }

    private Account read(Cursor cursor) {
        Account account = new Account();
        // The table must have an is_aes column; getColumnIndexOrThrow throws
        // IllegalArgumentException when it does not.
        boolean aes = cursor.getInt(cursor.getColumnIndexOrThrow("is_aes")) != 0;
        try {
            for (Field field : fields) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).column());
                Class<?> type = field.getType();
                // int, long and boolean fields are read directly. Any other field type is read as
                // a String, so a field of another type fails in field.set.
                if (type == int.class) {
                    field.setInt(account, cursor.getInt(index));
                } else if (type == long.class) {
                    field.setLong(account, cursor.getLong(index));
                } else if (type == boolean.class) {
                    field.setBoolean(account, cursor.getInt(index) != 0);
                } else {
                    String value = cursor.getString(index);
                    // Plain rows, with is_aes 0, are handed back exactly as stored.
                    field.set(account, aes && field.isAnnotationPresent(AESFiled.class) ? decrypt(value) : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return account;
    }

    private ContentValues values(Account account) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                // The @Id field is left out so SQLite assigns it through AUTOINCREMENT and updates
                // never overwrite it.
                if (field.isAnnotationPresent(Id.class)) {
                    continue;
                }
                String column = field.getAnnotation(Column.class).column();
                Class<?> type = field.getType();
                if (type == int.class) {
                    values.put(column, field.getInt(account));
                } else if (type == long.class) {
                    values.put(column, field.getLong(account));
                } else if (type == boolean.class) {
                    values.put(column, field.getBoolean(account) ? 1 : 0);
                } else {
                    String value = (String) field.get(account);
                    // A null value stays null, since encrypt returns null for null.
                    values.put(column, field.isAnnotationPresent(AESFiled.class) ? encrypt(value) : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private SQLiteDatabase db() {
        if (helper == null) {
            // Raising Keys.DB_VERSION makes SQLiteOpenHelper call onUpgrade on an existing
            // database.
            helper = new SQLiteOpenHelper(context(), Keys.DB_NAME, null, Keys.DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
                    for (int i = 0; i < fields.size(); i++) {
                        sql.append(i == 0 ? "" : ", ").append(columnDefinition(fields.get(i)));
                    }
                    db.execSQL(sql.append(")").toString());
                }

                /**
                 * An older table gains the columns it lacks.
                 */
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // CREATE TABLE IF NOT EXISTS does nothing when the table exists and builds it
                    // when it is missing.
                    onCreate(db);
                    Set<String> present = new HashSet<>();
                    try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                        while (cursor.moveToNext()) {
                            present.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                        }
                    }
                    for (Field field : fields) {
                        // The @Id column is never added by ALTER, as SQLite cannot add a PRIMARY
                        // KEY column that way.
                        if (!present.contains(field.getAnnotation(Column.class).column())
                                && !field.isAnnotationPresent(Id.class)) {
                            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnDefinition(field));
                        }
                    }
                }
            };
        }
        // SQLiteOpenHelper keeps the database it opened, so repeated calls reuse one connection.
        return helper.getWritableDatabase();
    }

    private static String columnDefinition(Field field) {
        String column = field.getAnnotation(Column.class).column();
        Class<?> type = field.getType();
        // String maps to TEXT; int, long and boolean all map to INTEGER, with booleans stored as 0
        // or 1.
        String definition = column + (type == String.class ? " TEXT" : " INTEGER");
        if (field.isAnnotationPresent(Id.class)) {
            definition += " PRIMARY KEY AUTOINCREMENT";
        } else if (field.isAnnotationPresent(Unique.class)) {
            definition += " UNIQUE";
        }
        return definition;
    }

    private static Context context() {
        Context context = ComboApplication.getContext();
        // Without an application context, this falls back to the platform activity's application
        // context.
        return context != null ? context : MDKConfig.getInstance().getActivity().getApplicationContext();
    }

    private String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // ECB has no IV, which keeps encryption deterministic. PKCS5 pads, for example, a
            // 5-byte text to one 16-byte block, which Base64 turns into 24 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key());
            // A value written under another key or damaged in storage fails here and surfaces as
            // IllegalStateException from read().
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The install's database key, made on first use and kept in the SDK's preferences.
     */
    private SecretKeySpec key() {
        if (key == null) {
            String saved = PreferenceTools.getString(context(), KEY_PREFERENCE);
            byte[] bytes;
            // No saved key yet: a new one is made and saved before first use.
            if (saved.isEmpty()) {
                // 16 random bytes give an AES-128 key, kept in the preferences as 24 Base64
                // characters.
                bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                PreferenceTools.saveString(context(), KEY_PREFERENCE, Base64.encodeToString(bytes, Base64.NO_WRAP));
            } else {
                bytes = Base64.decode(saved, Base64.NO_WRAP);
            }
            key = new SecretKeySpec(bytes, "AES");
        }
        return key;
    }
}
