/*
 * Displays an image in a WebView page generated from HTML, and lets the user switch to a second
 * "raw" URL or save the shown image to shared storage. The intent extras fill imageUrl and
 * rawImageUrl. currentImageUrl starts as imageUrl and is replaced by the raw URL once that button
 * is used; showImage and saveImage both read it. Saving downloads the file on a worker thread and
 * reports back through toasts on the UI thread. A tap anywhere on the page sends a JSON message
 * through a JavaScript bridge, which closes the activity.
 */
package tv.renvalio.android.peach.moviekb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

import tv.renvalio.android.data.deserializer.DeserializerUtils;
import tv.renvalio.android.misc.StorageUtils;

public class ImageDetailActivity extends Activity {

    /**
     * Both extras are read before the layout is set, and currentImageUrl is seeded with imageUrl,
     * so the first page and any save made before switching both use the normal image.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUrl = getIntent().getStringExtra(IMAGE_URL);
        rawImageUrl = getIntent().getStringExtra(RAW_IMAGE_URL);
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
        }

        currentImageUrl = imageUrl;

        setContentView(R.layout.image_detail_layout);
        showImage();
        bindButtonEvent();
    }

    /**
     * The show-raw button is wired only when a raw URL exists; the save button is always wired.
     */
    private void bindButtonEvent() {
        if (TextUtils.isEmpty(rawImageUrl)) {
            // 没有神图，隐藏之
            findViewById(R.id.showRawImage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.showRawImage).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showRawImage();
                }
            });
        }

        findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveImage();
            }
        });
    }

    /**
     * Rebuilding the page with the raw URL makes it the image later saves use too; hiding the
     * button keeps it from being pressed again.
     */
    private void showRawImage() {
        if (!TextUtils.isEmpty(rawImageUrl)) {
            currentImageUrl = rawImageUrl;
            showImage();
            findViewById(R.id.showRawImage).setVisibility(View.GONE);
        }
    }

    /**
     * The file name comes from the current URL through StorageUtils, and the file goes into a
     * "renvalio" folder under the shared Pictures directory.
     */
    private void saveImage() {
        if (!StorageUtils.checkAvailableStorage()) {
            Toast.makeText(getApplicationContext(),
                           "你的存储空间不够了，删掉一些不用的文件吧~",
                           Toast.LENGTH_LONG).show();
        } else {
            DownloadFromUrl(currentImageUrl, "renvalio",
                            StorageUtils.getFileNameFromUrl(currentImageUrl));
        }
    }

    /**
     * Network and file work run on a new thread. UI work is posted back through runOnUiThread. The
     * success toast and media scan happen only after every step has succeeded; a failed step shows
     * a failure toast instead.
     */
    public void DownloadFromUrl(final String DownloadUrl, final String path, final String fileName) {

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // mkdirs also creates any missing parent folders of the target folder.
                    File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    File dir = new File (root, path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    URL url = new URL(DownloadUrl);
                    final File file = new File(dir, fileName);

                    /* Open a connection to that URL. */
                    URLConnection ucon = url.openConnection();

                    /* Define InputStreams to read from the URLConnection. */
                    InputStream is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    /* Read bytes to the Buffer until there is nothing more to read(-1). */
                    ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                    int current = 0;
                    try {
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                    } finally {
                        // Closing the buffered stream also closes the connection's input stream
                        // underneath it.
                        bis.close();
                    }

                    /* Write the bytes read to the file. */
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(baf.toByteArray());
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
                            Toast.makeText(getApplicationContext(),
                                           "成功下载到 " + path + " 目录下，可在文件管理工具或图库中查看。",
                                           Toast.LENGTH_LONG).show();
                        }
                    }); // Show a message on main thread
                } catch (IOException e) {
                    // MalformedURLException is an IOException, so a bad URL gets the same failure
                    // toast as a failed read or write.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }


    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void showImage()
    {
        WebView webView = (WebView)findViewById(R.id.WebView);
        String html = "<body style=\"padding:0px; margin:0px; text-align:center; background:black;\">";
        // htmlEncode escapes quotes and angle brackets so the URL stays inside the src attribute;
        // String.valueOf turns a null URL into the text "null". The script added next finds this
        // element by its id "img". Once the image loads, it waits 300 ms if the body is 320 px
        // wide and 1 ms otherwise, then compares aspect ratios. For an 800x400 image (2.0) in a
        // 360x640 body (0.56), the image is relatively wider, so it fills the width, its height
        // becomes 180, and a top padding of (640 - 180) / 2 = 230 px centers it. A relatively
        // taller image fills the height instead.
        html += "<img id=\"img\" src=\"" + TextUtils.htmlEncode(String.valueOf(currentImageUrl)) + "\" />";

        //  让图片在屏幕中央垂直显示
        html += "<script>var img = document.getElementById(\"img\");" +
            "var lastBodyRatio = 0;" +
            "var img = document.getElementById(\"img\");" +
            "img.onload = function() {" +
            "    var imgWidth = img.offsetWidth;" +
            "    var imgHeight = img.offsetHeight;" +
            "    var windowWidth = document.body.clientWidth;" +
            "    var windowHeight = document.body.clientHeight;" +
            "    setTimeout(function() {" +
            "    imgWidth = img.offsetWidth;" +
            "    imgHeight = img.offsetHeight;" +
            "    windowWidth = document.body.clientWidth;" +
            "    windowHeight = document.body.clientHeight;" +
            "    if (imgWidth / imgHeight >= windowWidth / windowHeight) {" +
            "        img.style.width = '100%';" +
            "        img.style.height = '';" +
            "        img.style['padding-top'] = ((windowHeight - img.offsetHeight) / 2) + 'px';" +
            "    } else {" +
            "        img.style.width = '';" +
            "        img.style.height = '100%';" +
            "        img.style['padding-top'] = '';" +
            "    }}, windowWidth == 320 ? 300 : 1);" +
            "};" +
            "document.onclick = function() {" +
            "    AndroidUtils.setResult(JSON.stringify({" +
            "        action: 'imageClicked'," +
            "    }));" +
            "};" +
            "</script>";

        html += "</body>";

        // JavaScript must be enabled for the centering script and for the click bridge.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // setDisplayZoomControls exists only from API 11, so the on-screen zoom buttons are hidden
        // only there; pinch zoom still works.
        if (Build.VERSION.SDK_INT > 10) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        // The name "AndroidUtils" must match the object that the page's document.onclick calls.
        webView.addJavascriptInterface(new JavaScriptHandler(), "AndroidUtils");
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * setResult parses the message into a string map. The page sends {action: 'imageClicked'},
     * which matches here and finishes the activity. Malformed JSON is only printed.
     */
    public class JavaScriptHandler {
        @JavascriptInterface
        public void setResult(String result) {
            try {
                HashMap<String, String> map = DeserializerUtils.DEFAULT_OBJECT_MAPPER.readValue(result,
                        new TypeReference<HashMap<String, String>>() {});
                String action = map.get("action");
                if (action.equals("imageClicked")) {
                    finish();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Intent extra keys callers use to pass the two URLs; without the imageUrl extra, onCreate
     * calls finish.
     */
    public static String IMAGE_URL = "imageUrl";
    public static String RAW_IMAGE_URL = "rawImageUrl";
    private String imageUrl;
    private String rawImageUrl;
    /**
     * The URL currently displayed, and the one a save downloads.
     */
    private String currentImageUrl;
}
