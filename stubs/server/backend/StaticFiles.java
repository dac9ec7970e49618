// Stand-in for the app's backend server, which can't be had here: the files it hands out.
// /img/<anything> is a small plain placeholder PNG (one solid colour chosen from the path), standing in
// for the seed's pictures; /uploads/<name> is a file a client uploaded; the app download (seed setting
// app.apk) is a small file. None of them needs a login.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StaticFiles {

    private static final int[] COLOURS = {
            0x4A90D9, 0xE5734F, 0x5CB85C, 0xF0AD4E, 0x9B59B6, 0x1ABC9C, 0xD9534F, 0x7F8C8D, 0x34495E, 0xE67E22
    };

    private StaticFiles() {
    }

    static boolean serves(State state, String path) {
        return path.startsWith("/img/") || path.startsWith("/uploads/") || path.equals(apkPath(state));
    }

    static void serve(HttpExchange ex, State state, String path) throws IOException {
        byte[] data;
        String type;
        if (path.startsWith("/img/")) {
            data = png(160, 120, COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)]);
            type = "image/png";
        } else if (path.startsWith("/uploads/")) {
            String name = path.substring("/uploads/".length());
            Path file = state.uploads.resolve(name).normalize();
            if (name.isEmpty() || !file.startsWith(state.uploads) || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            data = Files.readAllBytes(file);
            type = URLConnection.guessContentTypeFromName(name);
            if (type == null) {
                type = "application/octet-stream";
            }
        } else {
            data = apk();
            type = "application/vnd.android.package-archive";
        }
        send(ex, 200, type, ex.getRequestMethod().equals("HEAD") ? null : data);
    }

    private static String apkPath(State state) {
        return Api.s(state.setting("app"), "apk");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** The download behind /new_ver: a small archive holding one text entry. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write("Stand-in download served by the stand-in backend.\n".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A w x h PNG of one RGB colour (8-bit truecolour, no filter). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            int row = y * (w * 3 + 1);
            raw[row] = 0; // filter type none
            for (int x = 0; x < w; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0}); // bit depth 8, colour type RGB
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
