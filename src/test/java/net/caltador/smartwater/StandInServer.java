package net.caltador.smartwater;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import net.caltador.smartwater.core.MyApplication;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts stubs/server.py on a free port for one test and points MyApplication's servers at it. */
public class StandInServer extends ExternalResource {
    private Process process;
    String base;

    @Override
    protected void before() throws Exception {
        // Screens of earlier tests are never destroyed: start each test with a fresh default EventBus.
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        process = new ProcessBuilder("python3", "stubs/server.py", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        base = "http://127.0.0.1:" + line.split(" ")[1] + "/";
        MyApplication.ServerIP = MyApplication.NewUpdateServerIP = MyApplication.CompanyServerIP = base;
        MyApplication.ContourServerIP = base;
        MyApplication.FlashFloodUrl = base + "flashflood/";
        MyApplication.VideoUrl = base + "VideoService/";
        MyApplication.typhoonUrl = base + "typhoon/index.html";
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /** A server on a free port that answers every request with body and keeps each request's body. */
    static HttpServer answering(String body, final List<String> requests) throws IOException {
        final byte[] bytes = body.getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) request.write(buffer, 0, n);
            requests.add(request.toString("UTF-8"));
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
