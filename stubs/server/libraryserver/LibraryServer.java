/*
 * Stand-in for the library's circulation server, which can't be had here. It answers the app's
 * XML-over-HTTP requests (POST /libs/{library}/ProcessSync and /libs/{library}/LibrarianLogOn) in
 * the wire format the app's parsers read, on its own data: a seed file (seed.xml beside this file)
 * loaded at start, with all later state in memory. Circulation rules are applied for real.
 *
 * Run: java stubs/server/libraryserver/LibraryServer.java [port] [data file] [https port]
 * Only the JDK is needed; the HTTPS port uses a self-signed certificate made with keytool at start.
 */
package libraryserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LibraryServer {

    public static final String DEFAULT_DATA = "stubs/server/libraryserver/seed.xml";

    /** One circulation transaction the server carried out. */
    public static class Transaction {
        public final String type, patronBarcode, itemBarcode, workerId, responsibleForCode;
        public final boolean overridden;

        Transaction(String type, String patronBarcode, String itemBarcode, String workerId,
                    String responsibleForCode, boolean overridden) {
            this.type = type;
            this.patronBarcode = patronBarcode;
            this.itemBarcode = itemBarcode;
            this.workerId = workerId;
            this.responsibleForCode = responsibleForCode;
            this.overridden = overridden;
        }
    }

    static class Worker {
        String id, name, password;
        List<String> permissions = new ArrayList<>();
    }

    static class Library {
        Map<String, String> locations = new LinkedHashMap<>();          // code -> name
        Map<String, String> fieldNames = new LinkedHashMap<>();         // original -> new
        List<String[]> entities = new ArrayList<>();                    // location code, code, name
        Map<String, Map<String, String>> patrons = new LinkedHashMap<>();   // barcode -> fields
        Map<String, Map<String, String>> holdings = new LinkedHashMap<>();  // barcode -> fields
        List<Transaction> transactions = new ArrayList<>();
        int logOffs;
    }

    private final String version;
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, Worker> workers = new HashMap<>();
    private final Map<String, Library> libraries = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;

    public LibraryServer(String dataFile) throws Exception {
        Element root = parse(new FileInputStream(dataFile)).getDocumentElement();
        version = root.getAttribute("version");
        for (Element setting : children(root, "setting")) {
            settings.put(setting.getAttribute("name"), setting.getAttribute("value"));
        }
        for (Element w : children(root, "worker")) {
            Worker worker = new Worker();
            worker.id = w.getAttribute("id");
            worker.name = w.getAttribute("name");
            worker.password = w.getAttribute("password");
            for (String permission : w.getAttribute("permissions").trim().split("\\s+")) {
                worker.permissions.add(permission);
            }
            workers.put(worker.name, worker);
        }
        for (Element l : children(root, "library")) {
            Library library = new Library();
            for (Element e : children(l, "location")) {
                library.locations.put(e.getAttribute("code"), e.getAttribute("name"));
            }
            for (Element e : children(l, "field")) {
                library.fieldNames.put(e.getAttribute("original"), e.getAttribute("new"));
            }
            for (Element e : children(l, "entity")) {
                library.entities.add(new String[] {e.getAttribute("location"), e.getAttribute("code"), e.getAttribute("name")});
            }
            for (Element e : children(l, "patron")) {
                library.patrons.put(e.getAttribute("barcode"), attributes(e));
            }
            for (Element e : children(l, "holding")) {
                library.holdings.put(e.getAttribute("barcode"), attributes(e));
            }
            libraries.put(l.getAttribute("name"), library);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LibraryServer server = new LibraryServer(args.length > 1 ? args[1] : DEFAULT_DATA);
        server.start(port, args.length > 2 ? Integer.parseInt(args[2]) : -1);
        System.out.println("Library server on http://127.0.0.1:" + server.port() + "/libs/{library}/"
                + (server.https != null ? " and https port " + server.httpsPort() : ""));
    }

    /** Starts on loopback; port 0 picks a free port, an https port below 0 leaves HTTPS off. */
    public void start(int port, int httpsPort) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/libs/", this::handle);
        http.start();
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
            https.createContext("/libs/", this::handle);
            https.start();
        }
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public Library library(String name) {
        return libraries.get(name);
    }

    public List<Transaction> transactions(String library) {
        return libraries.get(library).transactions;
    }

    public int logOffs(String library) {
        return libraries.get(library).logOffs;
    }

    public Map<String, String> holding(String library, String barcode) {
        return libraries.get(library).holdings.get(barcode);
    }

    public void setSetting(String name, String value) {
        settings.put(name, value);
    }

    // ---- HTTP ----------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Library library = path.length == 4 ? libraries.get(path[2]) : null;
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply;
        int status = 200;
        synchronized (this) {
            if (library == null || !"POST".equals(exchange.getRequestMethod())) {
                status = 404;
                reply = "<html><body>Not found</body></html>";
            } else if (path[3].equals("LibrarianLogOn")) {
                library.logOffs++;
                reply = "<responses><response><type>log_off</type><wascompleted>true</wascompleted></response></responses>";
            } else if (path[3].equals("ProcessSync")) {
                reply = processSync(library, query(exchange.getRequestURI().getRawQuery()),
                        new String(body, StandardCharsets.UTF_8));
            } else {
                status = 404;
                reply = "<html><body>Not found</body></html>";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String processSync(Library library, Map<String, String> query, String body) {
        List<Element> actions;
        try {
            actions = children(parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement(), "action");
        } catch (Exception e) {
            return "<responses>" + errorResponse("The request is not valid XML") + "</responses>";
        }
        Worker worker = workers.get(query.getOrDefault("username", ""));
        String failure = null;
        if (worker == null || !worker.password.equals(query.get("password"))) {
            failure = "Invalid user name or password";
        } else if (!"true".equals(query.get("ignoreLocation"))
                && !library.locations.containsValue(query.getOrDefault("location", ""))) {
            failure = "Unknown location: " + query.getOrDefault("location", "");
        }
        StringBuilder out = new StringBuilder("<responses>");
        for (Element action : actions) {
            out.append(failure != null ? errorResponse(failure) : answer(library, worker, action));
        }
        return out.append("</responses>").toString();
    }

    /** An error response without a type, as the server gives for a refused sign-in. */
    private static String errorResponse(String message) {
        return "<response><errors><errormessage>" + escape(message) + "</errormessage></errors></response>";
    }

    // ---- actions -------------------------------------------------------------------------

    private String answer(Library library, Worker worker, Element action) {
        String type = field(action, "type");
        StringBuilder out = new StringBuilder();
        boolean completed = true;
        switch (type) {
            case "send_locations":
                for (Map.Entry<String, String> location : library.locations.entrySet()) {
                    out.append("<location>").append(tag("value", location.getValue()))
                            .append(tag("code", location.getKey())).append("</location>");
                }
                break;
            case "query_worker":
                out.append("<worker>").append(tag("statusMsg", "Logged%20In"))
                        .append(tag("workerId", worker.id)).append("</worker>");
                break;
            case "query_worker_permission": {
                String permission = field(action, "permission");
                out.append(tag("text", (worker.permissions.contains(permission) ? "has permission for "
                        : "does not have permission for ") + permission));
                break;
            }
            case "query_user_defined_names":
                for (Map.Entry<String, String> name : library.fieldNames.entrySet()) {
                    out.append("<field_name>").append(tag("original_name", name.getKey()))
                            .append(tag("new_name", name.getValue())).append("</field_name>");
                }
                break;
            case "check_connection":
                out.append(tag("atriuumVersion", version));
                break;
            case "query_settings": {
                String name = field(action, "setting");
                out.append("<settings>").append(tag(name, settings.getOrDefault(name, ""))).append("</settings>");
                break;
            }
            case "query_patrons": {
                String search = decode(field(action, "searchvalue")).toLowerCase();
                for (Map<String, String> patron : library.patrons.values()) {
                    if (!search.isEmpty() && displayName(patron).toLowerCase().contains(search)) {
                        out.append(patronXml(library, patron));
                    }
                }
                break;
            }
            case "query_patron_by_barcode": {
                Map<String, String> patron = library.patrons.get(decode(field(action, "barcode")));
                if (patron != null) {
                    out.append(patronXml(library, patron));
                }
                break;
            }
            case "query_patron_by_holding": {
                Map<String, String> holding = library.holdings.get(field(action, "barcode"));
                Map<String, String> patron = holding == null ? null : library.patrons.get(holding.get("outTo"));
                if (patron != null) {
                    out.append("<patron>").append(tag("patron_barcode", patron.get("barcode")))
                            .append(tag("branch", patron.get("branch"))).append("</patron>");
                }
                break;
            }
            case "query_holdings_or_patron_by_barcode": {
                Map<String, String> holding = library.holdings.get(field(action, "barcode"));
                if (holding == null) {
                    completed = false;
                    out.append(error("No item with barcode " + field(action, "barcode")));
                } else {
                    out.append(holdingXml(holding));
                }
                break;
            }
            case "circ_checkout":
            case "circ_checkin":
                return circulate(library, worker, action, type);
            case "GetEntities": {
                String location = field(action, "locationcode");
                for (String[] entity : library.entities) {
                    if (entity[0].equals(location)) {
                        out.append("<entity>").append(tag("value", entity[2])).append(tag("code", entity[1])).append("</entity>");
                    }
                }
                break;
            }
            default:
                completed = false;
                out.append(error("Unknown action type " + type));
        }
        return "<response>" + tag("type", type) + tag("wascompleted", String.valueOf(completed)) + out + "</response>";
    }

    /** Check-out and check-in, with the circulation rules; an overridable error passes with overrideerrors. */
    private String circulate(Library library, Worker worker, Element action, String type) {
        boolean checkOut = type.equals("circ_checkout");
        String itemBarcode = field(action, "holdingsbarcode");
        String patronBarcode = checkOut ? field(action, "patronbarcode") : "";
        boolean override = "true".equals(field(action, "overrideerrors"));
        Map<String, String> holding = library.holdings.get(itemBarcode);
        Map<String, String> patron = library.patrons.get(patronBarcode);
        String error = null;
        String overridable = null;

        if (!worker.permissions.contains(checkOut ? "CheckOut" : "CheckIn")) {
            error = "You do not have permission to " + (checkOut ? "check out" : "check in");
        } else if (checkOut && patron == null) {
            error = "No patron with barcode " + patronBarcode;
        } else if (holding == null) {
            error = "No item with barcode " + itemBarcode;
        } else if (checkOut) {
            String outTo = holding.getOrDefault("outTo", "");
            if (outTo.equals(patronBarcode)) {
                error = "Item " + itemBarcode + " is already checked out to this patron";
            } else if (!patron.getOrDefault("blocked", "").isEmpty()) {
                overridable = "Patron is blocked: " + patron.get("blocked");
            } else if (!outTo.isEmpty()) {
                overridable = "Item " + itemBarcode + " is checked out to another patron";
            }
        } else if (holding.getOrDefault("outTo", "").isEmpty()) {
            error = "Item " + itemBarcode + " is not checked out";
        } else if (!holding.getOrDefault("holdFor", "").isEmpty()) {
            overridable = "Item " + itemBarcode + " has a hold for patron " + holding.get("holdFor");
        }
        if (overridable != null && override && !worker.permissions.contains("OverrideCircRules")) {
            error = "You do not have permission to override: " + overridable;
        }

        StringBuilder out = new StringBuilder("<response>").append(tag("type", type));
        if (error != null || (overridable != null && !override)) {
            out.append(tag("wascompleted", "false")).append(tag("holdingsbarcode", itemBarcode))
                    .append(error(error != null ? error : overridable));
            if (error == null) {
                out.append(tag("hasOverrideableErrors", "true"));
            }
            return out.append("</response>").toString();
        }
        if (checkOut) {
            holding.put("outTo", patronBarcode);
            LocalDate today = LocalDate.now();
            holding.put("checkoutDate", today.getMonthValue() + "/" + today.getDayOfMonth() + "/" + today.getYear());
        } else {
            patronBarcode = holding.get("outTo");
            holding.put("outTo", "");
            holding.put("checkoutDate", "");
        }
        library.transactions.add(new Transaction(type, patronBarcode, itemBarcode, worker.id,
                field(action, "responsible_for_code"), overridable != null));
        out.append(tag("wascompleted", "true")).append(tag("holdingsbarcode", itemBarcode));
        if (overridable != null) {
            out.append(tag("overrideerrors", "true"));
        }
        return out.append("</response>").toString();
    }

    private static String displayName(Map<String, String> patron) {
        return patron.get("lastname") + ", " + patron.get("firstname");
    }

    private String patronXml(Library library, Map<String, String> patron) {
        int itemsOut = 0;
        for (Map<String, String> holding : library.holdings.values()) {
            if (patron.get("barcode").equals(holding.get("outTo"))) {
                itemsOut++;
            }
        }
        String blocked = patron.getOrDefault("blocked", "");
        return "<patron>" + tag("name", displayName(patron)) + tag("id", patron.get("id"))
                + tag("barcode", patron.get("barcode")) + tag("branch", patron.get("branch"))
                + tag("firstname", patron.get("firstname")) + tag("lastname", patron.get("lastname"))
                + tag("patronclass", patron.get("patronclass"))
                + tag("CanCheckOut", String.valueOf(blocked.isEmpty())) + tag("CantCheckOutReasons", blocked)
                + tag("numberItemsOut", String.valueOf(itemsOut))
                + tag("totalFines", patron.getOrDefault("fines", "0.00")) + "</patron>";
    }

    private static String holdingXml(Map<String, String> holding) {
        boolean out = !holding.getOrDefault("outTo", "").isEmpty();
        return "<Holdings>" + tag("id", holding.get("id")) + tag("barcode", holding.get("barcode"))
                + tag("title", holding.get("title")) + tag("author", holding.get("author"))
                + tag("callnumber", holding.get("callnumber")) + tag("cost", holding.get("cost"))
                + tag("status", out ? "Out" : "In")
                + tag("checkoutDate", holding.getOrDefault("checkoutDate", "")) + "</Holdings>";
    }

    // ---- XML and HTTP helpers ------------------------------------------------------------

    private static String error(String message) {
        return "<error>" + tag("text", message) + "</error>";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + escape(value == null ? "" : value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An action's field holds its value in a value attribute or as text. */
    private static String field(Element action, String name) {
        List<Element> found = children(action, name);
        if (found.isEmpty()) {
            return "";
        }
        Element field = found.get(0);
        return field.hasAttribute("value") ? field.getAttribute("value") : field.getTextContent();
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        return query;
    }

    private static Document parse(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(name)) {
                found.add((Element) child);
            }
        }
        return found;
    }

    private static Map<String, String> attributes(Element element) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            values.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return values;
    }

    /** A self-signed certificate for 127.0.0.1, made with the JDK's keytool in a temporary folder. */
    private static SSLContext selfSignedContext() throws Exception {
        File folder = Files.createTempDirectory("library-server").toFile();
        File store = new File(folder, "server.p12");
        char[] password = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the certificate");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        folder.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
