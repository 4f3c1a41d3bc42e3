// Part of the router stand-in that runs and tests use in place of a real router.
// Entry point: parses the arguments, builds the Router state and starts the listeners on
// 127.0.0.1, prints READY once they are up, and serves until killed. A line "state" on its
// standard input prints the router's values (key=value lines, then END).
//
//   java -cp <classes> router.RouterStub --model WLM-4700v1001 --password <adminpw>
//        --web-port 18080 --api-port 19091 --keystore <file.p12> --storepass <pw>
//        [--firmware 1.02] [--description "<text>"] [--sites-port 80] [--scs 0|1]
//        [--cloud-subscription active|expired] [--cloud-days N] [--cloud-services 111111]
//        [--cloud-counters MALICIOUS,UNSAFE] [--offer MODEL=VERSION[,...]] [--auto-upgrade 1]
//        [--wan Connected|Disconnected|none] [--pvc 8/35|none] [--new-wan Connected|Disconnected]
//        [--wan-status Disconnected]
//
// --auto-upgrade 1 starts the router with its automatic firmware upgrade flag on.
// --offer is the firmware the update portal (UpdatePortal) offers for each model. An API router
// fetches firmware from the portal by its host name, so give this JVM -Djdk.net.hosts.file.
//
// The web port listens for every model; it answers only the pages of the model's family
// (webproc or WLM-7600) and 404 to everything else, so an API router answers 404 there. The API
// port (HTTPS, keystore needed) listens only for an API model: for the other families a refused
// connection is what the app expects (LoginScreen shows check_credentials on "refused").
// --scs is the router's cloud security flag at start; the --cloud-* options are what the cloud
// provider's site tells of the subscription (see CloudSite).
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class RouterStub {

    public static void main(String[] argv) throws Exception {
        Map<String, String> args = parseArgs(argv);
        String model = required(args, "--model");
        String password = required(args, "--password");
        int webPort = Integer.parseInt(required(args, "--web-port"));
        Router router = new Router(model, password, args.getOrDefault("--firmware", "1.02"), args.get("--description"));
        router.setScs("1".equals(args.get("--scs")));
        router.wanConnected = !"Disconnected".equalsIgnoreCase(args.get("--wan-status"));
        if (router.family == Router.Family.M7600 && !router.firmware.matches("[^-{}'\"|]+")) {
            throw new IllegalArgumentException("a WLM-7600 firmware must not contain - { } or quotes: " + router.firmware);
        }
        router.presetWan(args.getOrDefault("--wan", "Disconnected"));
        router.scanPvc = args.getOrDefault("--pvc", router.scanPvc);
        router.newWanStatus = args.getOrDefault("--new-wan", router.newWanStatus);

        if ("1".equals(args.get("--auto-upgrade"))) {
            router.autoUpgrade = true;
            router.setIgd(Router.IGD_AUTO_UPGRADE, "1");
        }

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer web = HttpServer.create(new InetSocketAddress(loopback, webPort), 50);
        web.createContext("/", ex -> serve(ex, () -> {
            switch (router.family) {
                case WEBPROC: WebprocPages.handle(ex, router); break;
                case M7600: M7600Pages.handle(ex, router); break;
                default: Http.notFound(ex);
            }
        }));
        web.setExecutor(Executors.newCachedThreadPool());

        HttpsServer api = null;
        if (router.family == Router.Family.API) {
            int apiPort = Integer.parseInt(required(args, "--api-port"));
            SSLContext ssl = sslContext(required(args, "--keystore"), required(args, "--storepass"));
            api = HttpsServer.create(new InetSocketAddress(loopback, apiPort), 50);
            api.setHttpsConfigurator(new HttpsConfigurator(ssl));
            api.createContext("/", ex -> serve(ex, () -> apiCall(ex, router)));
            api.setExecutor(Executors.newCachedThreadPool());
        }

        // The web sites the app fetches by host name (update portal, help site, cloud provider).
        HttpServer sites = null;
        if (args.containsKey("--sites-port")) {
            sites = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(args.get("--sites-port"))), 50);
            sites.createContext("/", ex -> serve(ex, () -> Sites.handle(ex, router, args)));
            sites.setExecutor(Executors.newCachedThreadPool());
        }

        web.start();
        if (api != null) api.start();
        if (sites != null) sites.start();
        System.err.println("[router] " + router.model + " (" + router.family + ") web port " + webPort
                + (api != null ? ", API port " + api.getAddress().getPort() : ""));
        System.out.println("READY");
        System.out.flush();

        // "state" on stdin prints the router's values as key=value lines, then END (for tests).
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = commands.readLine()) != null; ) {
            if ("state".equals(line.trim())) {
                router.state().forEach((key, value) -> System.out.println(key + "=" + value));
                System.out.println("END");
                System.out.flush();
            }
        }
    }

    /** POST|GET /json/<Method>: the body (if any) is the app's JSON text. */
    private static void apiCall(HttpExchange ex, Router router) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/json/") || path.length() <= "/json/".length()) {
            Http.notFound(ex);
            return;
        }
        String method = path.substring("/json/".length());
        String body = Http.readBody(ex, StandardCharsets.UTF_8);
        Http.send(ex, 200, "application/json", ApiMethods.answer(router, method, body), StandardCharsets.UTF_8);
    }

    private interface Action {
        void run() throws IOException;
    }

    /** Runs a handler; an unexpected failure answers 500 instead of dropping the connection. */
    private static void serve(HttpExchange ex, Action action) {
        try {
            action.run();
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                Http.send(ex, 500, "text/plain", "internal error in the router stand-in", StandardCharsets.ISO_8859_1);
            } catch (Throwable ignored) {
                // the answer may already have started
            }
        } finally {
            ex.close();
        }
    }

    private static SSLContext sslContext(String keystore, String storepass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, storepass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, storepass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static Map<String, String> parseArgs(String[] argv) {
        Map<String, String> args = new HashMap<>();
        for (int i = 0; i < argv.length; i++) {
            if (!argv[i].startsWith("--") || i + 1 >= argv.length) {
                throw new IllegalArgumentException("expected --name value pairs, got: " + argv[i]);
            }
            args.put(argv[i], argv[++i]);
        }
        return args;
    }

    private static String required(Map<String, String> args, String name) {
        String value = args.get(name);
        if (value == null) throw new IllegalArgumentException("missing " + name);
        return value;
    }
}
