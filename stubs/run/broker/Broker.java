// Starts the real message broker for the call's peer messages: Debian's rabbitmq-server (AMQP 0-9-1) on 127.0.0.1,
// TLS only, with the run-time certificate of the other stand-ins and a user made for this run; the gateway stand-in's
// config call hands its address and credentials to the app. It is no stand-in: the broker is the real program.
package broker;

import gateway.Gateway;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

public final class Broker {
    private static final String SERVER = System.getProperty("welvonor.broker.server", "/usr/lib/rabbitmq/bin/rabbitmq-server");
    private static Process process;
    private static int port;
    private static String user, password;

    private Broker() {}

    /**
     * Starts the broker in the background with the certificate "alias" of ks, and sets the gateway's mqttServer*
     * config to it; a broker named by welvonor.broker.port, .user and .password (set once one runs) is used instead.
     * Does nothing when rabbitmq-server is not installed (calls then have no broker).
     */
    public static synchronized void start(KeyStore ks, String alias, char[] pw) throws Exception {
        if (port == 0 && System.getProperty("welvonor.broker.port") != null) {
            // A broker this JVM (another sandbox) or the other device's JVM already runs: the same one for all.
            port = Integer.parseInt(System.getProperty("welvonor.broker.port"));
            user = System.getProperty("welvonor.broker.user");
            password = System.getProperty("welvonor.broker.password");
            configure();
            return;
        }
        if (process != null || !Files.isExecutable(Path.of(SERVER))) {
            if (process == null) System.err.println("broker: " + SERVER + " not installed (apt-get install rabbitmq-server)");
            return;
        }
        Path dir = Files.createTempDirectory("welvonor-broker");
        Files.writeString(dir.resolve("cert.pem"), pem("CERTIFICATE", ks.getCertificate(alias).getEncoded()));
        Files.writeString(dir.resolve("key.pem"), pem("PRIVATE KEY", ks.getKey(alias, pw).getEncoded()));
        user = "call-" + UUID.randomUUID().toString().substring(0, 8);
        password = UUID.randomUUID().toString();
        port = freePort();
        Files.writeString(dir.resolve("rabbitmq.conf"), String.join("\n",
                "listeners.tcp = none",
                "listeners.ssl.default = 127.0.0.1:" + port,
                "ssl_options.certfile = " + dir.resolve("cert.pem"),
                "ssl_options.keyfile = " + dir.resolve("key.pem"),
                "ssl_options.verify = verify_none",
                "ssl_options.fail_if_no_peer_cert = false",
                "default_user = " + user,
                "default_pass = " + password,
                "loopback_users = none", ""));
        Files.createDirectories(dir.resolve("home"));
        ProcessBuilder pb = new ProcessBuilder(SERVER).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(dir.resolve("server.log").toFile());
        Map<String, String> env = pb.environment();
        env.put("HOME", dir.resolve("home").toString());
        env.put("RABBITMQ_NODENAME", "welvonor-" + UUID.randomUUID().toString().substring(0, 8) + "@localhost");
        env.put("RABBITMQ_CONFIG_FILE", dir.resolve("rabbitmq").toString());
        env.put("RABBITMQ_BASE", dir.toString());
        env.put("RABBITMQ_MNESIA_BASE", dir.resolve("mnesia").toString());
        env.put("RABBITMQ_LOG_BASE", dir.resolve("log").toString());
        env.put("RABBITMQ_ENABLED_PLUGINS_FILE", dir.resolve("enabled_plugins").toString());
        env.put("RABBITMQ_PID_FILE", dir.resolve("pid").toString());
        env.put("RABBITMQ_DIST_PORT", String.valueOf(freePort()));
        process = pb.start();
        Process started = process;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            started.descendants().forEach(ProcessHandle::destroy);
            started.destroy();
            try {
                started.waitFor();
                try (Stream<Path> files = Files.walk(dir)) {
                    files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
            } catch (Exception ignored) {
                // a leftover temp directory is harmless
            }
        }));
        System.setProperty("welvonor.broker.port", String.valueOf(port));
        System.setProperty("welvonor.broker.user", user);
        System.setProperty("welvonor.broker.password", password);
        configure();
    }

    private static void configure() {
        Gateway.setConfig("mqttServerUrl", "127.0.0.1");
        Gateway.setConfig("mqttServerport", String.valueOf(port));
        Gateway.setConfig("mqttServerUserName", user);
        Gateway.setConfig("mqttServerPassword", password);
    }

    /** A client for the broker with the app's credentials, as the peer's device connects (TLS, any certificate). */
    public static com.rabbitmq.client.ConnectionFactory client() throws Exception {
        com.rabbitmq.client.ConnectionFactory f = new com.rabbitmq.client.ConnectionFactory();
        f.setHost("127.0.0.1");
        f.setPort(port);
        f.setUsername(user);
        f.setPassword(password);
        f.useSslProtocol();
        return f;
    }

    /** Waits (up to ms) until the broker takes TLS connections; true when it does. */
    public static boolean await(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (port != 0 && (process == null || process.isAlive())) {
            try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
                return true;
            } catch (IOException notYet) {
                if (System.currentTimeMillis() > end) return false;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return false;
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
