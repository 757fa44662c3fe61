/*
 * Stand-in for the two servers the programs download from, which can't be had: the weather
 * server climate.example and the schedule server schedule.example. One small HTTP server that the
 * programs reach through the JVM proxy settings (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so it receives the full URL and answers from its own data files
 * (towns.txt, channels.txt, news.txt beside this class) in the single-byte code the programs read.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public final class ServerStandIn {
    static final Charset CODE = Charset.forName("windows-1251");
    static final String PATH_PREFIX = "tv";
    /** A schedule starts this many days before today and covers DAYS days. */
    static final int DAYS_BEFORE = 2;
    static final int DAYS = 7;
    private static final String[] WEATHER = {
        "ясно", "малооблачно", "облачно", "пасмурно", "небольшой дождь", "дождь", "ливень",
        "гроза", "небольшой снег", "снег", "метель", "туман", "мокрый снег", "ветер"
    };

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 takes a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ServerStandIn::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        String path = exchange.getRequestURI().getRawPath();
        try {
            if ("climate.example".equals(host) && path.equals("/town.php")) {
                send(exchange, townCode(exchange.getRequestURI().getRawQuery()).getBytes(CODE));
            } else if ("climate.example".equals(host) && path.startsWith("/mob0.7/")) {
                String[] parts = path.split("/");
                send(exchange, forecast(parts[2], Integer.parseInt(parts[3].replace(".txt", ""))).getBytes(CODE));
            } else if ("schedule.example".equals(host) && path.startsWith("/mob4/" + PATH_PREFIX + "/")) {
                String[] parts = path.split("/");
                schedule(exchange, parts[4].replace(".htm", ""));
            } else if ("schedule.example".equals(host) && path.equals("/mob/news.htm")) {
                byte[] body = news().getBytes(CODE);
                exchange.getResponseHeaders().set("TV_Length", String.valueOf(body.length));
                send(exchange, body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Rows of a data file, split at '|'; '#' starts a comment line. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ServerStandIn.class.getResourceAsStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        }
        return rows;
    }

    /** town.php?t=<name, %-escaped single-byte code>: the town's code, or 00000. */
    static String townCode(String query) throws IOException {
        String name = query != null && query.startsWith("t=") ? decodeName(query.substring(2)) : "";
        for (String[] town : rows("towns.txt")) {
            if (town[0].equalsIgnoreCase(name.trim())) {
                return town[1] + "\n";
            }
        }
        return "00000";
    }

    static String decodeName(String escaped) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '%') {
                bytes.write(Integer.parseInt(escaped.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c == '+' ? ' ' : c);
            }
        }
        return new String(bytes.toByteArray(), CODE);
    }

    /**
     * The forecast of a town for n days from today: dd.mm.yyyy| of today, then per day four
     * periods (night, morning, day, evening), each icon (hex 0..d)|text|. Empty for a town
     * without forecast data.
     */
    static String forecast(String code, int days) throws IOException {
        for (String[] town : rows("towns.txt")) {
            if (town[1].equals(code) && !town[2].isEmpty()) {
                int mean = Integer.parseInt(town[2]);
                LocalDate today = LocalDate.now(ZoneOffset.UTC);
                StringBuilder text = new StringBuilder(today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))).append('|');
                int[] periodShift = {-4, -1, 3, 0};
                for (int d = 0; d < days; d++) {
                    long seed = today.plusDays(d).toEpochDay() * 31 + code.hashCode();
                    for (int p = 0; p < 4; p++) {
                        int icon = (int) Math.floorMod(seed + p, (long) WEATHER.length);
                        int t = mean + periodShift[p] + (int) Math.floorMod(seed * 7 + p, 5L) - 2;
                        text.append(Integer.toHexString(icon)).append('|')
                            .append(t > 0 ? "+" : "").append(t).append("..").append(t > -2 ? "+" : "")
                            .append(t + 2).append(' ').append(WEATHER[icon]).append('|');
                    }
                }
                return text.toString();
            }
        }
        return "";
    }

    /** The unpacked schedule of a channel: start|days|0| then 4-digit minutes and title fields. */
    static String scheduleText(String[] channel, LocalDate start) {
        long startSeconds = start.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        StringBuilder text = new StringBuilder(Long.toHexString(startSeconds)).append('|')
            .append(String.format("%02d", DAYS)).append("|0|");
        for (int d = 0; d < DAYS; d++) {
            for (int p = 1; p < channel.length; p++) {
                int minutes = Integer.parseInt(channel[p].substring(0, 2)) * 60 + Integer.parseInt(channel[p].substring(2, 4));
                text.append(String.format("%04d", minutes)).append(channel[p].substring(4))
                    .append(channel[p].endsWith("Кино") ? " (" + start.plusDays(d).getDayOfMonth() + ")" : "").append('|');
            }
        }
        return text.append("0360|").toString();
    }

    private static void schedule(HttpExchange exchange, String id) throws IOException {
        for (String[] channel : rows("channels.txt")) {
            if (channel[0].equals(id)) {
                LocalDate start = LocalDate.now(ZoneOffset.UTC).minusDays(DAYS_BEFORE);
                ByteArrayOutputStream packed = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                    out.write(scheduleText(channel, start).getBytes(CODE));
                }
                byte[] body = packed.toByteArray();
                exchange.getResponseHeaders().set("TV_Length", String.valueOf(body.length));
                exchange.getResponseHeaders().set("TV_LastDate", start.plusDays(DAYS - 1).toString());
                exchange.getResponseHeaders().set("TV_LastNewsID", rows("news.txt").get(0)[0]);
                send(exchange, body);
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
    }

    /** |id|lead|headline|row|...|row, with no '|' after the last row. */
    static String news() throws IOException {
        return "|" + String.join("|", rows("news.txt").get(0));
    }
}
