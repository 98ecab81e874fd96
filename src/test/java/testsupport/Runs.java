package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the runs share: a local HTTP server on 127.0.0.1 and waiting for background work. */
public final class Runs {
    private Runs() {
    }

    /** Serves each path with its status and body; records the paths asked for. */
    public static final class Server {
        public final HttpServer http;
        public final List<String> requests = new ArrayList<String>();

        public Server(final Map<String, Object[]> routes) throws IOException {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                synchronized (requests) {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                }
                Object[] route = routes.getOrDefault(path, new Object[] {404, "not found"});
                byte[] body = route[1] instanceof byte[] ? (byte[]) route[1] : route[1].toString().getBytes("UTF-8");
                // A third element sends the body chunked, with no length given.
                exchange.sendResponseHeaders((Integer) route[0], route.length > 2 ? 0 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
        }

        public String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        public void stop() {
            http.stop(0);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Drops the listeners earlier runs left on the ActivityHelper singleton. */
    public static void clearActivityHelperListeners() {
        com.king.core.activityhelper.ActivityHelper helper = com.king.core.activityhelper.ActivityHelper.getInstance();
        ((List<?>) org.robolectric.util.ReflectionHelpers.getField(helper, "mLifeCycleListeners")).clear();
        ((List<?>) org.robolectric.util.ReflectionHelpers.getField(helper, "mResultListeners")).clear();
    }

    /** A small PNG of the given size. */
    public static byte[] png(int width, int height) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
