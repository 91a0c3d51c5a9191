/*
 * Stand-in, on this machine's loopback, for the three data services the app reads and no run here
 * reaches: the weather service's rain radar images (served by file name from a folder, 404 for a
 * frame it lacks), the air-quality readings page, and the traffic camera feed (built from the cameras
 * it holds, 50 entries a page, honouring ?$skip=N, each image link pointing back at this server) with
 * the camera pictures.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.weldevia.sgrainnowcast.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    public static final int PAGE_SIZE = 50;
    /** Where the data for a start ships: readings page, camera list and pictures, sample radar frames. */
    public static final File DATA = new File("stubs/data");

    private final HttpServer server;
    private final File rainFolder;
    /** The readings page served; null answers 404. */
    public volatile byte[] readingsPage;
    private final List<String> cameraIds = new ArrayList<String>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

    public StandInServer(File rainFolder) throws IOException {
        this.rainFolder = rainFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A server holding the shipped readings page and cameras, serving frames from rainFolder. */
    public static StandInServer withShippedData(File rainFolder) throws IOException {
        StandInServer server = new StandInServer(rainFolder);
        server.readingsPage = Files.readAllBytes(new File(DATA, "pm25.html").toPath());
        File[] samples = new File(DATA, "cameras").listFiles();
        List<String> ids = Files.readAllLines(new File(DATA, "cameras.txt").toPath());
        for (int i = 0; i < ids.size(); i++) {
            server.addCamera(ids.get(i), Files.readAllBytes(samples[i % samples.length].toPath()));
        }
        return server;
    }

    /** Adds a camera to the feed, after those already held; an id given twice stands twice in the feed. */
    public synchronized void addCamera(String id, byte[] picture) {
        cameraIds.add(id);
        pictures.put(id, picture);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's service URLs at this server. */
    public void pointAppHere() {
        AppConstants.BASE_MAP_URL = url() + "/rain/base.png";
        AppConstants.RAIN_LATEST_PREFIX = url() + "/rain/dpsri_70km_";
        AppConstants.RAIN_ANIMATION_PREFIX = url() + "/rain/dpsri_70km_";
        AppConstants.RAIN_240KM_PREFIX = url() + "/rain/dpsri_240km_";
        AppConstants.PSI_URL = url() + "/pm25";
        AppConstants.TRAFFIC_IMAGE_URL = url() + "/feed";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Writes the 70 km and 240 km frames for every 5 minutes of the two hours up to now, under the
     * names the app asks for, cycling through the sample frames shipped in stubs/data/frames.
     */
    public static void makeFrames(File folder) throws IOException {
        File[] samples = new File(DATA, "frames").listFiles();
        java.util.Arrays.sort(samples);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        Calendar time = Calendar.getInstance();
        time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) / 5 * 5);
        for (int step = 0; step <= 24; step++) {
            byte[] sample = Files.readAllBytes(samples[(24 - step) % samples.length].toPath());
            String name = format.format(time.getTime()) + "0000dBR.dpsri.png";
            Files.write(new File(folder, "dpsri_70km_" + name).toPath(), sample);
            Files.write(new File(folder, "dpsri_240km_" + name).toPath(), sample);
            time.add(Calendar.MINUTE, -5);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith("/rain/")) {
            File frame = new File(rainFolder, path.substring(path.lastIndexOf('/') + 1));
            body = frame.isFile() ? Files.readAllBytes(frame.toPath()) : null;
        } else if (path.equals("/pm25")) {
            body = readingsPage;
        } else if (path.equals("/feed")) {
            String query = exchange.getRequestURI().getQuery();
            // Only a query that begins with $skip= is read here, and any other query option is
            // ignored, whereas an OData service, whose Atom namespaces this feed copies, accepts
            // $skip in any position among its query options.
            int skip = query != null && query.startsWith("$skip=") ? Integer.parseInt(query.substring(6)) : 0;
            body = feed(skip).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/camera/")) {
            synchronized (this) {
                body = pictures.get(path.substring(8).replace(".jpg", ""));
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** One page of the camera feed in the Atom shape of the real service, updated now (UTC). */
    private synchronized String feed(int skip) {
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\""
                + " xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n"
                + "<title type=\"text\">Traffic-Images</title>\n"
                + "<updated>" + Instant.now().truncatedTo(ChronoUnit.SECONDS) + "</updated>\n");
        for (int i = skip; i < Math.min(skip + PAGE_SIZE, cameraIds.size()); i++) {
            String id = cameraIds.get(i);
            feed.append("<entry><content type=\"application/xml\">\n<m:properties>\n<d:CameraID>").append(id)
                    .append("</d:CameraID>\n<d:ImageLink>").append(url()).append("/camera/").append(id)
                    .append(".jpg</d:ImageLink>\n</m:properties>\n</content></entry>\n");
        }
        return feed.append("</feed>\n").toString();
    }
}
