// Stand-in for the app's own backend server: GET /api/notifications/naglowki and /api/widget/stan.
package serwer;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Serwer aplikacji na 127.0.0.1: java stubs/server/serwer/SerwerAplikacji.java DANE.json PORT.
 * Plik danych {"token": "...", "naglowki": {...}, "widget": {...}} czytany przy każdym żądaniu;
 * bez "Authorization: Bearer <token>" odpowiada 401, ETag liczy z treści, zgodny If-None-Match daje 304.
 */
public final class SerwerAplikacji {
    public static HttpServer serwer;

    public static void main(String[] args) throws Exception {
        Path dane = Path.of(args[0]);
        serwer = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        serwer.createContext("/", wymiana -> {
            String plik = Files.readString(dane);
            String sciezka = wymiana.getRequestMethod().equals("GET") ? wymiana.getRequestURI().getPath() : "";
            String cialo = sciezka.equals("/api/notifications/naglowki") ? wartosc(plik, "naglowki")
                : sciezka.equals("/api/widget/stan") ? wartosc(plik, "widget") : null;
            String auth = String.valueOf(wymiana.getRequestHeaders().getFirst("Authorization"));
            int kod = 200;
            if (cialo == null) {
                kod = 404;
            } else if (!auth.startsWith("Bearer ") || !('"' + auth.substring(7) + '"').equals(wartosc(plik, "token"))) {
                kod = 401;
            } else {
                String etag = '"' + Integer.toHexString(cialo.hashCode()) + '"';
                wymiana.getResponseHeaders().set("ETag", etag);
                if (etag.equals(wymiana.getRequestHeaders().getFirst("If-None-Match"))) kod = 304;
            }
            byte[] tresc = kod == 200 ? cialo.getBytes(StandardCharsets.UTF_8) : new byte[0];
            if (kod == 200) wymiana.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            wymiana.sendResponseHeaders(kod, tresc.length == 0 ? -1 : tresc.length);
            wymiana.getResponseBody().write(tresc);
            wymiana.close();
        });
        serwer.start();
        System.out.println("Serwer aplikacji: http://127.0.0.1:" + serwer.getAddress().getPort());
    }

    // Surowy tekst wartości klucza z najwyższego poziomu obiektu JSON albo null.
    static String wartosc(String json, String klucz) {
        int i = json.indexOf('{') + 1;
        while (json.charAt(i = pomin(json, i)) == '"') {
            int k = koniec(json, i);
            int v = pomin(json, pomin(json, k) + 1);
            int e = koniec(json, v);
            if (json.substring(i, k).equals('"' + klucz + '"')) return json.substring(v, e);
            i = pomin(json, e) + 1;
        }
        return null;
    }

    static int pomin(String s, int i) {
        while (Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    // Indeks tuż za wartością JSON zaczynającą się w i.
    static int koniec(String s, int i) {
        int glebokosc = 0;
        boolean napis = false;
        for (; i < s.length(); i++) {
            char c = s.charAt(i);
            if (napis) {
                if (c == '\\') i++;
                else if (c == '"' && !(napis = false) && glebokosc == 0) return i + 1;
            } else if (c == '"') napis = true;
            else if (c == '{' || c == '[') glebokosc++;
            else if (c == '}' || c == ']') { if (--glebokosc <= 0) return glebokosc == 0 ? i + 1 : i; }
            else if (glebokosc == 0 && (c == ',' || Character.isWhitespace(c))) return i;
        }
        return i;
    }
}
