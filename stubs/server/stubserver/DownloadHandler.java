// Stand-in for the game's download server: serves each server's version file
// (GET /download/version/<server id>: the library version, file name, MD5 and CPU type) and the
// game library itself (GET /download/libcocos2dcpp.so), built from stubs/native/cocos2dcpp.c into
// <build.dir>/native.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class DownloadHandler implements HttpHandler {
    static final String LIB = "libcocos2dcpp.so";
    static final String VERSION = "1.0.0";

    private static Path library() {
        return Paths.get(System.getProperty("build.dir", "target"), "native", LIB);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/download/".length());
            Path lib = library();
            if (!ex.getRequestMethod().equals("GET") || !Files.isRegularFile(lib)) {
                send(ex, 404, new byte[0]);
            } else if (path.matches("version/[1-9][0-9]*")) {
                byte[] data = Files.readAllBytes(lib);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                    md5.append(String.format("%02x", b));
                }
                String json = "{\"version\":\"" + VERSION + "\",\"so\":\"" + LIB + "\",\"md5\":\"" + md5
                        + "\",\"cpu_type\":\"armeabi-v7a\",\"size\":" + data.length + "}";
                send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(LIB)) {
                send(ex, 200, Files.readAllBytes(lib));
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }
}
