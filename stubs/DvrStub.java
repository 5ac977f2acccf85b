// Stand-in for the DVRs that the programs poll: Hikvision ISAPI and CP Plus / Dahua CGI, as the
// programs call them. A plain replacement that lets them run here, not the devices' firmware.
//
//   java stubs/DvrStub.java DEVICES_FILE PORT...
//
// One process stands for every device in DEVICES_FILE. It listens on each PORT on all local
// addresses and picks the device by the 127.0.0.x address a request came in on. One line a device:
//   ip user password disk capacity freespace first-recording cam1 cam2 cam3
// disk is ok, error or none; first-recording is like 2026-09-10T08:00:00; each camera is video,
// novideo or black. Every request must carry the device's Basic credentials.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class DvrStub {

    record Device(String user, String password, String disk, String capacity, String freeSpace,
            LocalDateTime firstRecording, String[] cameras) {
    }

    static final DateTimeFormatter ISAPI_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static final DateTimeFormatter CGI_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    // The programs send CGI dates zero-padded or not, as in 2019-5-1 12:00:00.
    static final DateTimeFormatter CGI_QUERY_TIME = DateTimeFormatter.ofPattern("u-M-d H:m:s");

    static final Map<String, Device> devices = new HashMap<>();
    // The search window of each mediaFileFind object, by object id.
    static final Map<String, LocalDateTime[]> findObjects = new ConcurrentHashMap<>();
    static final AtomicInteger lastObject = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 10 || f[0].startsWith("#")) {
                continue;
            }
            devices.put(f[0], new Device(f[1], f[2], f[3], f[4], f[5], LocalDateTime.parse(f[6]),
                    new String[] {f[7], f[8], f[9]}));
        }
        for (int i = 1; i < args.length; i++) {
            HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[i])), 50);
            server.createContext("/", DvrStub::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("DVR stand-in: " + devices.size() + " devices on ports " + String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String ip = ex.getLocalAddress().getAddress().getHostAddress();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            System.out.println(ip + " " + ex.getRequestMethod() + " " + ex.getRequestURI());
            Device d = devices.get(ip);
            if (d == null) {
                send(ex, 404, "no device at " + ip + "\n");
                return;
            }
            String credentials = Base64.getEncoder().encodeToString((d.user() + ":" + d.password()).getBytes(StandardCharsets.UTF_8));
            if (!("Basic " + credentials).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"DVR\"");
                send(ex, 401, "Unauthorized\n");
                return;
            }
            Matcher channel = Pattern.compile("/ISAPI/Streaming/channels/(\\d+)/picture").matcher(path);
            if (path.equals("/ISAPI/ContentMgmt/Storage/hdd")) {
                send(ex, 200, hddList(d));
            } else if (channel.matches()) {
                sendJpeg(ex, d, Integer.parseInt(channel.group(1)) / 100, 704, 576);
            } else if (path.equals("/ISAPI/ContentMgmt/search")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                LocalDateTime first = firstRecordingIn(d, isapiTime(body, "startTime"), isapiTime(body, "endTime"));
                send(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CMSearchResult>\n"
                        + "<numOfMatches>" + (first == null ? 0 : 1) + "</numOfMatches>\n<matchList>\n"
                        + (first == null ? "" : "<searchMatchItem>\n<trackID>101</trackID>\n<startTime>"
                                + ISAPI_TIME.format(first) + "</startTime>\n</searchMatchItem>\n")
                        + "</matchList>\n</CMSearchResult>\n");
            } else if (path.equals("/cgi-bin/storageDevice.cgi")) {
                send(ex, 200, d.disk().equals("none") ? "Plug=0\n" : "Plug=1\nBad=" + (d.disk().equals("ok") ? 0 : 1) + "\n");
            } else if (path.equals("/cgi-bin/snapshot.cgi")) {
                sendJpeg(ex, d, Integer.parseInt(query.getOrDefault("channel", "0")) + 1, 176, 144);
            } else if (path.equals("/cgi-bin/mediaFileFind.cgi")) {
                mediaFileFind(ex, d, query);
            } else {
                send(ex, 404, "not found\n");
            }
        }
    }

    static void mediaFileFind(HttpExchange ex, Device d, Map<String, String> query) throws IOException {
        String action = query.getOrDefault("action", "");
        String object = query.getOrDefault("object", "");
        if (action.equals("factory.create")) {
            String id = String.valueOf(lastObject.incrementAndGet());
            findObjects.put(id, new LocalDateTime[2]);
            send(ex, 200, "result=" + id + "\r\n");
        } else if (!findObjects.containsKey(object)) {
            send(ex, 400, "Error\n");
        } else if (action.equals("findFile")) {
            findObjects.put(object, new LocalDateTime[] {
                LocalDateTime.parse(query.get("condition.StartTime"), CGI_QUERY_TIME),
                LocalDateTime.parse(query.get("condition.EndTime"), CGI_QUERY_TIME)});
            send(ex, 200, "OK\n");
        } else if (action.equals("findNextFile")) {
            LocalDateTime[] window = findObjects.get(object);
            LocalDateTime first = window[0] == null ? null : firstRecordingIn(d, window[0], window[1]);
            // Every findNextFile call here answers with the same single file and ignores any count
            // parameter. A real CGI device instead moves on through the found files and answers
            // found=0 once they run out.
            send(ex, 200, first == null ? "found=0\n" : "found=1\nitems[0].Channel=0\nitems[0].StartTime=" + CGI_TIME.format(first) + "\n");
        } else if (action.equals("close") || action.equals("destroy")) {
            if (action.equals("destroy")) {
                findObjects.remove(object);
            }
            send(ex, 200, "OK\n");
        } else {
            send(ex, 400, "Error\n");
        }
    }

    static String hddList(Device d) {
        if (d.disk().equals("none")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hddList>\n</hddList>\n";
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hddList>\n<hdd>\n<id>1</id>\n"
                + "<status>" + d.disk() + "</status>\n"
                + "<capacity>" + d.capacity() + "</capacity>\n"
                + "<freeSpace>" + d.freeSpace() + "</freeSpace>\n</hdd>\n</hddList>\n";
    }

    // The first recorded moment inside the window, or null where the recording starts after it.
    static LocalDateTime firstRecordingIn(Device d, LocalDateTime start, LocalDateTime end) {
        if (d.firstRecording().isAfter(end)) {
            return null;
        }
        return d.firstRecording().isAfter(start) ? d.firstRecording() : start;
    }

    static LocalDateTime isapiTime(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
        m.find();
        return LocalDateTime.parse(m.group(1), ISAPI_TIME);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    // A frame of camera n: video is a scene with no banner, novideo a dark frame with NO VIDEO
    // written large inside x 180-530, y 250-350, black is all black.
    static void sendJpeg(HttpExchange ex, Device d, int n, int width, int height) throws IOException {
        if (n < 1 || n > 3) {
            send(ex, 404, "no camera " + n + "\n");
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        String state = d.cameras()[n - 1];
        if (state.equals("video")) {
            g.setPaint(new GradientPaint(0, 0, new Color(60, 110, 170), width, height, new Color(190, 170, 120)));
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(70, 130, 60));
            g.fillRect(width / 8, height / 2, width / 3, height / 3);
            g.setColor(new Color(150, 60, 50));
            g.fillOval(width / 2, height / 4, width / 4, height / 3);
        } else if (state.equals("novideo")) {
            g.setColor(new Color(16, 16, 48));
            g.fillRect(0, 0, width, height);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 52));
            g.drawString("NO VIDEO", 200, 320);
        }
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, jpeg.size());
        ex.getResponseBody().write(jpeg.toByteArray());
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<?xml") ? "application/xml" : "text/plain");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
