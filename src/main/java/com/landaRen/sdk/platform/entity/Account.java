/*
 * Holds one saved login account both as a database row and as a Serializable object, and derives
 * display text and icons from it. Fields marked @Column map to columns of the table named in
 * @Table, and getColumn lists each of those column names with a value-type code; the two
 * @IgnoreField tickets stay in memory only. getIcon, getShowName and getLoginNotice build UI
 * strings from type, mobile, email, name, nickName and loginTime, while setNewAccount, addExt and
 * isNewAccount treat ext as a JSON object of extra flags. Every method except the constructor
 * first asks the static m__m whether its index is redirected and, if so, returns the dispatched
 * result instead of running its own body.
 */
package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.torvinor.support.base.annotations.AESFiled;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.IgnoreField;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "mihoyoSdkAccount")
public class Account implements Serializable {

    /**
     * Shared by all instances; each method has its own index from 0 to 48, and a static method
     * passes null as the receiver to invocationDispatch.
     */
    public static RuntimeDirector m__m;
    /**
     * Fixed so that serialized instances keep deserializing; changing it makes previously
     * serialized objects unreadable.
     */
    public static final long serialVersionUID = -2367285786215758432L;

    /**
     * Two sets of codes share this block: TYPE_PHONE, TYPE_ACCOUNT, TYPE_GUEST, TYPE_TAPTAP,
     * TYPE_MYS and TYPE_EMAIL are values of the type field, while TYPE_INT, TYPE_STRING, TYPE_LONG
     * and TYPE_BOOLEAN are the value codes getColumn returns. Equal numbers across the sets (1, 2
     * and 3 appear in both) mean different things, so compare each code only within its own set.
     */
    public static final int TYPE_ACCOUNT = 2;
    public static final int TYPE_BOOLEAN = 3;
    public static final int TYPE_EMAIL = 6;
    public static final int TYPE_GUEST = 3;
    public static final int TYPE_INT = 0;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_MYS = 5;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_STRING = 1;
    public static final int TYPE_TAPTAP = 4;

    /**
     * 数据库字段，用于查询获取
     */
    @Id
    @Unique
    @Column(column = "id")
    public int id;

    /**
     * Used as the row key when isNewAccount writes ext back through DBManager, and compared
     * against mobile in getType(true).
     */
    @AESFiled
    @Column(column = "login_account")
    public String loginAccount;

    /**
     * Holds one of the account TYPE_ codes; getIcon and getShowName branch on this field directly,
     * not on getType(true).
     */
    @Column(column = "type")
    public int type;

    /**
     * Defaults to an empty string, so getUid and getJsonUid return "" rather than null until a
     * value is set.
     */
    @Column(column = "uid")
    public String uid = "";

    @AESFiled
    @Column(column = "name")
    public String name;

    @AESFiled
    @Column(column = "email")
    public String email;

    @AESFiled
    @Column(column = "mobile")
    public String mobile;

    /**
     * Kept as a string; getNotNullEmailVerify reports "0" when it is null or empty.
     */
    @Column(column = "is_email_verify")
    public String emailVerify;

    @AESFiled
    @Column(column = "real_name")
    public String realName;

    @AESFiled
    @Column(column = "identity_card")
    public String identityCard;

    @AESFiled
    @Column(column = "token")
    public String token;

    /**
     * Epoch milliseconds, since getLoginNotice subtracts it from System.currentTimeMillis and
     * passes it to SimpleDateFormat.
     */
    @Column(column = "login_time")
    public long loginTime;

    /**
     * Text of a JSON object; defaults to "{}" so the ext helpers can parse it without a null check
     * on a fresh instance.
     */
    @Column(column = "ext")
    public String ext = "{}";

    @AESFiled
    @Column(column = "nick_name")
    public String nickName;

    @AESFiled
    @IgnoreField
    public String reactivateTicket;

    @AESFiled
    @IgnoreField
    public String deviceGrantTicket;

    @Column(column = "is_aes")
    public boolean isAes;

    public Account() {
    }


    public int getId() {
        if (m__m != null && m__m.isRedirect(0)) {
            return (int) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return this.id;
    }


    public void setId(int id) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{id});
            return;
        }
        this.id = id;
    }


    /**
     * Builds a two-key map from uid and token and serializes it, for example uid "123" and token
     * "t" give a JSON object holding those two keys.
     */
    public String getJsonUid() {
        if (m__m != null && m__m.isRedirect(2)) {
            return (String) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        HashMap<String, String> uidMap = new HashMap<>();
        uidMap.put("uid", this.uid);
        uidMap.put("token", this.token);
        return GsonUtils.toString(uidMap);
    }


    public String getUid() {
        if (m__m != null && m__m.isRedirect(3)) {
            return (String) m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
        }
        return this.uid;
    }


    public void setUid(String uid) {
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, new Object[]{uid});
            return;
        }
        this.uid = uid;
    }


    public String getName() {
        if (m__m != null && m__m.isRedirect(5)) {
            return (String) m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
        }
        return this.name;
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so callers always receive a non-null string; the
     * other getNotNull methods follow the same rule.
     */
    public String getNotNullName() {
        if (m__m != null && m__m.isRedirect(6)) {
            return (String) m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
        }
        return TextUtils.isEmpty(name) ? "" : name;
    }


    public void setName(String name) {
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, new Object[]{name});
            return;
        }
        this.name = name;
    }


    public String getEmail() {
        if (m__m != null && m__m.isRedirect(8)) {
            return (String) m__m.invocationDispatch(8, this, ArrayHelper.EMPTY);
        }
        return this.email;
    }


    public String getNotNullEmail() {
        if (m__m != null && m__m.isRedirect(9)) {
            return (String) m__m.invocationDispatch(9, this, ArrayHelper.EMPTY);
        }
        return TextUtils.isEmpty(email) ? "" : email;
    }


    public void setEmail(String email) {
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, new Object[]{email});
            return;
        }
        this.email = email;
    }


    public String getMobile() {
        if (m__m != null && m__m.isRedirect(11)) {
            return (String) m__m.invocationDispatch(11, this, ArrayHelper.EMPTY);
        }
        return this.mobile;
    }


    public String getNotNullMobile() {
        if (m__m != null && m__m.isRedirect(12)) {
            return (String) m__m.invocationDispatch(12, this, ArrayHelper.EMPTY);
        }
        return TextUtils.isEmpty(mobile) ? "" : mobile;
    }


    public void setMobile(String mobile) {
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, new Object[]{mobile});
            return;
        }
        this.mobile = mobile;
    }


    public String getEmailVerify() {
        if (m__m != null && m__m.isRedirect(14)) {
            return (String) m__m.invocationDispatch(14, this, ArrayHelper.EMPTY);
        }
        return this.emailVerify;
    }


    public String getNotNullEmailVerify() {
        if (m__m != null && m__m.isRedirect(15)) {
            return (String) m__m.invocationDispatch(15, this, ArrayHelper.EMPTY);
        }
        // Unlike the other getNotNull methods, the empty fallback here is "0", not "".
        return TextUtils.isEmpty(emailVerify) ? "0" : emailVerify;
    }


    public void setEmailVerify(String emailVerify) {
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, this, new Object[]{emailVerify});
            return;
        }
        this.emailVerify = emailVerify;
    }


    public String getRealName() {
        if (m__m != null && m__m.isRedirect(17)) {
            return (String) m__m.invocationDispatch(17, this, ArrayHelper.EMPTY);
        }
        return this.realName;
    }


    public String getNotNullRealName() {
        if (m__m != null && m__m.isRedirect(18)) {
            return (String) m__m.invocationDispatch(18, this, ArrayHelper.EMPTY);
        }
        return TextUtils.isEmpty(realName) ? "" : realName;
    }


    public void setRealName(String realName) {
        if (m__m != null && m__m.isRedirect(19)) {
            m__m.invocationDispatch(19, this, new Object[]{realName});
            return;
        }
        this.realName = realName;
    }


    public String getIdentityCard() {
        if (m__m != null && m__m.isRedirect(20)) {
            return (String) m__m.invocationDispatch(20, this, ArrayHelper.EMPTY);
        }
        return this.identityCard;
    }


    public String getNotNullIdentityCard() {
        if (m__m != null && m__m.isRedirect(21)) {
            return (String) m__m.invocationDispatch(21, this, ArrayHelper.EMPTY);
        }
        return TextUtils.isEmpty(identityCard) ? "" : identityCard;
    }


    public void setIdentityCard(String identityCard) {
        if (m__m != null && m__m.isRedirect(22)) {
            m__m.invocationDispatch(22, this, new Object[]{identityCard});
            return;
        }
        this.identityCard = identityCard;
    }


    public String getToken() {
        if (m__m != null && m__m.isRedirect(23)) {
            return (String) m__m.invocationDispatch(23, this, ArrayHelper.EMPTY);
        }
        return this.token;
    }


    public void setToken(String token) {
        if (m__m != null && m__m.isRedirect(24)) {
            m__m.invocationDispatch(24, this, new Object[]{token});
            return;
        }
        this.token = token;
    }


    public long getLoginTime() {
        if (m__m != null && m__m.isRedirect(25)) {
            return (long) m__m.invocationDispatch(25, this, ArrayHelper.EMPTY);
        }
        return this.loginTime;
    }


    public void setLoginTime(long loginTime) {
        if (m__m != null && m__m.isRedirect(26)) {
            m__m.invocationDispatch(26, this, new Object[]{loginTime});
            return;
        }
        this.loginTime = loginTime;
    }


    public String getLoginAccount() {
        if (m__m != null && m__m.isRedirect(27)) {
            return (String) m__m.invocationDispatch(27, this, ArrayHelper.EMPTY);
        }
        return this.loginAccount;
    }


    public void setLoginAccount(String loginAccount) {
        if (m__m != null && m__m.isRedirect(28)) {
            m__m.invocationDispatch(28, this, new Object[]{loginAccount});
            return;
        }
        this.loginAccount = loginAccount;
    }


    /**
     * Delegates with false, so it always returns the stored type without the phone-login check.
     */
    public int getType() {
        if (m__m != null && m__m.isRedirect(29)) {
            return (int) m__m.invocationDispatch(29, this, ArrayHelper.EMPTY);
        }
        return getType(false);
    }


    public boolean isAes() {
        if (m__m != null && m__m.isRedirect(30)) {
            return (boolean) m__m.invocationDispatch(30, this, ArrayHelper.EMPTY);
        }
        return isAes;
    }


    public void setAes(boolean aes) {
        if (m__m != null && m__m.isRedirect(31)) {
            m__m.invocationDispatch(31, this, new Object[]{aes});
            return;
        }
        isAes = aes;
    }

    public String getAccountNameNew() {
        if (m__m != null && m__m.isRedirect(42)) {
            return (String) m__m.invocationDispatch(42, this, ArrayHelper.EMPTY);
        }
        return "";
    }


    /**
     * With isLoginAccount true and a loginAccount that Tools.isPhone accepts, reports TYPE_PHONE
     * when mobile matches it on the first three characters and on characters 7 to 10. For example
     * loginAccount "13812345678" gives prefix "138" and suffix "5678", so a mobile starting with
     * "138" and ending with "5678" matches, even if the middle digits differ.
     */
    public int getType(boolean isLoginAccount) {
        if (m__m != null && m__m.isRedirect(32)) {
            return (int) m__m.invocationDispatch(32, this, new Object[]{isLoginAccount});
        }
        if (isLoginAccount && Tools.isPhone(loginAccount)) {
            //手机登陆不变
            if (!TextUtils.isEmpty(mobile)) {
                //防止用手机号登录时，接口返回的手机号不同，需要加以区分
                if (mobile.startsWith(loginAccount.substring(0, 3)) &&
                        mobile.endsWith(loginAccount.substring(7, 11))) {
                    return TYPE_PHONE;
                }
            }
        }
        // Reached when the flag is false, the login is not a phone number, mobile is empty, or the
        // prefix and suffix do not match.
        return this.type;
    }

    public String getNickName() {
        if (m__m != null && m__m.isRedirect(33)) {
            return (String) m__m.invocationDispatch(33, this, ArrayHelper.EMPTY);
        }
        return nickName;
    }


    public void setNickName(String nickName) {
        if (m__m != null && m__m.isRedirect(34)) {
            m__m.invocationDispatch(34, this, new Object[]{nickName});
            return;
        }
        this.nickName = nickName;
    }


    public void setType(int type) {
        if (m__m != null && m__m.isRedirect(35)) {
            m__m.invocationDispatch(35, this, new Object[]{type});
            return;
        }
        this.type = type;
    }


    public String getExt() {
        if (m__m != null && m__m.isRedirect(36)) {
            return (String) m__m.invocationDispatch(36, this, ArrayHelper.EMPTY);
        }
        return this.ext;
    }


    public void setExt(String ext) {
        if (m__m != null && m__m.isRedirect(37)) {
            m__m.invocationDispatch(37, this, new Object[]{ext});
            return;
        }
        this.ext = ext;
    }


    /**
     * Sets NEW_ACCOUNT_KEY to true inside ext, keeping the other keys when ext parses as JSON.
     */
    public void setNewAccount() {
        if (m__m != null && m__m.isRedirect(38)) {
            m__m.invocationDispatch(38, this, ArrayHelper.EMPTY);
            return;
        }

        try {
            JSONObject extJson;
            // An empty or null ext starts a new object instead of going to the JSONException path.
            if (TextUtils.isEmpty(this.ext)) {
                extJson = new JSONObject();
            } else {
                extJson = new JSONObject(this.ext);
            }
            extJson.put(NEW_ACCOUNT_KEY, true);
            this.ext = extJson.toString();
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
            // When ext is not valid JSON, it is replaced by an object holding only the new-account
            // flag, so the earlier ext content is lost.
            JSONObject json = new JSONObject();
            try {
                json.put(NEW_ACCOUNT_KEY, true);
            } catch (JSONException ee) {
                LogUtils.d(ee.getMessage());
            }
            this.ext = json.toString();
        }

    }


    /**
     * Merges the keys of addExt into ext, with addExt winning on duplicates; for example ext
     * {"a":1} plus addExt {"a":2,"b":3} gives {"a":2,"b":3}. An empty addExt leaves ext untouched.
     */
    public void addExt(String addExt) {
        if (m__m != null && m__m.isRedirect(39)) {
            m__m.invocationDispatch(39, this, new Object[]{addExt});
            return;
        }
        if (TextUtils.isEmpty(addExt)) {
            return;
        }
        // With no current ext, addExt is stored as given without being parsed, so text that is not
        // JSON is kept as it is.
        if (TextUtils.isEmpty(this.ext)) {
            this.ext = addExt;
            return;
        }
        // Both strings are parsed before any key is copied, so a parse failure on either side
        // leaves ext unchanged.
        try {
            JSONObject addJsonObject = new JSONObject(addExt);
            JSONObject extJson = new JSONObject(this.ext);
            Iterator<String> itKey = addJsonObject.keys();
            while (itKey.hasNext()) {
                String key = itKey.next();
                Object value = addJsonObject.get(key);
                extJson.putOpt(key, value);
            }
            this.ext = extJson.toString();
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
    }


    /**
     * Reads NEW_ACCOUNT_KEY from ext; with isRead true it also removes the key and writes the
     * reduced JSON to the database row found by loginAccount.
     */
    public boolean isNewAccount(boolean isRead) {
        if (m__m != null && m__m.isRedirect(40)) {
            return (boolean) m__m.invocationDispatch(40, this, new Object[]{isRead});
        }
        boolean isNewAccount = false;
        // An empty ext means the flag was never set, so false is returned without parsing.
        if (TextUtils.isEmpty(this.ext)) {
            return isNewAccount;
        }
        try {
            JSONObject json = new JSONObject(this.ext);
            // optBoolean gives false when the key is missing or cannot be read as a boolean.
            isNewAccount = json.optBoolean(NEW_ACCOUNT_KEY);
            if (isRead) {
                json.remove(NEW_ACCOUNT_KEY);
                // Only the stored row is updated here; this.ext still holds the flag, so another
                // call on the same object reads true again.
                DBManager.getInstance().updateExtByUsername(this.loginAccount, json.toString());
            }
        } catch (JSONException e) {
            LogUtils.d(e.getMessage());
        }
        return isNewAccount;
    }


    /**
     * Prefers email over mobile and returns "" when both are empty; getIcon and getShowName check
     * mobile first instead.
     */
    public String getAccountName() {
        if (m__m != null && m__m.isRedirect(41)) {
            return (String) m__m.invocationDispatch(41, this, ArrayHelper.EMPTY);
        }
        String account = "";
        if (!TextUtils.isEmpty(this.email)) {
            account = email;
        } else if (!TextUtils.isEmpty(this.mobile)) {
            account = mobile;
        }
        return account;
    }


    /**
     * Maps the account type to an icon path; for TYPE_ACCOUNT it picks the icon for the first
     * non-empty of mobile, email and name.
     */
    public String getIcon() {
        if (m__m != null && m__m.isRedirect(43)) {
            return (String) m__m.invocationDispatch(43, this, ArrayHelper.EMPTY);
        }
        if (this.type == TYPE_TAPTAP) {
            return Icon.getIconPath(Icon.TAP_TAP);
        } else if (this.type == TYPE_MYS) {
            return Icon.getIconPath(Icon.MYS);
        } else if (this.type == TYPE_PHONE) {
            return Icon.getIconPath(Icon.SELECT_PHONE);
        } else if (this.type == TYPE_GUEST) {
            return Icon.getIconPath(Icon.GUEST);
        } else if (this.type == TYPE_ACCOUNT) {
            if (!TextUtils.isEmpty(this.mobile)) {
                return Icon.getIconPath(Icon.SELECT_PHONE);
            } else if (!TextUtils.isEmpty(this.email)) {
                return Icon.getIconPath(Icon.SELECT_EMAIL);
            } else if (!TextUtils.isEmpty(this.name)) {
                return Icon.getIconPath(Icon.SELECT_USERNAME);
            }
        }
        // Fallback for TYPE_EMAIL, for any other unlisted type and for a TYPE_ACCOUNT with no
        // mobile, email or name.
        return Icon.getIconPath(Icon.SELECT_USERNAME);

    }


    /**
     * Picks the display name by type: a shortened nickName for TYPE_TAPTAP and TYPE_MYS, mobile
     * for TYPE_PHONE, a localized label for guests, and the first non-empty of mobile, email and
     * name for TYPE_ACCOUNT.
     */
    public String getShowName() {
        if (m__m != null && m__m.isRedirect(44)) {
            return (String) m__m.invocationDispatch(44, this, ArrayHelper.EMPTY);
        }
        if (this.type == TYPE_TAPTAP) {
            return getThirdPartyNickName(nickName);
        } else if (this.type == TYPE_MYS) {
            return getThirdPartyNickName(nickName);
        } else if (this.type == TYPE_PHONE) {
            // Returns mobile as stored, so this branch can return null or "" when mobile is unset.
            return mobile;
        } else if (this.type == TYPE_GUEST) {
            return MDKTools.getString("guest_account");
        } else if (this.type == TYPE_ACCOUNT) {
            if (!TextUtils.isEmpty(this.mobile)) {
                return mobile;
            } else if (!TextUtils.isEmpty(this.email)) {
                return email;
            } else if (!TextUtils.isEmpty(this.name)) {
                return name;
            }
        }
        // Reached for other types or a TYPE_ACCOUNT with nothing to show; loginAccount is the last
        // fallback and is never returned as null.
        return TextUtils.isEmpty(this.loginAccount) ? "" : loginAccount;
    }

    /**
     * Caps the name at six characters plus "...", so "abcdefgh" becomes "abcdef..." while "abcdef"
     * is returned unchanged; the length is counted in Java chars.
     */
    private String getThirdPartyNickName(String nickName) {
        if (m__m != null && m__m.isRedirect(48)) {
            return (String) m__m.invocationDispatch(48, this, new Object[]{nickName});
        }
        if (TextUtils.isEmpty(nickName)) {
            return "";
        }
        if (nickName.length() <= 6) {
            return nickName;
        } else {
            return nickName.substring(0, 6) + "...";
        }
    }

    /**
     * Turns the time since loginTime into a localized notice, moving through minutes, hours, days,
     * then a month-based date comparison as the gap grows.
     */
    public String getLoginNotice() {
        if (m__m != null && m__m.isRedirect(45)) {
            return (String) m__m.invocationDispatch(45, this, ArrayHelper.EMPTY);
        }
        String lastLogin = "";

        // 上次登录信息显示
        long lastLoginTime = System.currentTimeMillis() - this.loginTime;
        // A zero or negative gap, when loginTime lies in the future, is shown as just now.
        if (lastLoginTime <= 0) {
            lastLogin = MDKTools.getString("last_login_just_now");
        } else if (lastLoginTime < 1 * 60 * 60 * 1000) {
            // Whole minutes, truncated; a gap of 4 minutes 59 seconds is 4 and still counts as
            // just now, while 30 minutes shows 30.
            int minute = (int) (lastLoginTime / (60 * 1000));
            if (minute < 5) {
                lastLogin = MDKTools.getString("last_login_just_now");
            } else {
                lastLogin = String.format(MDKTools.getString("last_login_minute_number"), minute + "");
            }
        } else if (lastLoginTime < 1 * 24 * 60 * 60 * 1000) {
            // Whole hours under one day, so 23 hours 59 minutes shows 23.
            long hour = lastLoginTime / (60 * 60 * 1000);
            lastLogin = String.format(MDKTools.getString("last_login_hour_number"), hour + "");
        } else if (lastLoginTime < 7 * 24 * 60 * 60 * 1000) {
            // Whole days from 1 to 6, as the branch ends below seven days.
            long day = lastLoginTime / (24 * 60 * 60 * 1000);
            lastLogin = String.format(MDKTools.getString("last_login_day_number"), day + "");
        } else {
            // The yyyy-MM round trip keeps only year and month, so the checks below compare
            // calendar months and ignore the day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
            Calendar beforeCal = Calendar.getInstance();
            Calendar nowCal = Calendar.getInstance();
            try {
                beforeCal.setTime(dateFormat.parse(dateFormat.format(loginTime)));
                nowCal.setTime(dateFormat.parse(dateFormat.format(System.currentTimeMillis())));
                // A year difference above one always gives the month notice.
                if (nowCal.get(Calendar.YEAR) - beforeCal.get(Calendar.YEAR) > 1) {
                    lastLogin = String.format(MDKTools.getString("last_login_month_number"));
                    return lastLogin;
                } else if (nowCal.get(Calendar.YEAR) - beforeCal.get(Calendar.YEAR) == 1) {
                    // Across one year boundary the month gap adds 12 to the current zero-based
                    // month: login in March (2) and now January (0) gives 12 - 2 = 10, which
                    // reaches 6 and shows the month notice, while November (10) to February (1)
                    // gives 3 and falls through.
                    if ((nowCal.get(Calendar.MONTH) + 12) - beforeCal.get(Calendar.MONTH) >= 6) {
                        lastLogin = String.format(MDKTools.getString("last_login_month_number"));
                        return lastLogin;
                    }
                } else if (nowCal.get(Calendar.MONTH) - beforeCal.get(Calendar.MONTH) >= 6) {
                    lastLogin = String.format(MDKTools.getString("last_login_month_number"));
                    return lastLogin;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Used when the gap is at least seven days but under six calendar months, and after a
            // ParseException; shows the login day as month and day.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            lastLogin = String.format(MDKTools.getString("last_login_time"), format.format(loginTime));
        }

        return lastLogin;
    }

    @Override
    public String toString() {
        if (m__m != null && m__m.isRedirect(46)) {
            return (String) m__m.invocationDispatch(46, this, ArrayHelper.EMPTY);
        }
        // Lists the identifying and contact fields; ext, nickName, isAes and the two tickets are
        // left out.
        return "Account{" +
                "id=" + id +
                ", loginAccount='" + loginAccount + '\'' +
                ", type=" + type +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", emailVerify='" + emailVerify + '\'' +
                ", realName='" + realName + '\'' +
                ", identityCard='" + identityCard + '\'' +
                ", token='" + token + '\'' +
                ", loginTime=" + loginTime +
                '}';
    }

    /**
     * Key in the ext JSON written by setNewAccount and read, then optionally cleared, by
     * isNewAccount.
     */
    public static final String NEW_ACCOUNT_KEY = "is_new_account";

    public static Map<String, Integer> getColumn() {
        if (m__m != null && m__m.isRedirect(47)) {
            return (Map) m__m.invocationDispatch(47, null, ArrayHelper.EMPTY);
        }
        HashMap<String, Integer> result = new HashMap<>();
        result.put("id", TYPE_INT);
        result.put("login_account", TYPE_STRING);
        result.put("type", TYPE_INT);
        result.put("uid", TYPE_STRING);
        result.put("name", TYPE_STRING);
        result.put("email", TYPE_STRING);
        result.put("mobile", TYPE_STRING);
        result.put("is_email_verify", TYPE_STRING);
        result.put("real_name", TYPE_STRING);
        result.put("identity_card", TYPE_STRING);
        result.put("token", TYPE_STRING);
        result.put("login_time", TYPE_LONG);
        result.put("ext", TYPE_STRING);
        result.put("nick_name", TYPE_STRING);
        result.put("is_aes", TYPE_BOOLEAN);
        return result;
    }
}
