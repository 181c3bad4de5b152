/*
 * Saves three accounts of different types through DBManager and checks its lookups: by type, the
 * latest, the latest that is not TYPE_TAPTAP, and all of them by login time, newest first. Each
 * public instance field not marked IgnoreField must survive the round trip. A raw read of the
 * table shows that the sensitive columns hold none of the plain values while uid is stored as is,
 * and saving a uid again updates its row instead of adding one. save spaces the calls apart so
 * that login times differ.
 */
package com.landaRen.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.entity.Account;
import com.torvinor.openapi.ComboApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {
    @Test
    public void accountsAreKeptEncryptedAndFoundAsTheQueriesSay() throws Exception {
        ComboApplication.init(RuntimeEnvironment.getApplication());
        DBManager db = DBManager.getInstance();
        // Opens the database before any save or query.
        db.init();
        Account phone = account(Account.TYPE_PHONE, "1001", "13812345678");
        phone.setEmail("a@b.cn");
        phone.setEmailVerify("1");
        phone.setRealName("张三");
        phone.setIdentityCard("110101199001011234");
        phone.setNickName("nick");
        phone.setName("name");
        // Marks the phone account as new; the last two assertions compare this object with the row
        // read back.
        phone.setNewAccount();
        save(phone);
        Account account = save(account(Account.TYPE_ACCOUNT, "1002", "player"));
        Account taptap = save(account(Account.TYPE_TAPTAP, "1003", "tap"));

        Account read = db.getFirstByType(Account.TYPE_PHONE);
        // Compares by reflection, so a new public field is checked without changing the test;
        // static fields and IgnoreField ones are skipped.
        for (java.lang.reflect.Field field : Account.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getAnnotation(
                    com.landaRen.support.db.annotation.IgnoreField.class) == null) {
                assertEquals(field.getName(), field.get(phone), field.get(read));
            }
        }
        // taptap was saved last, so it comes first; leaving out TYPE_TAPTAP gives account, which
        // was saved second.
        assertEquals(taptap.getId(), db.getFirst().getId());
        assertEquals(account.getId(), db.getFirstNotTapTap().getId());
        List<Account> all = db.getAllByLoginTime();
        assertEquals(3, all.size());
        // Save order reversed: 1003, then 1002, then 1001.
        assertEquals("1003 1002 1001", all.get(0).getUid() + " " + all.get(1).getUid() + " " + all.get(2).getUid());

        // Saving the same uid again updates its row, which becomes the most recent.
        save(phone);
        assertEquals(3, db.getAllByLoginTime().size());
        assertEquals(phone.getId(), db.getFirst().getId());

        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("mihoyo_account").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = raw.rawQuery("SELECT login_account, token, mobile, real_name, identity_card, uid FROM mihoyoSdkAccount WHERE uid = ?", new String[]{"1001"})) {
            // Columns 0 to 4 run from login_account to identity_card and must not contain pieces
            // of the plain values, such as the phone prefix or the token text; column 5, uid,
            // reads back unchanged.
            assertTrue(cursor.moveToFirst());
            for (int i = 0; i < 5; i++) {
                assertFalse(cursor.getString(i), cursor.getString(i).contains("138") || cursor.getString(i).contains("张三")
                        || cursor.getString(i).contains("1101") || cursor.getString(i).contains("token-1001"));
            }
            assertEquals("1001", cursor.getString(5));
        }

        assertTrue(phone.isNewAccount(true));
        // The row read back does not report the account as new, unlike the object that was marked.
        assertFalse(db.getFirstByType(Account.TYPE_PHONE).isNewAccount(false));
    }

    private static Account account(int type, String uid, String loginAccount) {
        Account account = new Account();
        account.setType(type);
        account.setUid(uid);
        account.setLoginAccount(loginAccount);
        // Only the phone account gets a mobile, which gives the raw check a phone value to look
        // for in row 1001.
        account.setMobile(type == Account.TYPE_PHONE ? loginAccount : null);
        // "token-" plus the uid gives each account its own token text for the raw check to search
        // for.
        account.setToken("token-" + uid);
        return account;
    }

    private static Account save(Account account) throws InterruptedException {
        // Idles the main looper for a second before saving, so main-thread work that is already
        // posted runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A 5 ms pause keeps the login times of successive saves distinct, which the ordering
        // checks depend on.
        Thread.sleep(5);
        return DBManager.getInstance().saveOrUpdate(account);
    }
}
