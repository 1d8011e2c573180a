/*
 * Stand-in for an IP camera (Foscam, D-Link or generic MJPEG) reached over plain HTTP. It serves a
 * multipart/x-mixed-replace MJPEG stream of a few generated JPEG frames at the stream paths the app
 * uses, keeps the flip/mirror settings that the control CGIs set and report, and answers every other
 * control CGI (pan/tilt) with 200. It binds to 127.0.0.1 on a free port.
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class CameraStandIn {

    private static final List<String> STREAMS = Arrays.asList("videostream.cgi", "cgi-bin/CGIStream.cgi",
            "video1.mjpg", "video/mjpg.cgi", "video.cgi");
    private static final String BOUNDARY = "ipcamera";

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<byte[]> frames = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "camera-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;
    private volatile boolean running = true;
    private String foscamFlip = "0";
    private String mirror = "off";
    private String flip = "off";

    private CameraStandIn() throws IOException {
        Color[] colours = {new Color(0x1565C0), new Color(0x2E7D32), new Color(0xC62828)};
        for (int i = 0; i < colours.length; i++) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(colours[i]);
            g.fillRect(0, 0, 320, 240);
            g.setColor(Color.WHITE);
            g.fillRect(40 + i * 90, 90, 60, 60);
            g.dispose();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", jpeg);
            frames.add(jpeg.toByteArray());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static CameraStandIn start() throws IOException {
        return new CameraStandIn();
    }

    /** The camera address to enter in the app's camera settings. */
    public String address() {
        return "127.0.0.1";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The paths (with query) the app has requested, oldest first. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        running = false;
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String query = ex.getRequestURI().getQuery();
            // The query's user and password parameters are never read, so every request gets
            // through; the cameras this imitates check credentials (in the query or by HTTP
            // authentication) and refuse wrong ones.
            requests.add(query == null ? path : path + "?" + query);
            if (STREAMS.contains(path)) {
                stream(ex);
                return;
            }
            String reply;
            synchronized (this) {
                if (path.equals("camera_control.cgi") && "5".equals(param(query, "param"))) {
                    foscamFlip = param(query, "value");
                } else if (path.equals("config/sensor.cgi") && query != null) {
                    mirror = param(query, "mirror") != null ? param(query, "mirror") : mirror;
                    flip = param(query, "flip") != null ? param(query, "flip") : flip;
                }
                if (path.equals("get_camera_params.cgi")) {
                    // Only flip follows what the app set. Resolution, brightness, contrast, mode
                    // and frame rate are fixed here, whereas a real Foscam camera reports its
                    // current settings.
                    reply = "var resolution=32;\nvar brightness=96;\nvar contrast=4;\nvar mode=1;\nvar flip="
                            + foscamFlip + ";\nvar fps=0;\n";
                } else if (path.equals("config/sensor.cgi")) {
                    reply = "mirror=" + mirror + "\nflip=" + flip + "\nexposuremode=auto\n";
                } else {
                    reply = "ok.\n";
                }
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** Sends the frames in turn, about five a second, until the client goes away or the camera stops. */
    private void stream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=" + BOUNDARY);
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; running; i++) {
                byte[] frame = frames.get(i % frames.size());
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the client closed the stream, or the camera stopped
        }
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}
