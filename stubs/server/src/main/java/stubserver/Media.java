/*
 * Part of the stand-in backend (stubs/server): the files it serves. Cover images are plain
 * one-colour PNGs drawn on request, audio is a short tone (8 kHz, 8-bit mono WAV) computed from
 * the item's id and length, lyrics are LRC text from the catalog; uploads are served back as
 * stored. Range requests get 206 partial content, so streaming and resumed downloads work.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Media {
    private static final int RATE = 8000;
    private static final ConcurrentHashMap<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Media() {
    }

    static long wavSize(int seconds) {
        return 44L + (long) RATE * seconds;
    }

    /** A stable colour for an image id, its hue from the id, dark enough for white text (contrast 7 or more, 3 at half opacity). */
    private static int rgb(String key) {
        return rgb(key, 0.7f, 0.35f);
    }

    private static int rgb(String key, float saturation, float brightness) {
        return java.awt.Color.HSBtoRGB((key.hashCode() & 0xffff) / 65535f, saturation, brightness) & 0xffffff;
    }

    private static String decimal(int c) {
        return (c >> 16) + "," + (c >> 8 & 0xff) + "," + (c & 0xff);
    }

    /** The image's colour as the app reads picColor and an episode's or artist's bgc: "r,g,b" in decimal. */
    static String color(String key) {
        return decimal(rgb(key));
    }

    /** The image's colour as a show's page reads its bgc: "#rrggbb". */
    static String hex(String key) {
        return String.format("#%06x", rgb(key));
    }

    /** A light tint of the image's hue, "r,g,b": black text reads on it, also darkened a little (contrast 4.5 or more). */
    static String tint(String key) {
        return decimal(rgb(key, 0.45f, 0.9f));
    }

    /** Serves /img/..., /audio/..., /lrc/... and /dl/...; false for any other path. */
    static boolean serve(StubServer.Req r, HttpExchange ex, Catalog c, Store store) throws IOException {
        String p = r.path;
        byte[] body;
        String type;
        if (p.startsWith("/img/")) {
            String name = p.substring(5);
            synchronized (store) {
                body = store.images.get(name);
            }
            if (body == null && name.endsWith(".png")) body = CACHE.computeIfAbsent(name, Media::png);
            type = "image/png";
        } else if (p.startsWith("/audio/") && p.endsWith(".wav")) {
            String id = p.substring(7, p.length() - 4);
            body = wavFor(c, id);
            type = "audio/wav";
            String range = ex.getRequestHeaders().getFirst("Range");
            // a play is counted when a stream starts from its beginning
            if (body != null && (range == null || range.trim().startsWith("bytes=0-")) && !"HEAD".equals(r.method)) {
                synchronized (store) {
                    store.bump("stream:" + id);
                }
            }
        } else if (p.startsWith("/lrc/") && p.endsWith(".lrc")) {
            body = lrc(c, p.substring(5, p.length() - 4));
            type = "text/plain; charset=utf-8";
        } else if (p.startsWith("/dl/")) {
            String[] d;
            synchronized (store) {
                d = store.downloads.get(p.substring(4));
            }
            body = d == null ? null : wavFor(c, d[1]);
            type = "audio/wav";
        } else {
            return false;
        }
        if (body == null) {
            StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return true;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int n = body.length;
            int from, to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, n - Integer.parseInt(m.group(2)));
                to = n - 1;
            } else {
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
            }
            if (from >= n || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
                StubServer.send(ex, 416, type, new byte[0]);
                return true;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
            StubServer.send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
            return true;
        }
        StubServer.send(ex, 200, type, body);
        return true;
    }

    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = rgb("img/" + name);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The tone for a song, episode or video id, or an audio ad's ("ad-stub-" and its space's name,
     * as long as the space's "sec", 5 s when it names none); null for an unknown id.
     */
    private static byte[] wavFor(Catalog c, String id) {
        if (id.startsWith("ad-")) return CACHE.computeIfAbsent("wav" + id, k -> wav(880, c.adSpaces.stream()
                .filter(a -> id.equals("ad-stub-" + J.str(a, "name"))).mapToInt(a -> J.num(a, "sec")).filter(s -> s > 0).findFirst().orElse(5)));
        JsonObject item = c.songs.get(id);
        if (item == null) item = c.episodes.get(id);
        if (item == null) item = c.videos.get(id);
        if (item == null) return null;
        int seconds = J.num(item, "sec");
        int hz = 220 + (Integer.parseInt(id) % 24) * 20;
        return CACHE.computeIfAbsent("wav" + id, k -> wav(hz, seconds));
    }

    static byte[] wav(int hz, int seconds) {
        int n = RATE * seconds;
        byte[] b = new byte[44 + n];
        put(b, 0, "RIFF");
        le(b, 4, 36 + n, 4);
        put(b, 8, "WAVEfmt ");
        le(b, 16, 16, 4);
        le(b, 20, 1, 2);            // PCM
        le(b, 22, 1, 2);            // mono
        le(b, 24, RATE, 4);
        le(b, 28, RATE, 4);         // byte rate
        le(b, 32, 1, 2);            // block align
        le(b, 34, 8, 2);            // bits per sample
        put(b, 36, "data");
        le(b, 40, n, 4);
        for (int i = 0; i < n; i++) {
            double fade = Math.min(1, Math.min(i, n - i) / (RATE * 0.05));
            b[44 + i] = (byte) (128 + 60 * fade * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return b;
    }

    private static void put(byte[] b, int at, String s) {
        System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, b, at, s.length());
    }

    private static void le(byte[] b, int at, int v, int len) {
        for (int i = 0; i < len; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    /** Lyrics as LRC, the lines spread evenly over the song. */
    private static byte[] lrc(Catalog c, String id) {
        JsonObject song = c.songs.get(id);
        if (song == null || !c.lyrics.has(id)) return null;
        List<?> lines = J.GSON.fromJson(c.lyrics.get(id), List.class);
        int ms = J.num(song, "sec") * 1000 / Math.max(1, lines.size());
        StringBuilder sb = new StringBuilder("[ti:" + J.str(song, "name") + "]\n[ar:"
                + J.str(c.artistOf(song), "name") + "]\n");
        for (int i = 0; i < lines.size(); i++) {
            int t = i * ms;
            sb.append(String.format("[%02d:%02d.%02d]%s\n", t / 60000, t / 1000 % 60, t / 10 % 100, lines.get(i)));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
