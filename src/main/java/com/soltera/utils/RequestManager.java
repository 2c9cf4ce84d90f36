/*
 * Sends signed HTTP requests through one shared OkHttp client and hands the results back on the
 * Android main thread. request, requestPost and requestPostJson work the same way: genMd5Sig
 * computes a signature over the raw parameter map, selected values are then URL-encoded in place,
 * and concatParams appends the parameters in sorted key order after a leading sig parameter.
 * OkHttp reports results and failures on its background threads, and they are reposted through
 * mDelivery so that RequestListener methods run on the main looper. Every host is resolved through
 * HttpDns, which prefers an address from GetIPUtils and otherwise uses system DNS. getInstance
 * must be called before any request, and the instance keeps the first Context it receives.
 */
package com.soltera.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelvilin.JniUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    /**
     * Static so that the static genMd5Sig can use it; its getString call produces the sig query
     * value.
     */
    public static JniUtils jniUtils = new JniUtils();
    /**
     * PEM text that the constructor passes to setCertificates as a UTF-8 byte stream; if it is not
     * one well-formed X.509 block, parsing throws and setCertificates only prints the error.
     */
    private String CER_BANGBANG =
            "-----BEGIN CERTIFICATE-----\n" +
                    "MIIFVzCCBD+gAwIBAgIQKKH4S1msafHd6rw6XaoaajANBgkqhkiG9w0BAQsFADCB\n" +
                    "kDELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\n" +
                    "A1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxNjA0BgNV\n" +
                    "BAMTLUNPTU9ETyBSU0EgRG9tYWluIFZhbGlkYXRpb24gU2VjdXJlIFNlcnZlciBD\n" +
                    "QTAeFw0xNjAxMDIwMDAwMDBaFw0xNzAxMDEyMzU5NTlaMFUxITAfBgNVBAsTGERv\n" +
                    "bWFpbiBDb250cm9sIFZhbGlkYXRlZDEUMBIGA1UECxMLUG9zaXRpdmVTU0wxGjAY\n" +
                    "BgNVBAMTEWJhcGkubG9uZ2RhamkuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\n" +
                    "MIIBCgKCAQEAtXEeAHYHdxH9tSgsDSSaw56eaVMNLb03QyHf695qU+KAVZY3H2eg\n" +
                    "Ly2+DVeIPGjIBQkRa1uq36IUZXgrG3tvQ54H4Hb3OeSbuvGKawBY5BskZ4UIJwtR\n" +
                    "XFtABCzBQH0sps1ZLrcQuTI644SEUJCfipUOZN6gkNbQYHDbzz43CSTv5RsLZL3M\n" +
                    "E3VfJIQgMYklEzfKu27NEXiZ77rmptNTzC+uhUCAJ3ex3DoMiEUE+YLMh8Z7ccVR\n" +
                    "gxRm1NGD6BkkUzLg8K8/0cwTs3rIsFU+/jha2mKJHK1LN4hPPrukU44vdtT/Ilu2\n" +
                    "3CUZDZsy/h/J8BRQJrr/ejcBQob7QRHzNQIDAQABo4IB5TCCAeEwHwYDVR0jBBgw\n" +
                    "FoAUkK9qOpRaC9iQ6hJWc99DtDoo2ucwHQYDVR0OBBYEFNV3h3uMzDPTb9i+/vox\n" +
                    "htcDTVFfMA4GA1UdDwEB/wQEAwIFoDAMBgNVHRMBAf8EAjAAMB0GA1UdJQQWMBQG\n" +
                    "CCsGAQUFBwMBBggrBgEFBQcDAjBPBgNVHSAESDBGMDoGCysGAQQBsjEBAgIHMCsw\n" +
                    "KQYIKwYBBQUHAgEWHWh0dHBzOi8vc2VjdXJlLmNvbW9kby5jb20vQ1BTMAgGBmeB\n" +
                    "DAECATBUBgNVHR8ETTBLMEmgR6BFhkNodHRwOi8vY3JsLmNvbW9kb2NhLmNvbS9D\n" +
                    "T01PRE9SU0FEb21haW5WYWxpZGF0aW9uU2VjdXJlU2VydmVyQ0EuY3JsMIGFBggr\n" +
                    "BgEFBQcBAQR5MHcwTwYIKwYBBQUHMAKGQ2h0dHA6Ly9jcnQuY29tb2RvY2EuY29t\n" +
                    "L0NPTU9ET1JTQURvbWFpblZhbGlkYXRpb25TZWN1cmVTZXJ2ZXJDQS5jcnQwJAYI\n" +
                    "KwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmNvbW9kb2NhLmNvbTAzBgNVHREELDAqghFi\n" +
                    "YXBpLmxvbmdkYWppLmNvbYIVd3d3LmJhcGkubG9uZ2RhamkuY29tMA0GCSqGSIb3\n" +
                    "DQEBCwUAA4IBAQA+Jtf/V3vNCawB4o/dyurlMvijOjk2OcJEQzxX/MHJy5uQjylB\n" +
                    "QXfbYKiPd9K/aWLbIqluQHiHzC1HKPJ/AN6PTY2ZCwXI7HSMHMJ3doOHUpb+o94b\n" +
                    "9avjQ34zGzA7vHKbJW4VnQiddB477d+yfG5nLUzHZWKBw7JbIS5b5fWhieA75FZU\n" +
                    "t6BhkVjCLb+ovLdIydWmtaKNFYYFqArKR0T5XgRRl5yIM/0YS4t3JL4BbLAfZsgX\n" +
                    "WPhUKDFq0vEvmWVWrok4ETjrr3cz+csrsNpqVPvoF+L86qFTKkx0TkW4jKEmnR+H\n" +
                    "Gz49pnThf9kOHDMf6SxArMHAO4rgTPJj7FXQ\n" +
                    "-----END CERTIFICATE-----\n";

    private 	static final String TAG = RequestManager.class.getSimpleName();
    /**
     * Only values that contain a character in U+4E00–U+9FA5, or one of & = + # % that would split
     * or change the query, are URL-encoded. Every other value goes into the query unchanged.
     */
    private static final Pattern ENCODED_VALUE = Pattern.compile("[\\u4e00-\\u9fa5&=+#%]");
    /**
     * Created lazily by getInstance; the private constructor makes this the only instance.
     */
    private  static RequestManager mInstance;
    /**
     * One client serves every call, so all requests share its HttpDns resolver.
     */
    private OkHttpClient okHttpClient;
    /**
     * Bound to the main looper so that listener callbacks and toasts run on the UI thread rather
     * than on OkHttp worker threads.
     */
    private  Handler mDelivery;
    /**
     * Overwritten by each response that reaches the is_login branch of request(); holds the last
     * parsed body.
     */
    private JSONObject jsonObject;
    private String is_login;
    /**
     * Last URL built by getUrl; each call replaces it.
     */
    private String signedUrl;
    private SharedPreferencesUtils sp;
    HttpDns httpDns;
    /**
     * The Context from the first getInstance call; contexts passed to later calls are ignored.
     * Used for network checks and toasts.
     */
    Context context;
    /**
     * Both methods are called on the main thread. onFailure receives fixed text, not the exception
     * message.
     */
    public interface RequestListener {
        void onResponse(String response);
        void onFailure(String error);
    }
    /**
     * Builds the client with HttpDns as its resolver, then the main-thread handler and the
     * preferences wrapper, and loads CER_BANGBANG through setCertificates. Java always supports
     * UTF-8, so the catch branch is not reached in practice.
     */
    private RequestManager(Context context) {
        this.context = context;
        if (httpDns == null)
        httpDns = new HttpDns();
        okHttpClient = new OkHttpClient.Builder().dns(httpDns)
                .build();
        mDelivery = new Handler(Looper.getMainLooper());
        sp = new SharedPreferencesUtils(context);
        try {
            setCertificates(new ByteArrayInputStream(CER_BANGBANG.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }
    //单例设计模式
    public static RequestManager getInstance(Context mContext){

        // Double-checked locking: the outer test skips the class lock once the instance exists,
        // and the inner test stops two threads that both saw null from each building an instance.
        if (mInstance == null) {
            synchronized (RequestManager.class) {
                if (mInstance == null) {
                    mInstance = new RequestManager(mContext);
                }
            }
        }
        return mInstance;

    }

    /**
     * Sends url unchanged and unsigned, and hands the caller's callback straight to OkHttp, so
     * that callback runs on an OkHttp worker thread, not through mDelivery.
     */
    public void get(String url, Callback callback) {
        LogUtils.showLog(url);
        Request request = new Request.Builder().url(url).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }
    /**
     * With a null par the url is requested as given. Otherwise values matched by ENCODED_VALUE are
     * replaced in the caller's map by their encoded form, so the map has changed after the call.
     */
    public void request(Map<String, String> par, String url, final RequestListener requestListener) {
        String mUrl = url;
        if (par != null) {
            Log.d(TAG, "begin request");
            // Computed before encoding, so sig covers the original values while the query carries
            // the encoded ones.
            String sig = genMd5Sig(url, par);
            Log.d(TAG, "after genMd5Sig");
            String tmp_string = null;
            String temp;
            for (Map.Entry<String, String> e : par.entrySet()) {
                temp = e.getValue();
                // Values must be non-null; genMd5Sig has already thrown NullPointerException on a
                // null value.
                Matcher matcher = ENCODED_VALUE.matcher(temp);
                if (matcher.find()) {
                    try {
                        // Example: the value a&b becomes a%26b. URLEncoder also turns spaces into
                        // '+', but only in values that matched.
                        tmp_string = URLEncoder.encode(e.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        Log.d(TAG," request exception");
                        e1.printStackTrace();
                    }
                    par.remove(par.keySet());
                    // With a HashMap, replacing the value of an existing key is not a structural
                    // change, so the entrySet iteration continues.
                    par.put(e.getKey(), tmp_string);
                }
            }
            Log.d(TAG," request finish");
            String concat = concatParams(par);
            // Example: sig S and par {b=2, a=1} give url?sig=S&a=1&b=2. An empty map leaves a
            // trailing '&' after the sig value.
            mUrl = url + "?sig=" + sig + "&" + concat;
            Log.d(TAG,"request url ="+mUrl);
        }

        LogUtils.showLog(mUrl);
        Log.d(TAG,"url ="+mUrl);
        Request request = new Request.Builder().url(mUrl).build();
        Call call = okHttpClient.newCall(request);
        // Only transport errors (IOException) reach onFailure. Every HTTP status, error codes
        // included, arrives in onResponse with its body.
        call.enqueue(
                new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,"result "+"请求失败");
                        requestListener.onFailure("请求失败");
                        // The toast is added only when the device reports no network, after
                        // onFailure has already been delivered.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtil.showShort(context, "你的网络连接异常，请检查网络状态");
                        }
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read here, on the OkHttp worker thread, because reading it does
                // network I/O; only the finished string is posted to the main thread.
                final String result = response.body().string();
                mDelivery.post(
                            new Runnable() {
                                @Override
                                public void run() {

                                    LogUtils.showLog(result);
                                    Log.d(TAG,"result" + result);
                                    // A plain substring test: any body that contains the text
                                    // is_login, even inside another value, takes the JSON path. If
                                    // the parsed object lacks that key, getString throws and no
                                    // listener is called.
                                    if (!result.contains("is_login")) {
                                        LogUtils.showLog("no is_login");
                                        requestListener.onResponse(result);
                                    } else {
                                        try {
                                            jsonObject = new JSONObject(result);
                                            is_login = jsonObject.getString("is_login");
                                            // Any value other than the string "true" is reported
                                            // as onFailure("login invalid"). If the JSON does not
                                            // parse, neither listener method is called.
                                            if ("true".equals(is_login)) {
                                                LogUtils.showLog("has is_login true");
                                                requestListener.onResponse(result);
                                            } else {
                                                LogUtils.showLog("has is_login false");
                                                requestListener.onFailure("login invalid");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

            }

        });
    }

    /**
     * Signs and builds the URL the same way as request(), and sends the form from builder as the
     * POST body. There is no is_login check: every received body goes to onResponse.
     */
    public void requestPost(FormBody.Builder builder, Map<String, String> par, String url, final RequestListener requestListener) {
        String mUrl = url;
        if (par != null) {
            String sig = genMd5Sig(url, par);
            String tmp_string = null;
            String temp;
            for (Map.Entry<String, String> e : par.entrySet()) {
                temp = e.getValue();
                Matcher matcher = ENCODED_VALUE.matcher(temp);
                if (matcher.find()) {
                    try {
                        tmp_string = URLEncoder.encode(e.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    par.remove(par.keySet());
                    par.put(e.getKey(), tmp_string);
                }
            }
            String concat = concatParams(par);
            mUrl = url + "?sig=" + sig + "&" + concat;
        }

        LogUtils.showLog("mUrl = " + mUrl);
        Log.d(TAG, "mUrl = " + mUrl);

        Request request = new Request.Builder()
                .url(mUrl)
                .post(builder.build())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike request(), the toast is shown before onFailure is delivered.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtil.showShort(context, "你的网络连接异常，请检查网络状态");
                        }
                        requestListener.onFailure("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Decodes the bytes as UTF-8 whatever charset the response declares, while
                // request() uses body().string(), which follows the declared charset.
                final String result = new String(response.body().bytes(), "UTF-8");
                    LogUtils.showLog(result);
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                            requestListener.onResponse(result);
                    }
                });

            }
        });
    }
    /**
     * Sends json as an application/json body. Signing still covers only par, so the JSON content
     * is not part of sig.
     */
    public void requestPostJson(String json, Map<String, String> par, String url, final RequestListener requestListener) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // OkHttp encodes the string with the charset named in the media type, here UTF-8.
        RequestBody body = RequestBody.create(JSON, json);
        String mUrl = url;
        if (par != null) {
            String sig = genMd5Sig(url, par);
            String tmp_string = null;
            String temp;
            for (Map.Entry<String, String> e : par.entrySet()) {
                temp = e.getValue();
                Matcher matcher = ENCODED_VALUE.matcher(temp);
                if (matcher.find()) {
                    try {
                        tmp_string = URLEncoder.encode(e.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    par.remove(par.keySet());
                    par.put(e.getKey(), tmp_string);
                }
            }
            String concat = concatParams(par);
            mUrl = url + "?sig=" + sig + "&" + concat;
        }

        LogUtils.showLog("mUrl = " + mUrl);
        Log.d(TAG, "mUrl = " + mUrl);

        Request request = new Request.Builder()
                .url(mUrl)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtil.showShort(context, "你的网络连接异常，请检查网络状态");
                        }
                        requestListener.onFailure("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String result = new String(response.body().bytes(), "UTF-8");
                LogUtils.showLog(result);
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        requestListener.onResponse(result);
                    }
                });


            }
        });
    }


    /**
     * @param certificates 配置证书
     */
    public void setCertificates(InputStream... certificates)
    {
        // Each stream is parsed as X.509 and stored in a new, empty key store under the aliases
        // "0", "1", … in argument order. The store then initialises a TrustManagerFactory and a
        // TLS SSLContext. Any failure, such as malformed PEM, is printed and swallowed, so the
        // constructor does not fail here.
        try
        {
            CertificateFactory certificateFactory = CertificateFactory
                    .getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // load(null) creates an empty store; without it setCertificateEntry throws
            // KeyStoreException because the store is uninitialised.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates)
            {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias,
                        certificateFactory.generateCertificate(certificate));
                try
                {
                    // Each stream is closed once it has been parsed; an error while closing is
                    // ignored.
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e)
                {
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(),
                    new SecureRandom());

            okHttpClient.sslSocketFactory();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Copies the map into parallel key and value arrays in the map's own iteration order, not the
     * sorted order used by concatParams, and passes them with pathUrl to jniUtils. key[i] always
     * pairs with value[i]. A null value throws NullPointerException at toString.
     */
    public static String genMd5Sig(String pathUrl, Map<String, String> params) {
        Log.d(TAG,"begin getmd5");
        Iterator<Map.Entry<String, String>> iterator = null;
        iterator = params.entrySet().iterator();
        String[] key = new String[params.size()];
        String[] value = new String[params.size()];
        Log.d(TAG,"params.size()"+params.size());
        int i = 0;
        while (iterator.hasNext()) {
            Log.d(TAG,"iterator hasNext i="+i);
            Map.Entry entry = iterator.next();
            // Prefixing "" turns a null key into the text "null" instead of throwing.
            key[i] = "" + entry.getKey();
            Log.d(TAG,"  key[i]="+key[i]);
            value[i] = entry.getValue().toString();
            Log.d(TAG,"  key[i]="+key[i]+" value[i]="+value[i]);
            key[i]=key[i].replace("//s+/g","");
            value[i]=value[i].replace("//s+/g","");
            i++;
        }
        // 签名由本地库计算
        String sig =  jniUtils.getString(pathUrl,key,value);
        Log.d(TAG," getmd5 result="+sig);
        return sig;
    }
    /**
     * Joins entries as key=value in ascending natural key order, so uppercase keys come before
     * lowercase ones. Each pair gets a leading '&', and replaceFirst drops the first one: {b=2,
     * a=1} gives &a=1&b=2, then a=1&b=2. An empty map gives "".
     */
    public static String concatParams(Map<String, String> params) {
        Object[] key_arr = params.keySet().toArray();
        Arrays.sort(key_arr);
        String str = "";
        for (Object key : key_arr) {
            // A null value throws NullPointerException here.
            String val = params.get(key).replace("//s+/g","");
            str = str + "&" + key + "=" + val;
        }
        return str.replaceFirst("&", "");
    }
    /**
     * Builds the same signed URL as request() without sending it. The result is also kept in
     * signedUrl.
     */
    public String getUrl(String url, Map<String, String> par) {
        // With a null par the url is returned as given. As in request(), matched values in par are
        // replaced by their encoded form.
        if (par != null) {
            String sig = genMd5Sig(url, par);
            String tmp_string = null;
            String temp;
            for (Map.Entry<String, String> e : par.entrySet()) {
                temp = e.getValue();
                Matcher matcher = ENCODED_VALUE.matcher(temp);
                if (matcher.find()) {
                    try {
                        tmp_string = URLEncoder.encode(e.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    par.remove(par.keySet());
                    par.put(e.getKey(), tmp_string);
                }
            }
            String concat = concatParams(par);
            signedUrl = url + "?sig=" + sig + "&" + concat;
        } else {
            signedUrl = url;
        }

        LogUtils.showLog(signedUrl);
        return signedUrl;
    }
    /**
     * Estimates the current server time in seconds by adding the local seconds elapsed since the
     * stored local_time to the stored server_time. Example: server_time 5000, local_time 1000 and
     * now 1030 give 5030. Returns "1111111111" if context is null or either preference is empty. A
     * non-numeric stored value throws NumberFormatException.
     */
    public String getTimeStamp(Context context) {
        String result = "1111111111";
        if (null != context) {
            // A new wrapper on the given context; it shadows the field sp.
            SharedPreferencesUtils sp = new SharedPreferencesUtils(
                    context);
            String serverTimeStr = sp.GetString(
                    "server_time", "");
            String localTimeStr = sp.GetString("local_time", "");
            if (!TextUtils.isEmpty(serverTimeStr)
                    && !TextUtils.isEmpty(localTimeStr)) {
                int newLocalTimeInt = Integer
                        .parseInt(getTimer());
                int serverTimeInt = Integer
                        .parseInt(serverTimeStr);
                int localTimeInt = Integer
                        .parseInt(localTimeStr);
                result = String.valueOf(newLocalTimeInt - localTimeInt
                        + serverTimeInt);
            }
        }
        return result;
    }
    /**
     * Returned as a decimal string so that getTimeStamp can parse it in the same way as the stored
     * values.
     */
    public static  String getTimer() {
        // 当前时间，单位秒
        Long ts = System.currentTimeMillis() / 1000;
        return ts.toString();
    }
    /**
     * Resolver installed on okHttpClient. When GetIPUtils.getIP() returns a non-empty address,
     * that address is returned for every hostname. If it returns null or empty, or anything
     * throws, the lookup falls back to system DNS for the real hostname.
     */
    public class HttpDns implements Dns {
        private final Dns SYSTEM = Dns.SYSTEM;

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            Log.e("HttpDns", "lookup:" + hostname);
            try {

                String ip = GetIPUtils.getIP();
                Log.e("HttpDns", "lookup:ip" +ip );

                // getAllByName parses an IP literal without making a DNS query.
                if (ip != null&&!ip.equals(""))
                    return Arrays.asList(InetAddress.getAllByName(ip));
            } catch (Exception e) {
                e.printStackTrace();

            }
            return SYSTEM.lookup(hostname);
        }
    }
}
