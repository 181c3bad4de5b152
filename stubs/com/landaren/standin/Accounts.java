// Stand-in for the account server's store: the accounts it knows, their sessions (tokens), the
// codes it sent (kept here, so a test can read the code a player would have received), the guests
// of each device, the TapTap users it knows and the tickets the community app gave out. One store
// per started server stand-in (Accounts.of(server)); every area's routes share it.
package com.landaren.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Accounts {
    /** One account and the state the server keeps of it. */
    public static class Account {
        public final String uid;
        /** The login name, when the account has one. */
        public volatile String name;
        public volatile String email;
        /** Full numbers; answers carry them masked. */
        public volatile String mobile;
        public volatile String safeMobile;
        /** Set when the account was made with a password (answers never carry it). */
        public volatile boolean hasPassword;
        public volatile String realName;
        public volatile String identityCard;
        public volatile boolean emailVerified;
        /** The account is frozen: a login must reactivate it first. */
        public volatile boolean reactivateRequired;
        /** This device is not trusted yet: a login must pass the device check first. */
        public volatile boolean deviceGrantRequired;
        /** The account must have a safe phone: a login asks for one while it has none. */
        public volatile boolean safeMobileRequired;
        /** The account must carry a real name: a login asks for one while it has none. */
        public volatile boolean realNameRequired;
        /** The real name on the account failed its check: a login asks to correct it. */
        public volatile boolean realNameInvalid;
        /** "NONE", or the real-person check a login asks for. */
        public volatile String realPersonOperation = "NONE";
        /** Whether the face a real-person check captures matches the account's real name. */
        public volatile boolean faceMatches = true;
        /** The tickets of the last login that asked for these steps. */
        public volatile String reactivateTicket;
        public volatile String deviceGrantTicket;

        Account(String uid) {
            this.uid = uid;
        }
    }

    /** A TapTap user: its session, profile name and the account it is registered with (or none). */
    public static class TapTapUser {
        public final String kid;
        public final String macKey;
        public final String nickName;
        public volatile String uid;

        TapTapUser(String kid, String macKey, String nickName, String uid) {
            this.kid = kid;
            this.macKey = macKey;
            this.nickName = nickName;
            this.uid = uid;
        }
    }

    /**
     * An action ticket: the one-use leave for one action (action type) of a logged-in account. A
     * code sent under it is kept under its action type as the purpose and the phone or e-mail it
     * went to as the target; a right code (or the other way) makes the ticket verified.
     */
    public static class ActionTicket {
        public final String ticket;
        public final String uid;
        public final String actionType;
        public volatile boolean verified;

        ActionTicket(String ticket, String uid, String actionType) {
            this.ticket = ticket;
            this.uid = uid;
            this.actionType = actionType;
        }
    }

    private static final Map<ServerStandIn, Accounts> stores = new WeakHashMap<>();

    private final AtomicLong uids = new AtomicLong(100000001);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> codes = new ConcurrentHashMap<>();
    private final Map<String, String> guests = new ConcurrentHashMap<>();
    private final Map<String, TapTapUser> tapTapUsers = new ConcurrentHashMap<>();
    private final Map<String, String> authTickets = new ConcurrentHashMap<>();
    private final Map<String, ActionTicket> actionTickets = new ConcurrentHashMap<>();

    /** The store of a started server stand-in. */
    public static Accounts of(ServerStandIn server) {
        synchronized (stores) {
            return stores.computeIfAbsent(server, s -> new Accounts());
        }
    }

    /** A new account with its own uid. */
    public Account create() {
        Account account = new Account(String.valueOf(uids.getAndIncrement()));
        accounts.put(account.uid, account);
        return account;
    }

    public Account byUid(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    /** The account this name, e-mail or phone number logs in to. */
    public Account byLoginName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (name.equals(account.name) || name.equals(account.email) || name.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    public Account byMobile(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile != null && mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    public Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** A new session token of the account. */
    public String newSession(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.uid);
        return token;
    }

    /** Whether the token is a live session of this uid. */
    public boolean isSession(String uid, String token) {
        return uid != null && token != null && uid.equals(sessions.get(token));
    }

    /** Deletes the account and ends its sessions. */
    public void remove(String uid) {
        accounts.remove(uid);
        endSessions(uid);
    }

    /** Ends every session of the account. */
    public void endSessions(String uid) {
        sessions.values().removeIf(uid::equals);
    }

    /** A new six-digit code sent for this purpose to this phone or e-mail, and kept. */
    public synchronized String newCode(String purpose, String target) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.computeIfAbsent(purpose + "|" + target, k -> new ArrayList<>()).add(code);
        return code;
    }

    /** The last code sent for this purpose to this phone or e-mail, or null. */
    public synchronized String lastCode(String purpose, String target) {
        List<String> list = codes.get(purpose + "|" + target);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Whether the code is the last one sent for this purpose and target; a right code is used up. */
    public synchronized boolean useCode(String purpose, String target, String code) {
        List<String> list = codes.get(purpose + "|" + target);
        if (code == null || list == null || list.isEmpty() || !code.equals(list.get(list.size() - 1))) {
            return false;
        }
        list.clear();
        return true;
    }

    /** The guest account of a device, made on its first guest login; newly tells which. */
    public Account guestOf(String device, boolean[] newly) {
        String uid = guests.get(device);
        newly[0] = uid == null;
        if (uid == null) {
            uid = create().uid;
            guests.put(device, uid);
        }
        return accounts.get(uid);
    }

    /** Whether uid is some device's guest; a guest signs in with no token. */
    public boolean isGuest(String uid) {
        return uid != null && guests.containsValue(uid);
    }

    /** The device's guest is bound to an account: the device's next guest login makes a new guest. */
    public boolean bindGuest(String device, String guestUid) {
        return device != null && guestUid != null && guests.remove(device, guestUid);
    }

    /** A TapTap user the server knows; uid null means it has no account here yet. */
    public TapTapUser addTapTapUser(String kid, String macKey, String nickName, String uid) {
        TapTapUser user = new TapTapUser(kid, macKey, nickName, uid);
        tapTapUsers.put(kid, user);
        return user;
    }

    public TapTapUser tapTapUser(String kid) {
        return kid == null ? null : tapTapUsers.get(kid);
    }

    /** A ticket the community app gives out for its signed-in account (uid); usable once. */
    public String newAuthTicket(String uid) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        authTickets.put(ticket, uid);
        return ticket;
    }

    /** The uid of a ticket not used yet, or null; the ticket is used up. */
    public String useAuthTicket(String ticket) {
        return ticket == null ? null : authTickets.remove(ticket);
    }

    /** A new action ticket of the account for the action. */
    public ActionTicket newActionTicket(String uid, String actionType) {
        ActionTicket ticket = new ActionTicket(newTicket(), uid, actionType);
        actionTickets.put(ticket.ticket, ticket);
        return ticket;
    }

    /** The action ticket while it is not used up, or null. */
    public ActionTicket actionTicket(String ticket) {
        return ticket == null ? null : actionTickets.get(ticket);
    }

    public void useActionTicket(String ticket) {
        actionTickets.remove(ticket);
    }

    /** The account whose last login asked for the device check with this ticket, or null. */
    public Account byDeviceGrantTicket(String ticket) {
        for (Account account : accounts.values()) {
            if (ticket != null && ticket.equals(account.deviceGrantTicket)) {
                return account;
            }
        }
        return null;
    }

    /** A fresh one-time ticket for a further login step. */
    public String newTicket() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** "13812345678" as answers carry it: "138****5678". */
    public static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /** An identity card number as answers carry it: first and last character only. */
    public static String maskIdentityCard(String id) {
        if (id == null || id.length() < 2) {
            return id;
        }
        return id.charAt(0) + "*".repeat(id.length() - 2) + id.charAt(id.length() - 1);
    }
}
