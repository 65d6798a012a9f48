// A stand-in for the Cars on Rent web site, which can't be had here: it answers the app's requests on
// index.php from the accounts and cars in cars.txt beside it. What its forms add is kept in memory.
// Start it from the project's root: java stubs/site/CarSite.java [port]
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarSite {
    /** the secret of the app's request keys (Encryption.skey) */
    static final String SECRET = "YOUR_SECRET_KEY";
    /** how far, in seconds, a key's time may be from this clock */
    static final long KEY_TIME = 300;
    /** account|id|type|active|name|email|password, and car|owner's id|live or submitted|name|price */
    final List<String[]> accounts = new ArrayList<>(), cars = new ArrayList<>();

    public static HttpServer start(int port, String data) throws IOException {
        CarSite site = new CarSite();
        for (String line : Files.readAllLines(Paths.get(data))) {
            if (line.startsWith("account|")) site.accounts.add(line.split("\\|"));
            if (line.startsWith("car|")) site.cars.add(line.split("\\|"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/index.php", site::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, "stubs/site/cars.txt");
        System.out.println("The site stand-in answers on http://localhost:" + port + "/index.php");
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = params(exchange.getRequestURI().getRawQuery());
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post) request.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] answer = answer(request, post).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    String answer(Map<String, String> request, boolean post) {
        if (!validKey(request.get("key"))) return "Invalid request";
        String user = request.getOrDefault("id", "");
        switch (request.getOrDefault("display", "home")) {
            case "m_loginactivity":
                for (String[] account : accounts) {
                    if (account[5].equals(request.get("email")) && account[6].equals(request.get("password"))) {
                        return account[3].equals("1") ? account[1] + "-" + account[2] + "-" + account[4] : "inactive";
                    }
                }
                return "nul";
            case "register":
                String said = "";
                if (post) {
                    said = "That email has an account already.";
                    if (accounts.stream().noneMatch(a -> a[5].equals(request.get("email")))) {
                        accounts.add(new String[] {"account", String.valueOf(accounts.size() + 1), "1", "1",
                                request.get("name"), request.get("email"), request.get("password")});
                        said = "Your account is made: you can log in now.";
                    }
                }
                return page("Register", "<p>" + said + "</p>" + form(request, "register", "name", "email", "password"));
            case "list":
                return page("All Cars", cars(null, "live", ""));
            case "search":
                String q = request.getOrDefault("q", "");
                return page("Search Cars", form(request, "search", "q") + cars(null, "live", q));
            case "profile":
                if ("1".equals(request.get("l"))) return page("Your Live Cars", cars(user, "live", ""));
                return page("Your Submitted Cars", cars(user, "submitted", ""));
            case "new_car":
                said = "";
                if (post) {
                    said = "Log in to add a car.";
                    if (!user.isEmpty()) {
                        cars.add(new String[] {"car", user, "submitted", request.get("name"), request.get("price")});
                        said = "Your car is submitted.";
                    }
                }
                return page("Add Your Car", "<p>" + said + "</p>" + form(request, "new_car", "name", "price"));
            default:
                return page("Cars on Rent", link(request, "search", "Search Cars") + link(request, "list", "All Cars")
                        + link(request, "profile&l=1", "Your Live Cars") + link(request, "profile&p=1", "Your Submitted Cars")
                        + link(request, "register", "Register") + link(request, "new_car", "Add Your Car"));
        }
    }

    /** true when the key decodes to a time near this clock's */
    static boolean validKey(String key) {
        try {
            String time = new String(Base64.getUrlDecoder().decode(key.replaceAll("\\s", "")), StandardCharsets.UTF_8);
            return Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(time.replace(SECRET, ""))) <= KEY_TIME;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** the cars in a state, of one owner (or of all when owner is null), whose name holds q */
    String cars(String owner, String state, String q) {
        StringBuilder list = new StringBuilder("<ul>");
        for (String[] car : cars) {
            if ((owner == null || owner.equals(car[1])) && car[2].equals(state) && car[3].toLowerCase().contains(q.toLowerCase())) {
                list.append("<li>").append(html(car[3])).append(", ").append(html(car[4])).append(" a day</li>");
            }
        }
        return list.append("</ul>").toString();
    }

    /** the address of a page, with the request's keys */
    static String address(Map<String, String> request, String display) {
        StringBuilder address = new StringBuilder("index.php?display=" + display);
        for (String key : new String[] {"key", "id", "tkey"}) {
            address.append("&").append(key).append("=").append(URLEncoder.encode(request.getOrDefault(key, ""), StandardCharsets.UTF_8));
        }
        return html(address.toString());
    }

    static String form(Map<String, String> request, String display, String... fields) {
        StringBuilder form = new StringBuilder("<form method=\"post\" action=\"" + address(request, display) + "\">");
        for (String field : fields) {
            form.append("<p>").append(field).append(" <input name=\"").append(field).append("\"></p>");
        }
        return form.append("<input type=\"submit\"></form>").toString();
    }

    static String link(Map<String, String> request, String display, String text) {
        return "<p><a href=\"" + address(request, display) + "\">" + text + "</a></p>";
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
