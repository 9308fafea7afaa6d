/*
 * start binds the loopback server once per process but re-points MapSettings at its port on every
 * call. Each response is a 64x64 single-colour 8-bit RGB PNG whose colour is the low 24 bits of
 * the request path's hash, with every row's filter byte left at zero.
 */
package settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * LOCAL REPLACEMENT of the map image service (www.mapsource.example, proc.mapsource.example),
 * which cannot be reached. A loopback HTTP server that answers every map path
 * ({@code <base>/<map type>/<country>/<region>/<time slot>}) with a plain PNG image whose colour
 * is taken from the path, so that each map and slot gives its own picture.
 *
 * {@code LocalMapImages.start()} listens on 127.0.0.1 (an ephemeral port) and points the maps
 * screen's image addresses at it (MapSettings.setMapsBaseUrl).
 */
public class LocalMapImages {
    private static final int SIZE = 64;
    private static LocalMapImages running;

    private final HttpServer server;

    private LocalMapImages() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized LocalMapImages start() {
        if (running == null) {
            try {
                running = new LocalMapImages();
            } catch (IOException e) {
                throw new IllegalStateException("Local map images could not start", e);
            }
        }
        MapSettings.setMapsBaseUrl("http://127.0.0.1:" + running.server.getAddress().getPort());
        return running;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] png = png(exchange.getRequestURI().getPath().hashCode());
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    static byte[] png(int rgb) throws IOException {
        byte[] row = new byte[1 + SIZE * 3];
        for (int x = 0; x < SIZE; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < SIZE; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(SIZE).putInt(SIZE).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
