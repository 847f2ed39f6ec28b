/*
 * Sends HTTP requests to the cloud and reports each outcome through a DroiError that the caller
 * passes in. request and upload first resolve the base URL through getBaseUrl, which fetches the
 * first entry of the IP list's "Result" array and caches it. Every exchange goes through call,
 * which moves the blocking work off the main thread by submitting it to a thread pool and waiting
 * for it. exchange writes a JSON body or streams a file, reads the response, and sets the error
 * from the answer's "Code" and "Message" fields; once a session token is set, it is sent on every
 * later request.
 */
package com.ixvirex.sdk.core.priv;

import android.os.Looper;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.sdk.DroiProgressCallback;
import com.ixvirex.sdk.internal.DroiLog;
import com.teltaria.aidlservice.internal.DroiConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP calls to the cloud. The base URL comes from the list at DroiConstants.IP_LIST_URL.
 */
public class ApiClient
{
    public enum RequestMode
    {
        DEFAULT
    }

    private static final String TAG = "ApiClient";
    /**
     * Set when the connection fails or the wait on the pool fails; 1070001 marks answers that are
     * missing or can't be parsed.
     */
    private static final int CONNECT_FAIL = 1070002;
    /**
     * A cached pool, so each concurrent main-thread call gets a thread and idle threads are
     * reused.
     */
    private static final ExecutorService NET = Executors.newCachedThreadPool();
    /**
     * Holds the cached base URL; fetchedFrom records the list URL it came from, and both are read
     * and written only inside synchronized getBaseUrl.
     */
    private static String baseUrl;
    private static String fetchedFrom;
    /**
     * Read by exchange on whichever thread runs it; while null, no session header is sent.
     */
    private static String sessionToken;

    public static void setSessionToken(String token)
    {
        sessionToken = token;
    }

    public static String request(String path, String method, String body,
            Map<String, String> headers, RequestMode mode, DroiError error)
    {
        String base = getBaseUrl(error);
        if(base == null)
        {
            return null;
        }
        // Encoded to UTF-8 bytes so that exchange can set the fixed length from the byte count
        // rather than the character count; for example, "é" is one character but two bytes.
        byte[] data = body == null ? null : body.getBytes(java.nio.charset.Charset.forName("UTF-8"));
        return call(base + path, method, data, null, null, null, error);
    }

    /**
     * Adds value to the field on the server; returns the "Result" object with the new value.
     */
    public static JSONObject atomicAdd(String table, String id, String key, int value,
            DroiError error)
    {
        try
        {
            // For key "score" and value 5, the body is a JSON object with "key" set to "score" and
            // "value" set to 5.
            String body = new JSONObject().put("key", key).put("value", value).toString();
            String ret = request("/droi/atomic/v2/" + table + "/" + id, "POST", body, null,
                    RequestMode.DEFAULT, error);
            // A failed request leaves ret null and the error set, so parsing is skipped; a
            // successful answer without "Result" throws and is reported as 1070001.
            return error.isOk() ? new JSONObject(ret).getJSONObject("Result") : null;
        }
        catch(JSONException e)
        {
            error.setCode(1070001);
            error.setAppendedMessage("parse json fail");
            return null;
        }
    }

    /**
     * Uploads the file's bytes; returns the "Result" object holding "_Id" and "Uri".
     */
    public static JSONObject upload(File file, Object source, DroiProgressCallback progress,
            DroiError error)
    {
        String base = getBaseUrl(error);
        if(base == null)
        {
            return null;
        }
        try
        {
            // The file name travels URL-encoded as the name parameter; with data null and file
            // set, exchange streams the file's bytes.
            String ret = call(base + "/droi/files/v2?name=" + URLEncoder.encode(file.getName(),
                    "UTF-8"), "POST", null, file, source, progress, error);
            return error.isOk() ? new JSONObject(ret).getJSONObject("Result") : null;
        }
        catch(IOException | JSONException e)
        {
            error.setCode(1070001);
            error.setAppendedMessage(e.toString());
            return null;
        }
    }

    /**
     * The server base URL that DroiConstants.IP_LIST_URL answers, fetched again when that setting
     * changes; null with the error set when it can't be had.
     */
    public static synchronized String getBaseUrl(DroiError error)
    {
        String listUrl = DroiConstants.IP_LIST_URL;
        // Fetches again when nothing is cached or when DroiConstants.IP_LIST_URL differs from the
        // URL the cache came from; otherwise no network call is made.
        if(baseUrl == null || !listUrl.equals(fetchedFrom))
        {
            // Runs while the class lock is held, so concurrent callers wait for one fetch instead
            // of each fetching the list.
            String ret = call(listUrl, "GET", null, null, null, null, error);
            if(!error.isOk())
            {
                return null;
            }
            try
            {
                // Only the first entry is kept: an answer whose "Result" is ["A","B"] caches "A".
                baseUrl = new JSONObject(ret).getJSONArray("Result").getString(0);
                // Recorded only after a successful parse, so a bad list is fetched again on the
                // next call.
                fetchedFrom = listUrl;
            }
            catch(JSONException e)
            {
                error.setCode(1070001);
                error.setAppendedMessage("bad ip list");
                return null;
            }
        }
        return baseUrl;
    }

    /**
     * Runs the exchange; on the main thread it runs on a network thread and waits for it.
     */
    private static String call(final String url, final String method, final byte[] data,
            final File file, final Object source, final DroiProgressCallback progress,
            final DroiError error)
    {
        // Threads without a looper fail the first check; only calls from the main thread go to the
        // pool, because Android forbids network access on the main thread, though the main thread
        // still blocks until the exchange ends.
        if(Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper())
        {
            try
            {
                return NET.submit(new Callable<String>()
                {
                    @Override
                    public String call()
                    {
                        return exchange(url, method, data, file, source, progress, error);
                    }
                }).get();
            }
            catch(Exception e)
            {
                // An interrupted wait, or any exception the task throws, is reported here as
                // CONNECT_FAIL.
                error.setCode(CONNECT_FAIL);
                error.setAppendedMessage(e.toString());
                return null;
            }
        }
        return exchange(url, method, data, file, source, progress, error);
    }

    private static String exchange(String url, String method, byte[] data, File file,
            Object source, DroiProgressCallback progress, DroiError error)
    {
        HttpURLConnection conn = null;
        String body;
        int status;
        try
        {
            conn = (HttpURLConnection)new URL(url).openConnection();
            // Timeouts are in milliseconds: ten seconds to connect and thirty seconds between
            // reads.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            if(sessionToken != null)
            {
                conn.setRequestProperty("X-Droi-Session-Token", sessionToken);
            }
            // A JSON body takes precedence over a file; fixed-length streaming sends data.length
            // as the Content-Length instead of buffering the whole body.
            if(data != null)
            {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            else if(file != null)
            {
                sendFile(conn, file, source, progress);
            }
            status = conn.getResponseCode();
            // A status of 400 or more reads the error stream, which may be null; the body is then
            // empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in == null ? "" : readAll(in);
        }
        catch(IOException e)
        {
            DroiLog.w(TAG, e);
            error.setCode(CONNECT_FAIL);
            error.setAppendedMessage(e.toString());
            return null;
        }
        finally
        {
            if(conn != null)
            {
                conn.disconnect();
            }
        }
        int code = 0;
        String message = null;
        try
        {
            JSONObject json = new JSONObject(body);
            // The answer's "Code" wins; without one, a status of 400 or more becomes 1070001 and a
            // lower status becomes 0. For example, status 404 with only "Message" "x" gives code
            // 1070001 and message "x".
            code = json.optInt("Code", status >= 400 ? 1070001 : 0);
            message = json.optString("Message", null);
        }
        catch(JSONException e)
        {
            // An empty or non-JSON body, such as the "" left by a missing error stream, becomes
            // 1070001 even on status 200.
            code = 1070001;
            message = "parse json fail";
        }
        error.setCode(code);
        error.setAppendedMessage(message);
        // The raw body is returned even when the code marks a failure, so callers check
        // error.isOk() before parsing it.
        return body;
    }

    private static void sendFile(HttpURLConnection conn, File file, Object source,
            DroiProgressCallback progress) throws IOException
    {
        // The length is read before the stream opens, and fixed-length mode expects exactly that
        // many bytes to be written.
        long max = file.length();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        conn.setFixedLengthStreamingMode(max);
        OutputStream out = conn.getOutputStream();
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] buf = new byte[8192];
            long current = 0;
            int n;
            while((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
                current += n;
                if(progress != null)
                {
                    // Reports the running total: a 20000-byte file gives 8192, 16384 and then
                    // 20000, each against a max of 20000.
                    progress.progress(source, current, max);
                }
            }
        }
        finally
        {
            in.close();
            out.close();
        }
    }

    private static String readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while((n = in.read(b)) > 0)
        {
            buf.write(b, 0, n);
        }
        in.close();
        // The collected bytes are decoded as UTF-8, matching the encoding used for request bodies.
        return buf.toString("UTF-8");
    }
}
