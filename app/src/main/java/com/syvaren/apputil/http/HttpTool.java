/*
 * Wraps HttpURLConnection for form POST requests, image downloads and a connectivity check, all as
 * static methods. getHttpURLConnection builds a POST connection with 30-second timeouts and form
 * headers. getString(url, data) passes that connection to getString(con, data), which writes an
 * optional UTF-8 body, reads a 200 response as text and disconnects. getImage collects response
 * bytes through readStream for getBitmap, while getHttpBitmap decodes the response stream
 * directly.
 */
package com.syvaren.apputil.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络方法
 */
public class HttpTool {


    /** 用户关键的手机信息 */
    public static String MODEL = "0000";
    public static String systemInfo = "android";

    static {
        systemInfo += Build.VERSION.RELEASE;
        // Runs after the field initializer above, so code outside the class reads the device model
        // rather than the initial value.
        MODEL = Build.MODEL;

    }


    /**
     * 打开到 URL 的连接，目前总是返回 null
     * 
     * @param url
     * @return
     */
    public static String DownloadString(String url) throws Exception {
        getHttpURLConnection(url);

        return null;
    }

    /**
     * Joins the lines without separators, so a body of two lines a and b comes back as ab; closing
     * the reader also closes the given stream.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
        String reData = reader.readLine();
        StringBuilder strBuilder = new StringBuilder();
        while (reData != null) {
            strBuilder.append(reData);
            reData = reader.readLine();
        }
        reader.close();
        return strBuilder.toString();
    }

    public static Bitmap getBitmap(String src) throws Exception {
        // getImage returns null for any status other than 200, and then bn.length throws a
        // NullPointerException to the caller; decodeByteArray returns null for bytes it cannot
        // decode.
        byte[] bn = getImage(src);
        return BitmapFactory.decodeByteArray(bn, 0, bn.length);

    }


    /**
     * Catches every failure and returns null instead, so a null result can mean a connection
     * error, an HTTP error status that makes getInputStream throw, or data that cannot be decoded.
     */
    public static Bitmap getHttpBitmap(String src) {
        Bitmap bm = null;
        try {
            InputStream is = getHttpURLConnection(src).getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return bm;

    }


    /**
     * 获取网络连接
     * 
     * @param params
     * @return
     */
    public static HttpURLConnection getHttpURLConnection(String params) throws Exception {
        try {
            URL url = new URL(params);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(30000);// 设置服务权限响应时间为30秒
            con.setReadTimeout(30000);// 设置获取数据超时时间为30秒
            // This static setting affects connections created later anywhere in the process; the
            // per-connection call below still turns redirects off for this connection.
            HttpURLConnection.setFollowRedirects(true);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(false);
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            con.setRequestProperty("Charsert", "UTF-8");
            return con;
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("getHttpURLConnection has IOException");
        }
    }
    /**
     * 下载图片字节
     * 
     * @param path
     * @return
     */
    public static byte[] getImage(String path) throws Exception {

        URL url = new URL(path);
        HttpURLConnection conn;
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");

        conn.setConnectTimeout(8000);
        // getResponseCode sends the request; the body is read only for 200, and any other status
        // returns null.
        if (conn.getResponseCode() == 200) {
            InputStream in = conn.getInputStream();
            return readStream(in);
        }
        return null;
    }


    /**
     * 接口方式获取获取网络连接数据
     * 
     * @param url
     * @param data
     * @return
     */
    public static String getString(String url,String data) throws Exception {
        return getString(getHttpURLConnection(url), data);
    }

    /**
     * 接口方式获取获取网络连接数据
     * 
     * @param con
     * @return
     */
    public static String getString(HttpURLConnection con) throws IOException {
        return getString(con, "");
    }

    /**
     * 接口方式获取获取网络连接数据
     * 
     * @param con
     * @return
     */
    public static String getString(HttpURLConnection con, String data) throws IOException {
        StringBuilder strBuilder = new StringBuilder();
        if (con == null) {
            throw new IOException("connection not open");
        }
        try {
            // Null or empty data sends no body; closing the writer closes the connection's output
            // stream, which completes the body before the response code is requested.
            if (data != null && data.length() > 0) {
                con.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();
            }


            if (con.getResponseCode() == 200) {
                // 获取响应的输入流，并将流中的内容转换为字符串
                strBuilder.append(convertStreamToString(con.getInputStream()));
            } else {
                throw new IOException("connection fail");
            }
        } catch (Exception e) {
            // Every failure, the non-200 case included, is replaced by one IOException with the
            // same message, so callers cannot tell causes apart from it.
            e.printStackTrace();
            throw new IOException("get fail");
        } finally {
            con.disconnect();
        }
        return strBuilder.toString();
    }

    /**
     * 检测网络连接，在3G与WI-FI都判断，是为了提交请求，避免一次不必要的网络连接
     * 
     * @param context
     * @return
     */
    public static boolean isNetAccess(Context context) {

        boolean bIsConnFlag = false;
        // Checks only the mobile and Wi-Fi network types, so a device connected solely through
        // another type, such as Ethernet, gets false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(connectivityManager.TYPE_MOBILE);

        // 设备不支持该网络类型时返回 null
        NetworkInfo.State mobile = networkInfo != null ? networkInfo.getState() : null;

        networkInfo = connectivityManager.getNetworkInfo(connectivityManager.TYPE_WIFI);

        NetworkInfo.State wifi = networkInfo != null ? networkInfo.getState() : null;

        if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {

            bIsConnFlag = true;

        }

        return bIsConnFlag;

    }
    /**
     * 将流转换为字节数组
     * 
     * @param inStream 传入的流
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream) throws Exception {

        // Copies in chunks of up to 1024 bytes, so a 2500-byte stream typically takes three reads
        // of 1024, 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);

        }
        outStream.close();
        // Closes the input stream for the caller; closing a ByteArrayOutputStream has no effect,
        // so toByteArray still returns the data.
        inStream.close();
        return outStream.toByteArray();
    }
}
