// Stand-in for the OIDC sign-in service (Keycloak at the IAM host): discovery, login/registration form, code, tokens, logout.
package signin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import hosts.Http;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SignIn {
    /** A sign-in account; sub is also the user's id on the gateway. */
    public record User(String sub, String email, String password, String firstName, String lastName) {
        public String name() { return (firstName + " " + lastName).trim(); }
    }

    private record Code(User user, String realm, String clientId, String redirectUri, String challenge,
                        String method, String nonce, String sid, long expires) {}

    private record Session(String id, User user, String realm, String clientId, String nonce, String refreshToken) {}

    private record Access(Session session, long expires) {}

    private static final String CLIENT = "mobile";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * The key pair and its kid are made anew each time this class loads, so tokens from an earlier
     * run no longer verify. Keycloak keeps a realm's signing keys across restarts.
     */
    private static final KeyPair KEYS = rsa();
    private static final String KID = UUID.randomUUID().toString();

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Set<String> realms = new HashSet<>(Set.of("production", "development"));
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, Access> tokens = new HashMap<>();
    private static int accessSeconds = 300;
    private static String base = "";

    private SignIn() {}

    public static synchronized void setBase(String url) { base = url; }

    public static synchronized void addRealm(String realm) { realms.add(realm); }

    public static synchronized void setAccessSeconds(int seconds) { accessSeconds = seconds; }

    public static synchronized User register(String email, String password, String firstName, String lastName) {
        String key = email.trim().toLowerCase();
        if (users.containsKey(key)) throw new IllegalStateException("User exists: " + email);
        User u = new User(UUID.randomUUID().toString(), key, password, firstName, lastName);
        users.put(key, u);
        return u;
    }

    public static synchronized User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase());
    }

    /** The user an unexpired access token belongs to, or null for a missing, unknown, ended or expired token. */
    public static synchronized User owner(String accessToken) {
        Access a = accessToken == null ? null : tokens.get(accessToken);
        if (a == null || a.expires < now()) return null;
        return a.session.user;
    }

    /** Ends one access token (the gateway's logout). */
    public static synchronized void revoke(String accessToken) { tokens.remove(accessToken); }

    /** Ends every session of a user, so their tokens and refresh tokens are refused. */
    public static synchronized void endSessions(String email) {
        sessions.values().removeIf(s -> s.user.email.equalsIgnoreCase(email));
        tokens.values().removeIf(a -> a.session.user.email.equalsIgnoreCase(email));
    }

    /** How many sessions (live refresh tokens) a user has. */
    public static synchronized long sessions(String email) {
        return sessions.values().stream().filter(s -> s.user.email.equalsIgnoreCase(email)).count();
    }

    public static void handle(HttpExchange x) throws IOException {
        synchronized (SignIn.class) {
            String path = x.getRequestURI().getPath();
            String rest = path.substring("/auth/realms/".length());
            int slash = rest.indexOf('/');
            String realm = slash < 0 ? rest : rest.substring(0, slash);
            String op = slash < 0 ? "" : rest.substring(slash + 1);
            if (!realms.contains(realm)) {
                Http.json(x, 404, error("Realm does not exist", null));
                return;
            }
            String issuer = base + "/auth/realms/" + realm;
            String post = x.getRequestMethod().equals("POST") ? Http.body(x) : null;
            switch (op) {
                case ".well-known/openid-configuration" -> Http.json(x, 200, discovery(issuer));
                case "protocol/openid-connect/certs" -> Http.json(x, 200, jwks());
                case "protocol/openid-connect/auth" -> authorize(x, realm, post, false);
                case "protocol/openid-connect/registrations" -> authorize(x, realm, post, true);
                case "protocol/openid-connect/token" -> token(x, realm, issuer, post == null ? Map.of() : Http.form(post));
                case "protocol/openid-connect/logout" -> logout(x, post == null ? Map.of() : Http.form(post));
                // Other endpoints, such as protocol/openid-connect/userinfo, which Keycloak
                // serves, answer 404 in this stub.
                default -> Http.json(x, 404, error("Not found", null));
            }
        }
    }

    /**
     * Only these fields are published here. Keycloak's discovery document lists many more, among
     * them userinfo_endpoint, grant_types_supported and scopes_supported.
     */
    private static JsonObject discovery(String issuer) {
        String p = issuer + "/protocol/openid-connect/";
        JsonObject d = new JsonObject();
        d.addProperty("issuer", issuer);
        d.addProperty("authorization_endpoint", p + "auth");
        d.addProperty("token_endpoint", p + "token");
        d.addProperty("end_session_endpoint", p + "logout");
        d.addProperty("jwks_uri", p + "certs");
        d.add("response_types_supported", array("code"));
        d.add("subject_types_supported", array("public"));
        d.add("id_token_signing_alg_values_supported", array("RS256"));
        return d;
    }

    private static JsonObject jwks() {
        RSAPublicKey k = (RSAPublicKey) KEYS.getPublic();
        JsonObject key = new JsonObject();
        key.addProperty("kid", KID);
        key.addProperty("kty", "RSA");
        key.addProperty("alg", "RS256");
        key.addProperty("use", "sig");
        key.addProperty("n", b64(unsigned(k.getModulus())));
        key.addProperty("e", b64(unsigned(k.getPublicExponent())));
        JsonObject o = new JsonObject();
        JsonArray keys = new JsonArray();
        keys.add(key);
        o.add("keys", keys);
        return o;
    }

    /** GET shows the form; the form's POST (sent back to the same URL) signs in or registers, then redirects with a code. */
    private static void authorize(HttpExchange x, String realm, String post, boolean register) throws IOException {
        Map<String, String> q = Http.query(x);
        String clientId = q.get("client_id"), redirect = q.get("redirect_uri");
        if (!CLIENT.equals(clientId) || redirect == null || !redirect.startsWith("welvonor://") || !"code".equals(q.get("response_type"))) {
            Http.send(x, 400, "text/plain", "Invalid client_id, redirect_uri or response_type");
            return;
        }
        // Every GET shows the form, because this stub keeps no browser sign-in cookie. Keycloak
        // skips the form and redirects straight away while the browser's single sign-on session is
        // live.
        if (post == null) {
            Http.send(x, 200, "text/html; charset=utf-8", page(realm, register, null));
            return;
        }
        Map<String, String> f = Http.form(post);
        User u;
        if (register) {
            String email = f.getOrDefault("email", "").trim(), pw = f.getOrDefault("password", "");
            String first = f.getOrDefault("firstName", "").trim(), last = f.getOrDefault("lastName", "").trim();
            String err = first.isEmpty() || last.isEmpty() || pw.isEmpty() ? "Please fill in all fields."
                    : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Invalid email address."
                    : user(email) != null ? "Email already exists." : null;
            if (err != null) {
                Http.send(x, 200, "text/html; charset=utf-8", page(realm, true, err));
                return;
            }
            u = register(email, pw, first, last);
        } else {
            u = user(f.get("username"));
            if (u == null || !u.password.equals(f.get("password"))) {
                Http.send(x, 200, "text/html; charset=utf-8", page(realm, false, "Invalid username or password."));
                return;
            }
        }
        String code = random();
        String method = q.get("code_challenge_method") == null ? "plain" : q.get("code_challenge_method");
        String sid = UUID.randomUUID().toString();
        codes.put(code, new Code(u, realm, clientId, redirect, q.get("code_challenge"), method, q.get("nonce"), sid, now() + 60_000));
        Http.redirect(x, redirect + (redirect.contains("?") ? "&" : "?") + "state=" + enc(q.get("state"))
                + "&session_state=" + sid + "&code=" + code);
    }

    private static String page(String realm, boolean register, String error) {
        String fields = register
                ? "<input name=\"firstName\"><input name=\"lastName\"><input name=\"email\">"
                  + "<input type=\"password\" name=\"password\">"
                : "<input name=\"username\"><input type=\"password\" name=\"password\">";
        return "<html><body><h1>" + (register ? "Register" : "Sign in") + " to " + realm + "</h1>"
                + (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\">" + fields + "<button type=\"submit\">Submit</button></form></body></html>";
    }

    private static void token(HttpExchange x, String realm, String issuer, Map<String, String> f) throws IOException {
        String clientId = f.get("client_id");
        if (!CLIENT.equals(clientId)) {
            Http.json(x, 401, error("invalid_client", "Invalid client credentials"));
            return;
        }
        Session s;
        if ("authorization_code".equals(f.get("grant_type"))) {
            Code c = codes.remove(f.getOrDefault("code", ""));
            String bad = c == null || c.expires < now() ? "Code not valid"
                    : !c.realm.equals(realm) || !c.clientId.equals(clientId) ? "Code not issued to this client"
                    : !c.redirectUri.equals(f.get("redirect_uri")) ? "Incorrect redirect_uri"
                    : !pkce(c, f.get("code_verifier")) ? "PKCE verification failed" : null;
            if (bad != null) {
                Http.json(x, 400, error("invalid_grant", bad));
                return;
            }
            s = new Session(c.sid, c.user, realm, clientId, c.nonce, random());
            sessions.put(s.refreshToken, s);
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            // A refresh token here stays valid until logout or endSessions, however long it lies
            // unused. Keycloak refuses it once the session passes its idle or maximum lifetime.
            s = sessions.get(f.getOrDefault("refresh_token", ""));
            if (s == null || !s.realm.equals(realm) || !s.clientId.equals(clientId)) {
                Http.json(x, 400, error("invalid_grant", "Invalid refresh token"));
                return;
            }
        } else {
            Http.json(x, 400, error("unsupported_grant_type", null));
            return;
        }
        long now = now() / 1000, exp = now + accessSeconds;
        JsonObject access = claims(s, issuer, now, exp);
        access.addProperty("typ", "Bearer");
        access.addProperty("aud", "account");
        JsonObject id = claims(s, issuer, now, exp);
        id.addProperty("typ", "ID");
        id.addProperty("aud", s.clientId);
        if (s.nonce != null) id.addProperty("nonce", s.nonce);
        String accessToken = jwt(access);
        tokens.put(accessToken, new Access(s, exp * 1000));
        JsonObject r = new JsonObject();
        r.addProperty("access_token", accessToken);
        r.addProperty("expires_in", accessSeconds);
        // The same refresh token comes back on every refresh grant in this stub. Keycloak returns
        // a newly issued refresh token each time.
        r.addProperty("refresh_token", s.refreshToken);
        r.addProperty("token_type", "Bearer");
        r.addProperty("id_token", jwt(id));
        r.addProperty("session_state", s.id);
        // The scope is fixed whatever the request asked for. Keycloak reports the scopes it
        // actually granted.
        r.addProperty("scope", "openid email profile");
        x.getResponseHeaders().set("Cache-Control", "no-store");
        Http.json(x, 200, r);
    }

    private static void logout(HttpExchange x, Map<String, String> f) throws IOException {
        Session s = sessions.get(f.getOrDefault("refresh_token", ""));
        if (s == null || !s.clientId.equals(f.get("client_id"))) {
            Http.json(x, 400, error("invalid_grant", "Invalid refresh token"));
            return;
        }
        sessions.remove(s.refreshToken);
        tokens.values().removeIf(a -> a.session == s);
        Http.send(x, 204, null, null);
    }

    private static JsonObject claims(Session s, String issuer, long now, long exp) {
        JsonObject c = new JsonObject();
        c.addProperty("exp", exp);
        c.addProperty("iat", now);
        c.addProperty("jti", UUID.randomUUID().toString());
        c.addProperty("iss", issuer);
        c.addProperty("sub", s.user.sub);
        c.addProperty("azp", s.clientId);
        c.addProperty("sid", s.id);
        c.addProperty("name", s.user.name());
        c.addProperty("preferred_username", s.user.email);
        c.addProperty("given_name", s.user.firstName);
        c.addProperty("family_name", s.user.lastName);
        c.addProperty("email", s.user.email);
        return c;
    }

    private static boolean pkce(Code c, String verifier) {
        if (c.challenge == null) return true;
        if (verifier == null) return false;
        if ("plain".equals(c.method)) return c.challenge.equals(verifier);
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return "S256".equals(c.method) && c.challenge.equals(b64(h));
        } catch (Exception e) {
            return false;
        }
    }

    private static String jwt(JsonObject payload) {
        JsonObject h = new JsonObject();
        h.addProperty("alg", "RS256");
        h.addProperty("typ", "JWT");
        h.addProperty("kid", KID);
        String input = b64(h.toString().getBytes(StandardCharsets.UTF_8)) + "." + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(KEYS.getPrivate());
            sig.update(input.getBytes(StandardCharsets.US_ASCII));
            return input + "." + b64(sig.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair rsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        if (description != null) o.addProperty("error_description", description);
        return o;
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static byte[] unsigned(BigInteger i) {
        byte[] b = i.toByteArray();
        return b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private static String enc(String s) { return s == null ? "" : java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static String random() {
        byte[] b = new byte[32];
        RANDOM.nextBytes(b);
        return b64(b);
    }

    private static long now() { return System.currentTimeMillis(); }
}
