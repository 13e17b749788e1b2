// Launcher for the stand-ins of the app's HTTPS hosts (gateway, assets, status page, sign-in) on 127.0.0.1, with a certificate made at run time.
package hosts;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import gateway.Gateway;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import signin.SignIn;

public final class Hosts {
    private static final Map<String, String> urls = new LinkedHashMap<>();

    private Hosts() {}

    /**
     * Starts the stand-ins once, makes this JVM trust their certificate and sets welvonor.host.gateway, .assets,
     * .status and .iam to their https://127.0.0.1:PORT URLs.
     */
    public static synchronized void start() {
        if (!urls.isEmpty()) return;
        try {
            // A second device's JVM (CallPeer) takes the first one's certificate, so both trust the one broker.
            String shared = System.getProperty("welvonor.hosts.keys");
            String pw = shared != null ? System.getProperty("welvonor.hosts.password") : UUID.randomUUID().toString();
            Path dir = Files.createTempDirectory("welvonor-hosts");
            Path keys = dir.resolve("hosts.p12"), trust = dir.resolve("trust.p12");
            dir.toFile().deleteOnExit();
            keys.toFile().deleteOnExit();
            trust.toFile().deleteOnExit();
            if (shared != null) {
                Files.copy(Path.of(shared), keys);
            } else {
                Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", "hosts", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                        "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                        "-keystore", keys.toString(), "-storepass", pw, "-keypass", pw).redirectErrorStream(true).start();
                String out = new String(p.getInputStream().readAllBytes());
                if (p.waitFor() != 0) throw new IllegalStateException("keytool: " + out);
                System.setProperty("welvonor.hosts.keys", keys.toString());
                System.setProperty("welvonor.hosts.password", pw);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keys)) {
                ks.load(in, pw.toCharArray());
            }
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(null, null);
            ts.setCertificateEntry("hosts", ks.getCertificate("hosts"));
            try (OutputStream o = Files.newOutputStream(trust)) {
                ts.store(o, pw.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
            SSLContext server = SSLContext.getInstance("TLS"), client = SSLContext.getInstance("TLS");
            server.init(kmf.getKeyManagers(), null, null);
            client.init(null, tmf.getTrustManagers(), null);
            System.setProperty("javax.net.ssl.trustStore", trust.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", pw);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "host-stand-in");
                t.setDaemon(true);
                return t;
            });
            serve(server, pool, "gateway", "/Welvonor/rest/", Gateway::rest);
            serve(server, pool, "assets", "/language-config/", Gateway::assets);
            serve(server, pool, "status", "/", Gateway::status);
            serve(server, pool, "iam", "/auth/realms/", SignIn::handle);
            SignIn.setBase(urls.get("iam"));
            serve(server, pool, "translate", "/language/", Gateway::translate);
            broker.Broker.start(ks, "hosts", pw.toCharArray());
            // welvonor.host.ws is set by the speech-server stand-in when it starts.
            speech.SpeechServer.start(server);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the host stand-ins", e);
        }
    }

    private static void serve(SSLContext ctx, ExecutorService pool, String name, String prefix, HttpHandler h) throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.createContext(prefix, x -> {
            try {
                h.handle(x);
            } catch (Exception e) {
                e.printStackTrace();
                x.sendResponseHeaders(500, -1);
            } finally {
                x.close();
            }
        });
        s.setExecutor(pool);
        // Started from a daemon thread so the server's dispatcher thread is a daemon too and never keeps the JVM alive.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        String url = "https://127.0.0.1:" + s.getAddress().getPort();
        urls.put(name, url);
        System.setProperty("welvonor.host." + name, url);
    }

    /** The base URL of a stand-in: "gateway", "assets", "status" or "iam". */
    public static String url(String host) {
        start();
        return urls.get(host);
    }

    /** Creates a sign-in account; returns its id (the token's sub, also the user's id on the gateway). */
    public static String registerUser(String email, String password, String firstName, String lastName) {
        return SignIn.register(email, password, firstName, lastName).sub();
    }

    /** Makes searchRealms find the realm for e-mails of this domain, and the sign-in service serve it. */
    public static void addRealm(String domain, String provider, String realm) {
        SignIn.addRealm(realm);
        Gateway.addRealm(domain, provider, realm);
    }

    /**
     * Does what the browser does: opens the authorization (or registration) URL AppAuth built, posts the sign-in
     * form, and returns the redirect (welvonor://...?state=...&code=...) to hand to RedirectUriReceiverActivity;
     * null when the service shows the form again (wrong password, invalid registration).
     */
    public static String browserSignIn(String authorizationUri, String username, String password) throws IOException {
        return browser(authorizationUri, Map.of("username", username, "password", password));
    }

    public static String browserRegister(String registrationUri, String email, String password, String firstName,
                                         String lastName) throws IOException {
        return browser(registrationUri, Map.of("firstName", firstName, "lastName", lastName, "email", email,
                "password", password));
    }

    private static String browser(String uri, Map<String, String> form) throws IOException {
        HttpsURLConnection page = (HttpsURLConnection) new URL(uri).openConnection();
        if (page.getResponseCode() != 200) throw new IOException("Authorization page: HTTP " + page.getResponseCode());
        page.getInputStream().readAllBytes();
        HttpsURLConnection post = (HttpsURLConnection) new URL(uri).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(form.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&")).getBytes(StandardCharsets.UTF_8));
        return post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        urls.forEach((name, url) -> System.out.println("welvonor.host." + name + "=" + url));
        Thread.currentThread().join();
    }
}
