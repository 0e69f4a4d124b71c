/*
 * Opens a byte stream for a Uri by its scheme: http(s) through OkHttp, file or missing schemes as
 * a local path, and anything else through the content resolver. open reports success and leaves
 * the stream, its size and a copy hint in the public fields. The caller must close the stream.
 */
package com.dalrivia.csvgrapher.net;

import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dalrivia.libs.base.utils.AndroidContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamInfo {
    public InputStream inputStream;
    public long totalBytes;
    public boolean shouldMakeCopy = false;

    public InputStreamInfo() {

    }

    public static boolean isUrl(String scheme) {
        return "http".equals(scheme) || "https".equals(scheme);
    }

    public static boolean isFile(String scheme) {
        // A null or empty scheme counts as a file, so bare paths go to the file branch.
        return scheme == null || scheme.equals("file") || scheme.length() == 0;
    }

    public static boolean isOkHttpCode(int code) {
        return (code >= 200) && (code < 300);
    }

    public boolean open(Uri uri) {

        boolean ok = false;

        if (isUrl(uri.getScheme())) {

            // Remote and content sources are marked for copying; local files are not.
            shouldMakeCopy = true;
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(uri.toString()).build();
            try {
                // execute blocks on the network, so this must not run on the main thread.
                Response response = client.newCall(request).execute();
                if (isOkHttpCode(response.code())) {
                    // contentLength is -1 when the length is unknown; the body stays open as
                    // inputStream.
                    totalBytes = response.body().contentLength();
                    inputStream = response.body().byteStream();
                    ok = true;
                } else {
                    // Bodies of non-2xx responses are closed here, and open returns false.
                    response.body().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (isFile(uri.getScheme())) {
            shouldMakeCopy = false;
            File file = new File(uri.getPath());
            if (file.exists()) {
                totalBytes = file.length();
                try {
                    inputStream = new FileInputStream(file);
                    ok = true;
                } catch (FileNotFoundException e) {

                }
            }
        } else { // content
            shouldMakeCopy = true;
            totalBytes = -1;
            try {
                inputStream = AndroidContext.getContext().getContentResolver().openInputStream(uri);
                ok = true;
            } catch (FileNotFoundException e) {

            }
        }


        return ok;
    }
}
