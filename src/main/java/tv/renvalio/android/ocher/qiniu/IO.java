/*
 * Uploads one file as a multipart form. putFile resolves the path on the caller's thread, then a
 * new thread reads the whole file, and post builds the full form in memory and sends it with a
 * fixed length. The outcome, either the raw answer bytes or the exception, is posted to the main
 * looper. post writes the computed crc32 back into the caller's PutExtra.
 */
package tv.renvalio.android.ocher.qiniu;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.commons.io.IOUtils;

import tv.renvalio.android.misc.FileUtils;

/**
 * Form upload of one file to the upload host: a multipart POST with the key, the token, the crc32
 * (unless the extra says not to check it), the extra's params and the file. It runs on its own
 * thread; the callback is called on the main thread.
 */
public class IO {
    public static final String UP_HOST = "http://up.example/";

    private static final String BOUNDARY = "----renvalio-upload-boundary";

    public static void putFile(Context context, final String upToken, final String key, Uri uri,
                               final PutExtra extra, final JSONObjectRet ret) {
        // The path is looked up on the calling thread, which may query the content resolver,
        // before the worker starts.
        final File file = new File(FileUtils.getPath(uri, context));
        // Bound to the main looper, so the callbacks run on the main thread whichever thread calls
        // putFile.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    final byte[] body = post(upToken, key, org.apache.commons.io.FileUtils.readFileToByteArray(file),
                            file.getName(), extra);
                    handler.post(new Runnable() {
                        public void run() {
                            ret.onSuccess(body);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            ret.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static byte[] post(String upToken, String key, byte[] data, String fileName, PutExtra extra) throws IOException {
        // The form is built completely in memory so that its exact size is known before sending.
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        field(form, "key", key);
        field(form, "token", upToken);
        // In AUTO mode the checksum is computed from the file bytes and stored back into
        // extra.crc32.
        if (extra.checkCrc == PutExtra.AUTO_CRC32) {
            CRC32 crc32 = new CRC32();
            crc32.update(data);
            extra.crc32 = crc32.getValue();
        }
        // Every mode except UNUSE sends crc32; modes other than AUTO send the value the caller
        // already put in extra.
        if (extra.checkCrc != PutExtra.UNUSE_CRC32) field(form, "crc32", String.valueOf(extra.crc32));
        // The extra params become plain form fields, in the map's iteration order.
        for (Map.Entry<String, String> param : extra.params.entrySet()) {
            field(form, param.getKey(), param.getValue());
        }
        // The file part comes last, typed by extra.mimeType or application/octet-stream when that
        // is null.
        form.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: " + (extra.mimeType == null ? "application/octet-stream" : extra.mimeType)
                + "\r\n\r\n").getBytes("UTF-8"));
        form.write(data);
        // The closing boundary ends with --, which marks the end of the multipart body.
        form.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

        HttpURLConnection connection = (HttpURLConnection) new URL(UP_HOST).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(60 * 1000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The body is sent unchunked with a Content-Length of form.size(), so the bytes
            // written must be exactly the form.
            connection.setFixedLengthStreamingMode(form.size());
            OutputStream out = connection.getOutputStream();
            form.writeTo(out);
            out.close();
            int status = connection.getResponseCode();
            // Example: 200 and 201 divide to 2 and pass, while 304 or 413 throw.
            if (status / 100 != 2) {
                throw new IOException("upload failed: HTTP " + status);
            }
            return IOUtils.toByteArray(connection.getInputStream());
        } finally {
            // disconnect runs in finally, whether the call succeeds or fails.
            connection.disconnect();
        }
    }

    /**
     * Writes one text part: the boundary, the disposition with the field name, a blank line, then
     * the value.
     */
    private static void field(ByteArrayOutputStream form, String name, String value) throws IOException {
        form.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value
                + "\r\n").getBytes("UTF-8"));
    }
}
