/*
 * Sends multipart form POSTs through OkHttp and reports each outcome to a KGNetworkCallback. The
 * public senders build a parameter list, store the app id and secret in static fields, and pass to
 * postDecodeSyn. postDecodeSyn signs the request from those fields, enqueues it, and routes the
 * reply through handleResponse to sendSuccessResult or sendFailResult. postDecodeCard and
 * postVideo post to the base URL, so initClient must run first or they fail with code 404.
 */
package com.almetix.kgocr.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class KGHttpRequestUtils {
    public static final String TAG = "KGHttpRequestUtils";
    private static String baseUrl = "";
    private static String appId = "";
    private static String appSecret = "";
    /**
     * Hashes the string's platform-default bytes with MD5 and writes each byte as two lowercase
     * hex digits. Masking with 0xff turns byte -1 into "ff", and padding turns byte 10 into "0a".
     * Returns an empty string if MD5 is unavailable.
     */
    private static String md5Hex (String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes());

            String md5HexStr = "";
            for (byte b : digest) {
                String subStr = Integer.toHexString(b & 0xff);
                md5HexStr += ((subStr.length() == 1) ? "0" + subStr : subStr);
            }
            return md5HexStr;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null for a null list. Otherwise it skips null values and any type other than String,
     * Integer or byte[]. Strings and integers go out as UTF-8 text parts, and byte arrays as
     * octet-stream file parts whose filename is the parameter name.
     */
    private static MultipartBody buildMultipartBody(final KGApiParameterList parameters) {
        MultipartBody result = null;

        if (parameters != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            for (KGApiParameter p : parameters) {
                if (p.value == null) {
                    continue;
                }
                if (p.value instanceof String) {
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + p.name + "\""),
                            RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), (String) p.value));
                } else if (p.value instanceof Integer) {
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + p.name + "\""),
                            RequestBody.create(MediaType.parse("text/plain; charset=UTF-8"), String.valueOf(p.value)));
                } else if (p.value instanceof byte[]) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) p.value);
                    builder.addFormDataPart(p.name, p.name, requestBody);
                }
            }

            builder.setType(MultipartBody.FORM);
            result = builder.build();
        }

        return result;
    }

    /**
     * Only forwards to postDecodeSyn, which already queues the request without blocking.
     */
    private static void postDecodeAsync(String url, final KGApiParameterList parameters, final KGNetworkCallback callback){
        postDecodeSyn(url, parameters, callback);
    }

    /**
     * Only HTTP 200 counts as success and passes the body text on. Other codes send their code and
     * body to failed, and a null response sends code 0 with an empty message.
     */
    private static void handleResponse(Response response,KGNetworkCallback callback) throws IOException{
        if (response != null) {
            int respCode = response.code();
            if (respCode == HttpURLConnection.HTTP_OK) {
                String respString = response.body().string();
                if (respString != null) {
                    sendSuccessResult(callback, respString);
                } else {
                    sendFailResult(callback, 0, "");
                }
            } else {
                sendFailResult(callback, respCode, response.body().string());
            }
        } else {
            sendFailResult(callback, 0, "");
        }
    }

    /**
     * 初始化客户端
     *
     * @param baseUrl
     */
    public static void initClient(String baseUrl) {
        KGHttpRequestUtils.baseUrl = baseUrl;
    }

    public static void postDecodeCard(String appId, String appSecret, byte[] picture, KGNetworkCallback callback) {
        KGApiParameterList parameters = KGApiParameterList.create();

        // These form fields carry the fixed literals shown; the appId and appSecret arguments are
        // used only for the signing headers.
        parameters.with("api_id", "YOUR_API_ID");
        parameters.with("api_secret", "YOUR_API_SECRET");
        parameters.with("file", picture);
        // Must be stored before posting, because postDecodeSyn reads these static fields to sign
        // the request.
        KGHttpRequestUtils.appId = appId;
        KGHttpRequestUtils.appSecret = appSecret;
        postDecodeAsync(baseUrl,parameters,callback);
    }

    /**
     * 以表单形式异步提交参数
     */
    public static void postDecodeSyn(String url, final KGApiParameterList parameters, final KGNetworkCallback callback) {
        OkHttpClient client;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each call builds a fresh client with 20-second connect, write and read timeouts.
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20 , TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        client = builder.build();
        // A null or empty URL fails with code 404 before any network work.
        if(url == null || "".equals(url)){
            sendFailResult(callback,404,"URL无效");
            return;
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.addHeader("tosign_app_id",appId);
        long timeMillis = System.currentTimeMillis();
        requestBuilder.addHeader("tosign_time",timeMillis+"");
        // The signature is the MD5 hex of appId, time and appSecret joined by dots, e.g. id "a",
        // time 1000 and secret "s" hash "a.1000.s".
        requestBuilder.addHeader("tosign_sign",md5Hex(appId+"."+timeMillis+"."+appSecret));
        MultipartBody multipartBody = buildMultipartBody(parameters);
        // With a null parameter list no body is set, so the request goes out as a GET.
        if (multipartBody != null) {
            requestBuilder.post(multipartBody);
        }
        try {
            // A malformed URL makes url() throw IllegalArgumentException, which is also reported
            // as 404.
            requestBuilder.url(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            sendFailResult(callback,404,"URL无效");
            return;
        }
        Request request = requestBuilder.build();
        // enqueue returns at once, and the callback methods later run on an OkHttp worker thread,
        // not the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                sendFailResult(callback,404,"网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(response,callback);
            }
        });
    }

    /**
     * 人脸,身份核验
     * @param url
     * @param appId
     * @param appSecret
     * @param name
     * @param id
     * @param picture
     * @param callback
     */
    public static void postVerifyLiveness(String url, String appId , String appSecret,
                                      String name, String id,
                                      byte[] picture,
                                      KGNetworkCallback callback){
        // Unlike the other senders this one posts to the given url rather than baseUrl, adding
        // name and id_number text parts and the picture as liveness_data_file.
        KGApiParameterList parameters = KGApiParameterList.create();

        parameters.with("api_id", "YOUR_API_ID");
        parameters.with("api_secret", "YOUR_API_SECRET");
        parameters.with("name",name);
        parameters.with("id_number",id);
        parameters.with("liveness_data_file", picture);
        KGHttpRequestUtils.appId = appId;
        KGHttpRequestUtils.appSecret = appSecret;
        postDecodeAsync(url,parameters,callback);
    }

    public static void postVideo(String appId,String appSecret,String videoPath,KGNetworkCallback callback){
        KGApiParameterList parameters = KGApiParameterList.create();
        byte[] video;
        // The file is read into a byte array before sending; a read error reports code 0 and sends
        // nothing.
        try {
            video = LivenessUtils.readFile(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
            sendFailResult(callback, 0, "视频文件无效");
            return;
        }

        parameters.with("api_id", "YOUR_API_ID");
        parameters.with("api_secret", "YOUR_API_SECRET");
        parameters.with("file", video);
        KGHttpRequestUtils.appId = appId;
        KGHttpRequestUtils.appSecret = appSecret;
        postDecodeAsync(baseUrl,parameters,callback);
    }

    /**
     * Both result helpers do nothing for a null callback.
     */
    public static void sendFailResult(final  KGNetworkCallback callback,int httpCode,String result){
        if( callback != null ){
            callback.failed(httpCode,result);
        }
    }

    public static void sendSuccessResult(final KGNetworkCallback callback,String result){
        if( callback != null ){
            callback.completed(result);
        }
    }
}
