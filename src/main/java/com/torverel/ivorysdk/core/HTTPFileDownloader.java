/*
 * Downloads one URL on an AsyncTask background thread, using the stored ETag to decide between
 * cached data and a fresh download, and reports the outcome to native code. The outcome is a load
 * from the native cache, the downloaded bytes with their new ETag, or an error.
 * RunHTTPFileDownloader starts a task with id, url and etag; CancelHTTPFileDownloader cancels it.
 */
package com.torverel.ivorysdk.core;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPFileDownloader extends AsyncTask<String, Void, Void> {
    public String _url;

    /**
     * The values must come in the order id, url, etag, since doInBackground reads them by index
     * outside its try block. The etag may be null or empty to skip the conditional request.
     */
    public static HTTPFileDownloader RunHTTPFileDownloader(String... url) {
    	HTTPFileDownloader task = new HTTPFileDownloader();
        task.execute(url);
        return task;
    }

    /**
     * The argument must be a task returned by RunHTTPFileDownloader, otherwise the cast throws.
     * cancel(true) also interrupts the running thread.
     */
    public static void CancelHTTPFileDownloader(Object task) {
        ((HTTPFileDownloader)task).cancel(true);
    }

    // Package-private constructor, instances are created through RunHTTPFileDownloader.
    HTTPFileDownloader() {}

    @Override
    protected Void doInBackground(String... args) {
        String id = args[0];
        String url = args[1];
        String etag = args[2];

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();

            connection.setUseCaches(true); // get from cache if possible
            connection.setConnectTimeout(10000); // 10 seconds

            // The stored etag is sent exactly as given.
            if (etag != null && !etag.isEmpty()) {
                connection.setRequestProperty("If-None-Match", etag);
            }

            connection.connect();

            String newEtag = "";
            if (connection.getHeaderField("ETag") != null
                    && !connection.getHeaderField("ETag").isEmpty()) {
                // Quotes are stripped before comparing, so a header of "abc" in quotes becomes
                // abc. The stored etag therefore has to be kept unquoted for a match.
                newEtag = connection.getHeaderField("ETag").replace("\"", "");
            }

            boolean shouldUseCache = (etag != null
                    && !etag.isEmpty()
                    && etag.equals(newEtag));

            // If the tags match but native code has no cached data, the code goes on to the status
            // check. A 304 reply then counts as an error, because only 200 is accepted.
            if (shouldUseCache && TryLoadDataFromCache(id)) {
                OnHTTPFileLoadedFromCache(id);
                return null;
            }

            if (connection.getResponseCode() != HttpURLConnection. HTTP_OK) {
                OnHTTPFileDownloadError(id);
                return null;
            }

            inputStream = connection.getInputStream();

            try {
                int numRead;
                byte[] buf = new byte[4096];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Reading stops when read returns 0 or -1, and the whole body is gathered in
                // memory.
                while ((numRead = inputStream.read(buf)) > 0) {
                    byteArrayOutputStream.write(buf, 0, numRead);
                }

                OnHTTPFileDownloaded(id, newEtag,
                        byteArrayOutputStream.toByteArray(),
                        byteArrayOutputStream.toByteArray().length);
            } catch (IOException ex) {
                PlatformHelper.Instance.LogErrorNative("Failed while reading bytes from " + u.toExternalForm() + ":" + ex.getMessage());
                ex.printStackTrace();
                OnHTTPFileDownloadError(id);
            }
        } catch (Exception ex) {
            PlatformHelper.Instance.LogErrorNative("Exception when downloading file:\n" + ex.getMessage());
            OnHTTPFileDownloadError(id);
        } finally {
            // The finally block runs on every path, including the early returns, so the stream is
            // closed and the connection released each time.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (connection != null) connection.disconnect();
        }
        return null;
    }
    public native boolean TryLoadDataFromCache(String id);
    public native void OnHTTPFileLoadedFromCache(String id);
    public native void OnHTTPFileDownloadError(String id);
    public native void OnHTTPFileDownloaded(String id, String etag, byte[] data, int dataSize);
}
