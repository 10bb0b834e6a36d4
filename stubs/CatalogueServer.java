/*
 * Stand-in for the wallpaper catalogue server that R.string.server_adr1 names: no real one can be
 * had here. It listens on loopback on two ports (8801 and 8802 unless given), so that the app has
 * two servers to measure, and serves from the folder stubs/ (the third argument):
 *   /config.json             the catalogue: servers, new_ListaId (newest image file first),
 *                            top_ListaId (most requested first, counted here), ads and share settings
 *   /list|wall|share|get/N.jpg  image N of images/ (404 for an unknown id)
 *   /images/NAME             any file of images/ (the recommended apps' and the share image)
 *   /recommended             recommended.json, [HOST] filled with this server's address
 * Run: java stubs/CatalogueServer.java [port1 port2 [folder]]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class CatalogueServer {
    private static final String[] ROUTES = {"list", "wall", "share", "get"};
    private static final Map<Integer, Integer> requests = new ConcurrentHashMap<>();
    private static File folder;
    private static int[] ports;

    public static void main(String[] args) throws IOException {
        ports = new int[]{args.length > 0 ? Integer.parseInt(args[0]) : 8801, args.length > 1 ? Integer.parseInt(args[1]) : 8802};
        folder = new File(args.length > 2 ? args[2] : "stubs");
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            server.createContext("/", CatalogueServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("Catalogue stub on 127.0.0.1:" + ports[0] + " and :" + ports[1] + ", serving " + folder.getAbsolutePath());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        String[] parts = path.split("/");
        try {
            if (path.equals("/config.json")) {
                send(exchange, 200, "application/json", config().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/recommended")) {
                String data = Files.readString(new File(folder, "recommended.json").toPath()).replace("[HOST]", host);
                send(exchange, 200, "application/json", data.getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && parts[1].equals("images")) {
                sendFile(exchange, new File(folder, "images/" + parts[2]));
            } else if (parts.length == 3 && List.of(ROUTES).contains(parts[1]) && parts[2].matches("\\d+\\.jpg")) {
                int id = Integer.parseInt(parts[2].substring(0, parts[2].length() - 4));
                File image = new File(folder, "images/" + id + ".jpg");
                if (image.isFile())
                    requests.merge(id, 1, Integer::sum);
                sendFile(exchange, image);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile())
            send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The ids of images/ in the order the catalogue lists them.
     */
    private static List<Integer> ids(Comparator<File> order) {
        File[] files = new File(folder, "images").listFiles((dir, name) -> name.matches("\\d+\\.jpg"));
        List<File> list = new ArrayList<>(files == null ? List.of() : List.of(files));
        list.sort(order);
        List<Integer> ids = new ArrayList<>();
        for (File f : list)
            ids.add(id(f));
        return ids;
    }

    private static int id(File file) {
        return Integer.parseInt(file.getName().replace(".jpg", ""));
    }

    private static String config() {
        Comparator<File> byId = Comparator.comparingInt(CatalogueServer::id);
        List<Integer> newest = ids(Comparator.comparingLong(File::lastModified).thenComparing(byId).reversed());
        List<Integer> top = ids(Comparator.<File>comparingInt(f -> requests.getOrDefault(id(f), 0)).reversed().thenComparing(byId));
        StringBuilder servers = new StringBuilder();
        for (int port : ports) {
            String base = "http://127.0.0.1:" + port + "/";
            servers.append(servers.length() > 0 ? "," : "").append("{\"adres\":\"127.0.0.1:").append(port).append("\"")
                    .append(",\"img_lista\":\"").append(base).append("list/[ID].jpg\"")
                    .append(",\"img_ustaw\":\"").append(base).append("wall/[ID].jpg\"")
                    .append(",\"img_udostepnij\":\"").append(base).append("share/[ID].jpg\"")
                    .append(",\"img_pobierz\":\"").append(base).append("get/[ID].jpg\"")
                    .append(",\"polecane_wyjdz\":\"").append(base).append("recommended?count=[LICZNIK]\"}");
        }
        return "{\"servers\":[" + servers + "]"
                + ",\"new_ListaId\":" + newest + ",\"top_ListaId\":" + top
                + ",\"ads_full_ilosc\":5,\"ads_full_lista_preload_milisekund\":1000"
                + ",\"ads_full_set_preload_milisekund\":1000,\"ads_full_opcja_przerwa_sekund\":60"
                + ",\"ads_full_opcja_pokaz\":\"0101\""
                + ",\"more_apps\":\"https://play.google.com/store/apps/details?id=n3cs.wall\""
                + ",\"more_apps_img\":\"http://127.0.0.1:" + ports[0] + "/images/more_apps.jpg\"}";
    }
}
