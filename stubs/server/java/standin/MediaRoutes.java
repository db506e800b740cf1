// Stand-in back end: the upload host (form uploads signed with the app's upload keys) and the
// image hosts that serve stored files by key (seeded images, uploads and the social accounts' icons).
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MediaRoutes {
    /** The placeholder keys and bucket of tv.renvalio.android.ocher.qiniu.Config. */
    static final String ACCESS_KEY = "<access key>";
    static final String SECRET_KEY = "<secret key>";
    static final String BUCKET = "renvalio";

    static final String[] IMAGE_HOSTS = {"images.example", "media-host.example"};

    private final Store store;

    MediaRoutes(Store store) {
        this.store = store;
        for (List<ObjectNode> records : store.collections()) {
            for (ObjectNode record : records) seedImages(record, 64, 64);
        }
        // The icons the stand-in Umeng social SDK gives its accounts.
        for (String platform : new String[]{"sina", "qzone", "tencent"}) {
            store.files.put("sns/" + platform + ".png", png("sns/" + platform, 64, 64));
        }
    }

    void register(StandInServer server) {
        server.onHost("up.example", "/", this::upload);
        for (String host : IMAGE_HOSTS) {
            server.onHost(host, "/@/:name", this::image);
            server.onHost(host, "/@/:dir/:name", this::image);
        }
    }

    /**
     * A multipart form upload: the token must be signed with the keys, for this bucket and not
     * expired; the crc32, when sent, must match. The file is stored under the key.
     */
    private Object upload(StandInServer.Request request) throws Exception {
        if (!"POST".equals(request.method)) throw new StandInServer.ApiError(405, "POST only");
        Map<String, byte[]> form = multipart(request);
        String token = text(form, "token");
        if (token == null) throw new StandInServer.ApiError(401, "token is missing");
        String[] parts = token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            throw new StandInServer.ApiError(401, "bad token");
        }
        JsonNode policy = StandInServer.JSON.readTree(Base64.getUrlDecoder().decode(parts[2]));
        // The scope must equal the bucket exactly, so a "bucket:key" scope, which Qiniu accepts
        // for uploads to that one key, is refused here with 401; other put-policy fields such as
        // returnBody are never read.
        if (!BUCKET.equals(policy.path("scope").asText())) throw new StandInServer.ApiError(401, "wrong bucket");
        if (policy.path("deadline").asLong() < Store.now()) throw new StandInServer.ApiError(401, "token expired");
        byte[] file = form.get("file");
        if (file == null) throw new StandInServer.ApiError(400, "file is missing");
        String crc = text(form, "crc32");
        if (crc != null) {
            CRC32 crc32 = new CRC32();
            crc32.update(file);
            if (crc32.getValue() != Long.parseLong(crc)) throw new StandInServer.ApiError(400, "crc32 mismatch");
        }
        String key = text(form, "key");
        // A form without a key is refused with 400 here, whereas Qiniu then names the file by its
        // hash or by the policy's saveKey.
        if (key == null || key.length() == 0) throw new StandInServer.ApiError(400, "key is missing");
        store.files.put(key, file);
        // Only the key is answered, while Qiniu's default answer also carries the file's hash.
        return Store.object().put("key", key);
    }

    /** A stored file by its key (the path after "/@/"). */
    private Object image(StandInServer.Request request) {
        String dir = request.pathParams.get("dir");
        String key = (dir == null ? "" : dir + "/") + request.pathParams.get("name");
        byte[] bytes = store.files.get(key);
        if (bytes == null) throw new StandInServer.ApiError(404, "no file " + key);
        return new StandInServer.Raw(bytes, contentType(bytes));
    }

    private static String sign(String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(StandInServer.Request request) {
        String contentType = request.headers.get("content-type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw new StandInServer.ApiError(400, "not a multipart form");
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        byte[] body = request.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            form.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String contentType(byte[] bytes) {
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') return "image/png";
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) return "image/jpeg";
        if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    /**
     * Seeded records name images on the image hosts that no one uploaded: each gets a small PNG
     * made from its key (the record's width and height, at most 320, else 64 x 64).
     */
    private void seedImages(JsonNode node, int width, int height) {
        if (node.isObject() && node.has("width") && node.has("height")) {
            width = Math.max(1, Math.min(320, node.path("width").asInt(64)));
            height = Math.max(1, Math.min(320, node.path("height").asInt(64)));
        }
        if (node.isTextual()) {
            for (String host : IMAGE_HOSTS) {
                String prefix = "http://" + host + "/@/";
                if (node.asText().startsWith(prefix)) {
                    String key = node.asText().substring(prefix.length()).split("\\?")[0];
                    if (!store.files.containsKey(key)) store.files.put(key, png(key, width, height));
                }
            }
        }
        for (Iterator<JsonNode> it = node.elements(); it.hasNext(); ) seedImages(it.next(), width, height);
    }

    /** A solid PNG whose colour comes from the key. */
    static byte[] png(String key, int width, int height) {
        try {
            int hash = key.hashCode();
            byte r = (byte) (0x40 + ((hash >> 16) & 0x7f)), g = (byte) (0x40 + ((hash >> 8) & 0x7f)), b = (byte) (0x40 + (hash & 0x7f));
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = r;
                row[2 + x * 3] = g;
                row[3 + x * 3] = b;
            }
            for (int y = 0; y < height; y++) deflater.write(row);
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
