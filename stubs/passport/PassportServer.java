// Stand-in for the account (passport) server of the user center: a local HTTP server that keeps its
// accounts in memory and answers the calls of the SDK's managers with real checks (passwords, sessions,
// the verify codes it issued). Answers are {"code": "0" or an error code, "msg": ..., "data": ...}.
package passport;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import thirdparty.ThirdPartySignIn;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PassportServer implements Closeable {
    public static final String OK = "0";
    public static final String BAD_REQUEST = "1000";
    public static final String WRONG_PASSWORD = "1001";
    public static final String VERIFY_DISABLED = "1002";
    public static final String WRONG_CODE = "1003";
    public static final String NOT_SIGNED_IN = "1004";
    public static final String CODE_SENT_BEFORE = "1005";
    public static final String NO_SAFE_PASS = "1006";
    public static final String ACCOUNT_EXISTS = "1007";
    public static final String WRONG_TOKEN = "1008";
    public static final String NO_ACCOUNT = "1009";
    public static final String ACCOUNT_DELETED = "1010";
    /** Wrong security passwords after which its verification is disabled. */
    public static final int MAX_VERIFY_FAILURES = 5;
    /** A verify code can be asked for again after this time. */
    public static final long CODE_RESEND_MILLIS = 60_000L;

    private static class Account {
        String userid, sessionid, email, mobile, password, safePass;
        int verifyFailures;
        boolean deleted;
        /** Third-party platform to the player's open id there. */
        final Map<String, String> thirdIds = new HashMap<>();
    }

    private final HttpServer server;
    private final Map<String, Account> bySession = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    public PassportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Creates an account (safePass may be null) and returns the session of its sign-in. */
    public synchronized String addAccount(String email, String mobile, String password, String safePass) {
        Account a = new Account();
        a.userid = String.valueOf(100000 + bySession.size());
        a.sessionid = UUID.randomUUID().toString();
        a.email = email;
        a.mobile = mobile;
        a.password = password;
        a.safePass = safePass;
        bySession.put(a.sessionid, a);
        return a.sessionid;
    }

    /** The last verify code sent to an e-mail or mobile, as its owner would read it. */
    public synchronized String issuedCode(String account) {
        return codes.get(account);
    }

    public synchronized void deleteAccount(String session) {
        bySession.get(session).deleted = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        Object data;
        synchronized (this) {
            data = answer(exchange.getRequestURI().getPath().substring(1), p, answer);
        }
        answer.putIfAbsent("code", OK);
        answer.put("data", data);
        byte[] out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object fail(Map<String, Object> answer, String code, String msg) {
        answer.put("code", code);
        answer.put("msg", msg);
        return null;
    }

    private Account byAccount(String account) {
        for (Account a : bySession.values()) {
            if (account != null && (account.equals(a.email) || account.equals(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    private Account byThirdParty(String platform, String openId) {
        for (Account a : bySession.values()) {
            if (openId.equals(a.thirdIds.get(platform))) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> json(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userid", a.userid);
        m.put("sessionid", a.sessionid);
        m.put("email", a.email);
        m.put("name", a.email);
        m.put("mobile", a.mobile);
        m.put("passportid", a.userid);
        m.put("passportcreated", true);
        return m;
    }

    /** True when {@code code} is the one issued to {@code account}; a used code is spent. */
    private boolean takeCode(String account, String code) {
        if (code == null || !code.equals(codes.get(account))) {
            return false;
        }
        codes.remove(account);
        codeTimes.remove(account);
        return true;
    }

    private Object issueCode(String account, Map<String, Object> answer) {
        Long at = codeTimes.get(account);
        if (at != null && System.currentTimeMillis() - at < CODE_RESEND_MILLIS) {
            return fail(answer, CODE_SENT_BEFORE, "A code was sent a moment ago");
        }
        codes.put(account, String.format("%06d", random.nextInt(1_000_000)));
        codeTimes.put(account, System.currentTimeMillis());
        return null;
    }

    private Object answer(String path, Map<String, String> p, Map<String, Object> answer) {
        switch (path) {
            case "account/check": {
                Account a = byAccount(p.get("account"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("passportcreated", a != null);
                m.put("validflag", a != null && !a.deleted);
                return m;
            }
            case "mobile/vc":
                return issueCode(p.get("account"), answer);
            case "mobile/register": {
                if (byAccount(p.get("account")) != null) {
                    return fail(answer, ACCOUNT_EXISTS, "The mobile has an account");
                }
                if (!takeCode(p.get("account"), p.get("vc"))) {
                    return fail(answer, WRONG_CODE, "Wrong verification code");
                }
                return json(bySession.get(addAccount(null, p.get("account"), p.get("password"), null)));
            }
            case "thirdparty/login":
            case "thirdparty/register": {
                String platform = p.get("platform");
                String openId = ThirdPartySignIn.openIdOf(platform, p.get("token"));
                if (openId == null) {
                    return fail(answer, WRONG_TOKEN, "The platform refused the sign-in");
                }
                Account bound = byThirdParty(platform, openId);
                if (path.equals("thirdparty/login")) {
                    return bound == null ? fail(answer, NO_ACCOUNT, "No account for this sign-in")
                            : bound.deleted ? fail(answer, ACCOUNT_DELETED, "The account was deleted") : json(bound);
                }
                if (bound != null) {
                    return fail(answer, ACCOUNT_EXISTS, "The sign-in has an account");
                }
                Account created = bySession.get(addAccount(null, null, null, null));
                created.thirdIds.put(platform, openId);
                return json(created);
            }
            default:
                break;
        }
        Account a = bySession.get(p.get("sessionid"));
        if (a == null) {
            return fail(answer, NOT_SIGNED_IN, "Please sign in");
        }
        if (a.deleted) {
            return fail(answer, ACCOUNT_DELETED, "The account was deleted");
        }
        String safePass = p.get("safepass");
        String account = p.get("account");
        switch (path) {
            case "user/info":
                return json(a);
            case "email/verify":
                return issueCode(p.get("email"), answer);
            case "safepass/set":
                if (a.safePass != null) {
                    return fail(answer, BAD_REQUEST, "The security password is set already");
                }
                a.safePass = safePass;
                return null;
            case "safepass/close":
            case "safepass/verify":
            case "safepass/modify": {
                String given = path.equals("safepass/modify") ? p.get("oldsafepass") : safePass;
                if (a.safePass == null) {
                    return fail(answer, NO_SAFE_PASS, "No security password is set");
                }
                if (a.verifyFailures >= MAX_VERIFY_FAILURES) {
                    return fail(answer, VERIFY_DISABLED, "Too many wrong security passwords");
                }
                if (!a.safePass.equals(given)) {
                    a.verifyFailures++;
                    return a.verifyFailures >= MAX_VERIFY_FAILURES
                            ? fail(answer, VERIFY_DISABLED, "Too many wrong security passwords")
                            : fail(answer, WRONG_PASSWORD, "Wrong security password");
                }
                a.verifyFailures = 0;
                if (path.equals("safepass/close")) {
                    a.safePass = null;
                } else if (path.equals("safepass/modify")) {
                    a.safePass = safePass;
                }
                return null;
            }
            case "thirdparty/bind": {
                String platform = p.get("platform");
                String openId = ThirdPartySignIn.openIdOf(platform, p.get("token"));
                if (openId == null) {
                    return fail(answer, WRONG_TOKEN, "The platform refused the sign-in");
                }
                Account bound = byThirdParty(platform, openId);
                if (bound != null && bound != a) {
                    return fail(answer, ACCOUNT_EXISTS, "The sign-in has another account");
                }
                a.thirdIds.put(platform, openId);
                return json(a);
            }
            case "safepass/vc":
                if (account == null || !(account.equals(a.email) || account.equals(a.mobile))) {
                    return fail(answer, BAD_REQUEST, "Not the account's e-mail or mobile");
                }
                return issueCode(account, answer);
            case "safepass/closebyvc":
            case "safepass/reset":
                if (!takeCode(account, p.get("vc")) || !(account.equals(a.email) || account.equals(a.mobile))) {
                    return fail(answer, WRONG_CODE, "Wrong verification code");
                }
                a.safePass = path.equals("safepass/reset") ? safePass : null;
                a.verifyFailures = 0;
                return null;
            default:
                return fail(answer, BAD_REQUEST, "Unknown call " + path);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
