/*
 * Checks how an Account presents itself: the shown name and icon path follow its type and
 * whichever of email, name or nickname is set, and the login notice turns the time since the last
 * login into a label that changes with the gap, from minutes up to days, then a month-day date,
 * then a half-year label. noticeAgo builds a fresh Account for each case, so the cases share no
 * login time.
 */
package com.landaRen.sdk.platform;

import static org.junit.Assert.assertEquals;

import com.landaRen.sdk.platform.entity.Account;
import com.torvinor.openapi.ComboApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class AccountDisplayTest {
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void showNameLastLoginAndIconFollowTheAccount() {
        ComboApplication.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setType(Account.TYPE_ACCOUNT);
        account.setName("player");
        assertEquals("player", account.getShowName());
        assertEquals("sdk/image/mdk/normal/select_username.png", account.getIcon());
        // On an account-type entry, a set email wins over the name for both the shown name and the
        // icon.
        account.setEmail("a@b.cn");
        assertEquals("a@b.cn", account.getShowName());
        assertEquals("sdk/image/mdk/normal/select_email.png", account.getIcon());
        account.setType(Account.TYPE_GUEST);
        assertEquals("游客账号", account.getShowName());
        assertEquals("sdk/image/mdk/normal/select_guest.png", account.getIcon());
        account.setType(Account.TYPE_TAPTAP);
        // A seven-character nickname is cut to its first six characters plus an ellipsis, as the
        // expected value shows.
        account.setNickName("一二三四五六七");
        assertEquals("一二三四五六...", account.getShowName());
        assertEquals("sdk/image/mdk/normal/select_taptap.png", account.getIcon());

        assertEquals("刚刚登录", noticeAgo(MINUTE));
        assertEquals("10分钟前登录", noticeAgo(10 * MINUTE));
        assertEquals("3小时前登录", noticeAgo(3 * 60 * MINUTE));
        assertEquals("2天前登录", noticeAgo(2 * 24 * 60 * MINUTE));
        // At ten days the notice gives the login's month and day, so the expectation formats the
        // same instant with the same pattern.
        long tenDaysAgo = System.currentTimeMillis() - 10 * 24 * 60 * MINUTE;
        assertEquals(new SimpleDateFormat("MM-dd").format(tenDaysAgo) + " 登录", noticeAgo(10 * 24 * 60 * MINUTE));
        // 400 days is past the date range and gives the half-year label.
        assertEquals("半年前登录", noticeAgo(400 * 24 * 60 * MINUTE));
    }

    /**
     * Offsets are taken from the current wall clock, so each case measures its gap back from
     * roughly now.
     */
    private static String noticeAgo(long ago) {
        Account account = new Account();
        account.setLoginTime(System.currentTimeMillis() - ago);
        return account.getLoginNotice();
    }
}
