/*
 * Builds and sends the SDK's HTTP requests with OkHttp, all to one versioned base path, and builds
 * browser URLs for web pages keyed by game id. Each public post method fills an insertion-ordered
 * LinkedHashMap with short keys and appends the SDK key and game id through signParams. It then
 * hands the map to okHttpPost, where okHttp turns the map into a form body and a raw "k=v&k=v"
 * string whose Util.MD5 value goes into the "vr" header, next to the version header and any stored
 * tokens. The request is enqueued on a client derived from one shared base OkHttpClient. Results
 * reach MOkHttpListener.OnOkComplete on the main thread, with -1 meaning no HTTP response.
 */
package com.garvitia.android.manager.net;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.CfgIsdk;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.SharedPreferencesManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

/**
 * Public request methods return at once with the enqueued Call, so callers may cancel it; OkHttp
 * then reports the cancel through onFailure, which reaches the listener as the -1 sentinel.
 */
public class RequestFactory {

    private static final String TAG = "Indo.RF";

    /**
     * Created by the first getInstance call and then kept; every later call returns this same
     * object, whatever Activity it passes.
     */
    private static RequestFactory mSingletonInstance;

    /**
     * Every endpoint below is BASE_URL + API_VERSION + a path, so changing API_VERSION moves all
     * of them at once.
     */
    private static final String BASE_URL = "https://api.gamesdk.example/";
    private static final String API_VERSION = "v2.0/";

    /**
     * These prefixes end with "/" because the static getters append the game id directly, e.g.
     * EULA_URL followed by game id 77 ends in "url/eula/77".
     */
    public static final String BANNERS_URL = BASE_URL + API_VERSION + "url/banners/";
    public static final String EULA_URL = BASE_URL + API_VERSION + "url/eula/";
    public static final String EVENT_URL = BASE_URL + API_VERSION + "url/event/";
    public static final String CUSTOMER_SERVICE_URL = BASE_URL + API_VERSION + "url/cs/";
    /**
     * No trailing slash here: getWebPaymentUrl adds "/" before each path segment, or "?" before a
     * query string.
     */
    public static final String WEB_PAYMENT_URL = BASE_URL + API_VERSION + "url/payment/web";
    public static final String WEB_PAYMENT_URL_2 = BASE_URL + API_VERSION + "url/payment/web";
    public static final String TRACKING_URL = BASE_URL + API_VERSION + "tracking";

    /**
     * Shared by registration and the social-account logins; callers tell them apart only by the
     * "a" form value they put (1, 2 or 3).
     */
    private static final String REGISTER_URL = BASE_URL + API_VERSION + "auth";
    /**
     * Used by postGuestLoginRequest and postTestU, both with "a" set to 1.
     */
    private static final String LOGIN_URL = BASE_URL + API_VERSION + "auth/login";

    private static final String READ_USER_DATA = BASE_URL + API_VERSION + "user/read";
    private static final String LOGOUT_URL = BASE_URL + API_VERSION + "auth/logout";

    private static final String CHANGE_PASSWORD_URL = BASE_URL + API_VERSION + "user/change_password";
    private static final String FORGOT_PASSWORD_URL = BASE_URL + API_VERSION + "user/forgot-password";
    private static final String UPDATE_PROFILE_URL = BASE_URL + API_VERSION + "user/update_profile";

    // bind to google and facebook only, excluding garvitia
    private static final String BIND_ACCOUNT_URL = BASE_URL + API_VERSION + "user/bind";

    // bind to garvitia only
    private static final String BIND_GARVITIA_ACCOUNT_URL = BASE_URL + API_VERSION + "bindGarvitia";

    private static final String DEVICE_UPDATE_URL = BASE_URL + API_VERSION + "user/update/device";

    private static final String LOG_TRANSACTION_URL = BASE_URL + API_VERSION + "transaction/log";
    private static final String LOG_ADS_TRACKING_URL = BASE_URL + API_VERSION + "ads/tracking" ;

    /**
     * LOAD_VENDOR_URL and LOAD_VENDOR_URL_v2 hold the same path; postLoadVendorRequest picks one
     * per branch, so the branches differ only in their form fields.
     */
    private static final String LOAD_VENDOR_URL = BASE_URL + API_VERSION + "payment/vendors/load";

    private static final String LOAD_VENDOR_URL_v2 = BASE_URL + API_VERSION + "payment/vendors/load";

    private static final String LOAD_IN_APP_URL = BASE_URL + API_VERSION + "payment/gems/load";
    /**
     * postPaymentRequest uses PAYMENT_URL2 for JSON "APIVersion2" input and PAYMENT_URL otherwise;
     * both resolve to the same path.
     */
    private static final String PAYMENT_URL = BASE_URL + API_VERSION + "transaction/sdk";
    private static final String PAYMENT_URL2 = BASE_URL + API_VERSION + "transaction/sdk";

    /**
     * okHttp only checks for POST, to attach a form body; a GET sends no body, so its parameters
     * must already be in the URL.
     */
    private enum HttpMethod {
        GET,
        POST
    }

    /**
     * Values are milliseconds; getClient passes them with TimeUnit.MILLISECONDS, giving 15 s to
     * connect, 20 s per read and 10 s per write.
     */
    public static final int HttpConnectionTimeout = 15 * 1000; // 15 secs
    public static final int HttpReadTimeout = 20 * 1000; // 20 secs
    public static final int HttpWriteTimeout = 10 * 1000; // 10 secs

    public static final int TopupHttpConnectionTimeout = 20 * 1000; // 20 secs
    public static final int TopupHttpReadTimeout = 2 * 60 * 1000; // 2 mins

    /**
     * Context for preference and string-resource lookups, fixed by the first getInstance call.
     */
    private Activity mActivity;
    /**
     * Base client. getClient derives a configured client from it on each request through
     * newBuilder, and clients built that way share the base client's connection pool and
     * dispatcher.
     */
    private OkHttpClient mOkHttpClient;

    private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_VALUE = "application/x-www-form-urlencoded";
    /**
     * "vr" carries Util.MD5 of the request's raw query string, "tk" and "sk" carry the stored
     * tokens, and "IF-SDK" carries the string from constructVersionHeader.
     */
    private static final String CHECKSUM_HEADER_NAME = "vr";
    private static final String TOKEN_HEADER_NAME = "tk";
    private static final String SECURITY_TOKEN_HEADER_NAME = "sk";
    private static final String CACHE_CONTROL = "Cache-Control";
    private static final String VERSION_HEADER_NAME = "IF-SDK";

    /**
     * Private so that instances only come from getInstance.
     */
    private RequestFactory(Activity aActivity) {
        mActivity = aActivity;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * No locking: the null check and the assignment are two steps, and the Activity passed on the
     * first call is the one every request uses.
     */
    public static RequestFactory getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new RequestFactory(aActivity);
        }
        return mSingletonInstance;
    }

    /**
     * Appends the game id as it is, with no URL encoding, and needs no instance, so it can run
     * before getInstance.
     */
    public static String getEulaUrl(Activity aActivity) {
        StringBuilder sb = new StringBuilder(EULA_URL);
        sb.append(StringResourceReader.getGameId(aActivity));
        return sb.toString();
    }

    public static String getEventUrl(Activity aActivity) {
        StringBuilder sb = new StringBuilder(EVENT_URL);
        sb.append(StringResourceReader.getGameId(aActivity));
        return sb.toString();
    }

    public static String getCustomerServiceUrl(Activity aActivity) {
        StringBuilder sb = new StringBuilder(CUSTOMER_SERVICE_URL);
        sb.append(StringResourceReader.getGameId(aActivity));
        return sb.toString();
    }

    /**
     * Returns one of two forms. If aCharacterName is a JSON object whose "Mode" is "APIVersion2",
     * the result is a query-string URL built from that JSON; otherwise it is a slash-separated
     * path URL. The log call at the end sees whichever form was built.
     */
    public static String getWebPaymentUrl(Activity aActivity, String aCharacterId, String aCharacterName, String aServerId, String aSku,String aVendorCode) {
        String url = WEB_PAYMENT_URL;
        String paymentUrl = "";
        boolean useDefaultUrl = true;

        try {
            // A plain character name such as "Hero" is not JSON, so this throws; the empty catch
            // below then leaves useDefaultUrl true and the path form is used.
            JSONObject json = new JSONObject(aCharacterName);
            // optString returns "" for a missing key, so JSON without "Mode", or with any other
            // value, also falls through to the path form.
            String mode = json.optString("Mode", "");

            if (mode.equals("APIVersion2")) {

                url = WEB_PAYMENT_URL_2;

                // Missing keys become empty parameters rather than being left out. "ig" takes the
                // JSON's "CharacterName", while "ci" and "si" come from the method arguments.
                String gameProductId = json.optString("GameProductId","");
                String goodsName = json.optString("GoodsName","");
                String serverName = json.optString("ServerName","");
                String orderId = json.optString("OrderId","");
                String customParameter = json.optString("CustomParameter","");
                String inGameName = json.optString("CharacterName","");
                String characterLevel = json.optString("aCharacterLevel","");
                json.optString("cc","");

                if (true) {
                    // A Uri.Builder with no scheme, authority or path builds just "?" followed by
                    // the percent-encoded pairs. For example, g=77 and i=5 build "?g=77&i=5",
                    // which becomes "g=77&i=5" and then url + "?g=77&i=5".
                    Uri.Builder builder = new Uri.Builder();
                    builder.appendQueryParameter("g", StringResourceReader.getGameId(aActivity));
                    builder.appendQueryParameter("i", SharedPreferencesManager.getInstance(aActivity).getLastUserId());
                    builder.appendQueryParameter("oi", orderId);
                    builder.appendQueryParameter("cl", characterLevel);
                    builder.appendQueryParameter("si", aServerId);
                    builder.appendQueryParameter("sn", serverName);
                    builder.appendQueryParameter("ci", aCharacterId);
                    builder.appendQueryParameter("ig", inGameName);
                    builder.appendQueryParameter("gi", gameProductId);
                    builder.appendQueryParameter("gn", goodsName);
                    builder.appendQueryParameter("cp", customParameter);
                    builder.appendQueryParameter("vi", aVendorCode);

                    // drop the leading "?" of the built query
                    String url_query = builder.build().toString();
                    url_query = url_query.substring(1, url_query.length());

                    paymentUrl = url + "?" + url_query;
                }
                // Set only after the query URL is built; an exception thrown earlier in this block
                // leaves the path form in use.
                useDefaultUrl = false;
            }
        }catch (Exception e) {

        }

        // Segments go in the fixed order game id, user id, character id, character name, server
        // id, sku, with no encoding; for example "/77/5/c1/Hero/s2/sku9" after the base URL.
        if (useDefaultUrl) {
            StringBuilder sb = new StringBuilder(url);
            sb.append("/").append(StringResourceReader.getGameId(aActivity))
                    .append("/").append(SharedPreferencesManager.getInstance(aActivity).getLastUserId())
                    .append("/").append(aCharacterId)
                    .append("/").append(aCharacterName)
                    .append("/").append(aServerId)
                    .append("/").append(aSku);
            paymentUrl = sb.toString();
        }

        CfgIsdk.LogCfgIsdk(
                "BSC " + paymentUrl
        );
        return paymentUrl;
    }

    /**
     * Builds the IF-SDK value as semicolon-separated key=value pairs with no trailing ";". For
     * example: "versionName=1.2;versionCode=12;gameId=77;locale=ID;...;osVersionCode=30". Returns
     * an empty value if any of the lookups throws.
     */
    private String constructVersionHeader() {
        String versionInfo = "";
        try {
            // Any exception from the lookups in this block, including the reflection below, is
            // caught at the end and makes the whole header value empty.
            SharedPreferencesManager.getInstance(mActivity);
            String versionName = StringResourceReader.getGameVersionName(mActivity);
            int versionCode = StringResourceReader.getGameVersionCode(mActivity);
            String gameId = StringResourceReader.getGameId(mActivity);
            // getCountry can be "" when the default locale has no country, giving "locale=;" in
            // the header.
            String locale = Locale.getDefault().getCountry();

            // Deep Device Info
            String manufacturer = Build.MANUFACTURER;
            String model        = Build.MODEL;
            String brand        = Build.BRAND;
            String product      = Build.PRODUCT;

            String osVersionName = "";
            // Scans the public static int fields of Build.VERSION_CODES for the one equal to
            // SDK_INT; getInt(null) works because they are static. If several constants share the
            // value, the last one in reflection order wins; if none match, the name stays "".
            for (java.lang.reflect.Field f : Build.VERSION_CODES.class.getFields()) {
                if (f.getInt(null) == Build.VERSION.SDK_INT) osVersionName = f.getName();
            }
            String osVersionCode = String.valueOf(Build.VERSION.SDK_INT);

            StringBuilder sb = new StringBuilder();
            sb.append("versionName=").append(versionName).append(";");
            sb.append("versionCode=").append(versionCode).append(";");
            sb.append("gameId=").append(gameId).append(";");
            sb.append("locale=").append(locale).append(";");

            sb.append("manufacturer=").append(manufacturer).append(";");
            sb.append("model=").append(model).append(";");
            sb.append("brand=").append(brand).append(";");
            sb.append("product=").append(product).append(";");

            sb.append("osVersionName=").append(osVersionName).append(";");
            sb.append("osVersionCode=").append(osVersionCode);

            versionInfo = sb.toString();
        } catch (Exception e) {
            ILog.e(TAG, "Failed to extract version from manifest.\n" + e.getMessage());
        }
        return versionInfo;
    }

    /**
     * Runs once per request, so the version string is rebuilt and the tokens are read again at
     * send time; a token saved after login is used by the next request.
     */
    private Headers getHeaders(String query) {
        String version = constructVersionHeader();

        // addUnsafeNonAscii lets device strings with non-ASCII characters through;
        // Headers.Builder.add throws IllegalArgumentException on such values.
        Headers.Builder headerBuilder = new Headers.Builder()
                .add(CONTENT_TYPE_HEADER_NAME, CONTENT_TYPE_HEADER_VALUE)
                .addUnsafeNonAscii(VERSION_HEADER_NAME, version)
                .add(CACHE_CONTROL, "no-cache");
        String tk = SharedPreferencesManager.getInstance(mActivity).getLastToken();
        String sk = SharedPreferencesManager.getInstance(mActivity).getLastSecurityToken();

        // A null or empty token leaves the header out rather than sending it empty.
        if (tk != null && !tk.isEmpty()) {
            headerBuilder.add(TOKEN_HEADER_NAME, tk);
        }

        if (sk != null && !sk.isEmpty()) {
            headerBuilder.add(SECURITY_TOKEN_HEADER_NAME, sk);
        }

        // For GET requests okHttp passes an empty query, because parameters were already folded
        // into the URL, so GETs carry no "vr" header.
        if (query != null && !query.isEmpty()) {
            headerBuilder.add(CHECKSUM_HEADER_NAME, Util.MD5(query));
        }

        CfgIsdk.LogCfgIsdk("getHeaders");
        // Logs "<hidden>" when a value is present; otherwise it logs the null or empty value as it
        // is.
        CfgIsdk.LogCfgIsdk("tk " + (tk != null && !tk.isEmpty() ? "<hidden>" : tk));
        CfgIsdk.LogCfgIsdk("sk " + (sk != null && !sk.isEmpty() ? "<hidden>" : sk));
        CfgIsdk.LogCfgIsdk("vr " + (query != null && !query.isEmpty() ? "<hidden>" : query));

        return headerBuilder.build();
    }

    private OkHttpClient getClient() {
        // Builds a fresh client on every call. cache(null) turns off response caching for that
        // client.
        return mOkHttpClient.newBuilder()
                .connectTimeout(HttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(HttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }

    /**
     * Overload with no parameter map, used by okHttpGet after it has placed the parameters in the
     * URL.
     */
    private Call okHttp
            (
                    HttpMethod aMethod,
                    String aUrl,
                    String aLastUpdate,
                    Map<String, String> aAdditionalAuthorizationParam,
                    final MOkHttpListener aListener
            )
    {
        return okHttp(aMethod, aUrl, null, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    /**
     * Writes the body of a rebuilt request into an okio Buffer and reads it back as UTF-8. An
     * IOException returns null, since body is still unset at that point.
     */
    private String bodyToString(final Request request){
        String body = null;
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            body = buffer.readUtf8();
            return body;
        } catch (final IOException e) {
            return body;
        }
    }

    /**
     * Sends a plain GET with none of the SDK headers and reports nothing to any caller;
     * request-building errors are swallowed.
     */
    private void okHttpSolo( String aUrl) {
        try {

            Request.Builder req = new Request.Builder();
            req.url(aUrl);
            req.cacheControl(CacheControl.FORCE_NETWORK);

            // build request
            Request request = req.build();

            // run request
            Call call = getClient().newCall(request);
            call.enqueue(
                    new Callback() {
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        @Override
                        public
                        void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public
                        void onResponse(Call call, Response response) throws IOException {
                            // bytes() reads the whole body and closes it, so the connection goes
                            // back to the pool.
                            response.body().bytes();
                        }
                    }
            );

        } catch (Exception e) {

        }
    }

    /**
     * Central sender that every request path passes through. It returns the enqueued Call, or null
     * when building the request threw; in that case the listener is called at once on the caller's
     * thread, not posted to the main thread.
     */
    private Call okHttp
            (
                    HttpMethod aMethod,
                    String aUrl,
                    Map<String, String> aParams,
                    String aLastUpdate,
                    Map<String, String> aAdditionalAuthorizationParam,
                    final MOkHttpListener aListener
            )
    {
        Call call = null;
        try {
            Request.Builder req = new Request.Builder();

            // POST needs a non-null aParams; null is caught below as a build failure. Entries with
            // a null key or value are left out of the form body.
            if (aMethod == HttpMethod.POST) {
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                // LinkedHashMap iteration follows insertion order, so form fields keep the order
                // the caller put them, with "s" and "g" wherever signParams added them.
                Iterator it = aParams.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    if (pair == null) {
                        continue;
                    }
                    if ((pair.getKey() == null) || (pair.getValue() == null)) {
                        continue;
                    }
                    formBodyBuilder.add(pair.getKey().toString(), pair.getValue().toString());
                }
                req.post(formBodyBuilder.build());
            }

            // Stays "" for a null map, so getHeaders then adds no "vr" header.
            String query = "";
            int index = 0;
            if (aParams != null) {
                StringBuilder sb = new StringBuilder();
                Iterator it = aParams.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    // Keys and values are written raw, not URL-encoded, and a null value appears
                    // as the text null. The server has to rebuild this exact string, in this
                    // order, to match the checksum.
                    sb.append(pair.getKey()).append("=").append(pair.getValue());
                    index++;
                    // Puts "&" between pairs but not after the last one: for {a=1, i=5}, index 1 <
                    // 2 adds "&" and index 2 does not, giving "a=1&i=5".
                    if (index < aParams.size()) {
                        sb.append("&");
                    }
                }
                // Logs only the key set, never the values.
                ILog.d(TAG, "buildQuery: " + aParams.keySet());

                CfgIsdk.LogCfgIsdk("[s4s] Url: " + aUrl);
                CfgIsdk.LogCfgIsdk("buildQuery: " + aParams.keySet());

                query = sb.toString();
            }

            // set url
            req.url(aUrl);

            // build headers
            Headers header = getHeaders(query);
            ILog.d(TAG, "req.headers: " + header.names());
            // headers() replaces every header set on the builder so far, so it must come before
            // cacheControl.
            req.headers(header);

            // Sets the Cache-Control header from FORCE_NETWORK, replacing the "no-cache" value
            // getHeaders added under the same name.
            req.cacheControl(CacheControl.FORCE_NETWORK);

            // build request
            final Request request = req.build();
            if (aMethod == HttpMethod.POST) {
                ILog.d(TAG, "req.body: " + aParams.keySet());
            }

            // Captured before enqueue so that both callbacks can log the elapsed time.
            final long startTime = System.currentTimeMillis();

            // run request
            call = getClient().newCall(request);
            // OkHttp runs these callbacks on its dispatcher threads; each path posts to
            // mainHandler so the listener always runs on the main thread.
            call.enqueue(
                            new Callback() {
                                // Bound to the main looper explicitly, so posting works whichever
                                // thread created the callback.
                                final Handler mainHandler = new Handler(Looper.getMainLooper());
                                @Override
                                public
                                void onFailure(Call call, IOException e) {
                                    long endTime = System.currentTimeMillis();
                                    ILog.d(TAG, "response time: " + (endTime - startTime));
                                    ILog.d(TAG, "onFailure: " + aUrl);
                                    ILog.d(TAG, "IOException: " + e.toString());
                                    e.printStackTrace();
                                    if (aListener != null) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Failure sentinel: status -1 and a one-byte array
                                                // {0}, never null, so listeners must check the code
                                                // before reading the body.
                                                aListener.OnOkComplete(-1, new byte[] {0});
                                            }
                                        });
                                    }
                                }

                                @Override
                                public
                                void onResponse(Call call, Response response) throws IOException {
                                    long endTime = System.currentTimeMillis();
                                    ILog.d(TAG, "response time: " + (endTime - startTime));
                                    ILog.d(TAG, "onResponse: " + aUrl);
                                    ILog.d(TAG, "statusCode: " + response.code());
                                    ILog.d(TAG, "isSuccessful: " + response.isSuccessful());
                                    ILog.d(TAG, "message: " + response.message());
                                    ILog.d(TAG, "header: ");
                                    Map<String, List<String>> multimap = response.headers().toMultimap();
                                    for (Map.Entry<String, List<String>> headerEntry : multimap.entrySet()) {
                                        ILog.d(TAG, "  " + headerEntry.getKey() + "=" + headerEntry.getValue().toString());
                                    }
                                    if (aListener != null) {
                                        // Copied into a final local so the posted Runnable can use
                                        // it after this method returns.
                                        final int code = response.code();
                                        // The body is read in full and closed on the worker thread
                                        // before posting, because the Runnable runs later on the
                                        // main thread. Non-2xx responses are delivered the same way
                                        // with their real code; a body cut off while reading is a
                                        // network failure. Without a listener the body is closed
                                        // unread.
                                        final byte[] byteArray;
                                        try {
                                            byteArray = response.body().bytes();
                                        } catch (IOException e) {
                                            // Calling onFailure directly gives the listener
                                            // exactly one callback, the -1 sentinel, and the
                                            // return skips the success post.
                                            onFailure(call, e);
                                            return;
                                        }

                                        CfgIsdk.LogCfgIsdk(
                                                "[s4s] Response : " + byteArray.length + " bytes"
                                        );

                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                aListener.OnOkComplete(code, byteArray);
                                            }
                                        });
                                    } else {
                                        response.close();
                                    }
                                }
                            }
                    );

        } catch (Exception e) {
            // Reached, for example, when a POST gets a null parameter map or when req.url rejects
            // a malformed URL. The listener is then called synchronously with the -1 sentinel and
            // null is returned.
            ILog.d(TAG, "okHttpGet Exception: " + aUrl);
            ILog.d(TAG, "Exception: " + e.toString());
            e.printStackTrace();
            call = null;
            if (aListener != null) {
                aListener.OnOkComplete(-1, new byte[] {0});
            }
        }
        return call;
    }

    /**
     * GET with no parameters: the URL is sent exactly as given.
     */
    private Call okHttpGet(
            String aUrl,
            final MOkHttpListener aListener
    ) {
        return okHttpGet(aUrl, null, aListener);
    }

    private Call okHttpGet(
            String aUrl,
            Map<String, String> aParams,
            final MOkHttpListener aListener
    ) {
        return okHttpGet(aUrl, aParams, null, null, aListener);
    }

    /**
     * Non-null params are encoded by processGetParams and appended after "?"; its trailing "&"
     * stays, e.g. {v=a b} gives "url?v=a+b&".
     */
    private Call okHttpGet
            (
                    String aUrl,
                    Map<String, String> aParams,
                    String aLastUpdate,
                    Map<String, String> aAdditionalAuthorizationParam,
                    final MOkHttpListener aListener
            )
    {
        if (aParams != null) {
            aUrl = String.format("%s?%s", aUrl, processGetParams(aParams));
        }

        ILog.d(TAG, "okHttpGet: " + aUrl);

        return okHttp(HttpMethod.GET, aUrl, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    private Call okHttpPost(
            String aUrl,
            Map<String, String> aParams,
            final MOkHttpListener aListener
    ) {
        return okHttpPost(aUrl, aParams, null, null, aListener);
    }

    /**
     * Only aUrl, aParams and aListener affect the request; the two middle arguments are passed to
     * okHttp, which does not read them.
     */
    private Call okHttpPost
            (
                    String aUrl,
                    Map<String, String> aParams,
                    String aLastUpdate,
                    Map<String, String> aAdditionalAuthorizationParam,
                    final MOkHttpListener aListener
            )
    {
        ILog.d(TAG, "okHttpPost: " + aUrl);

        return okHttp(HttpMethod.POST, aUrl, aParams, aLastUpdate, aAdditionalAuthorizationParam, aListener);
    }

    /**
     * Keys are used raw; values are encoded with URLEncoder in UTF-8 (form style, so a space
     * becomes "+"). An empty key skips the entry, and a null value is sent as the text null. Each
     * pair ends with "&", so a non-empty result always ends in "&", and a null or empty map gives
     * "".
     */
    private String processGetParams(Map<String, String> aParamList) {
        String iParams = "";

        if (aParamList != null) {
            for (Map.Entry<String, String> entry : aParamList.entrySet()) {
                try {
                    String key = entry.getKey();
                    if (!"".equals(key)) {
                        String val = entry.getValue();
                        if (val == null) {
                            val = "null";
                        }
                        iParams += String.format("%s=%s&", key, URLEncoder.encode(val, "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return iParams;
    }

    /**
     * Joins the URL and the encoded parameters with "?"; a null map yields the bare URL followed
     * by "?".
     */
    private String getSignedUrl(String aUrl, LinkedHashMap<String, String> aParamList) {
        String url = aUrl + "?" + processGetParams(aParamList);
        return url;
    }

    /**
     * Mutates and returns the same map, not a copy. "s" and "g" land after every entry already
     * put, unless a key already exists, in which case put keeps its old position. Entries put
     * after this call follow "s" and "g", and that changes the checksum string. A null map returns
     * null, which okHttp then treats as a build failure.
     */
    private LinkedHashMap<String, String> signParams(LinkedHashMap<String, String> aParams) {
        LinkedHashMap<String, String> signedParamList = null;
        if (aParams != null) {
            aParams.put("s", StringResourceReader.getSdkKey(mActivity));
            aParams.put("g", StringResourceReader.getGameId(mActivity));
            signedParamList = aParams;
        }
        return signedParamList;
    }

    /**
     * Form order is a, u, p, s, g, sent to LOGIN_URL.
     */
    public Call postGuestLoginRequest(String aUsername, String aPassword, final MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        CfgIsdk.LogCfgIsdk(
                "x12w AccounrManager postGuestLoginRequest"
        );

        params.put("a", String.valueOf(1));
        params.put("u", aUsername);
        params.put("p", aPassword);
        params = signParams(params);

        return okHttpPost(LOGIN_URL, params, aListener);
    }

    /**
     * Sends only "a", "s" and "g" to LOGIN_URL.
     */
    public Call postTestU(final MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params = signParams(params);
        return okHttpPost(LOGIN_URL, params, aListener);
    }

    /**
     * Passes the token, id, email and name to CfgIsdk.setget_preference_str with set_id before
     * sending, whatever the outcome of the request. The form uses "a" = 2 on REGISTER_URL.
     */
    public Call postFacebookLoginRequest
            (
                    String aFacebookId,
                    String aFacebookToken,
                    String aFullname,
                    String aEmail,
                    final MOkHttpListener aListener
            )
    {

        CfgIsdk.setget_preference_str(aFacebookToken,mActivity,CfgIsdk.set_id,CfgIsdk.strk_socmed_token);
        CfgIsdk.setget_preference_str(aFacebookId,mActivity,CfgIsdk.set_id,CfgIsdk.strk_socmed_id);
        CfgIsdk.setget_preference_str(aEmail,mActivity,CfgIsdk.set_id,CfgIsdk.strk_socmed_email);
        CfgIsdk.setget_preference_str(aFullname,mActivity,CfgIsdk.set_id,CfgIsdk.strk_socmed_name);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(2));
        params.put("ai", aFacebookId);
        params.put("t", aFacebookToken);
        params.put("e", aEmail);
        params.put("n", aFullname);
        params = signParams(params);

        return okHttpPost(REGISTER_URL, params, aListener);
    }

    /**
     * Same sequence as postFacebookLoginRequest, but with "a" = 3.
     */
    public Call postGoogleLoginRequest
            (
                    String aGoogleId,
                    String aGoogleToken,
                    String aFullname,
                    String aEmail,
                    final MOkHttpListener aListener
            )
    {

        CfgIsdk.setget_preference_str(aGoogleToken,mActivity,CfgIsdk.set_id,CfgIsdk.strk_socmed_token);
        CfgIsdk.setget_preference_str(aGoogleId,mActivity,CfgIsdk.set_id,CfgIsdk.strk_socmed_id);
        CfgIsdk.setget_preference_str(aEmail,mActivity,CfgIsdk.set_id,CfgIsdk.strk_socmed_email);
        CfgIsdk.setget_preference_str(aFullname,mActivity,CfgIsdk.set_id,CfgIsdk.strk_socmed_name);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(3));
        params.put("ai", aGoogleId);
        params.put("t", aGoogleToken);
        params.put("e", aEmail);
        params.put("n", aFullname);
        params = signParams(params);

        return okHttpPost(REGISTER_URL, params, aListener);
    }

    /**
     * Same "a" value as the guest login, but with an email field and sent to REGISTER_URL.
     */
    public Call postRegisterGarvitiaRequest
            (
                    String aUsername,
                    String aPassword,
                    String aEmail,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("u", aUsername);
        params.put("p", aPassword);
        params.put("e", aEmail);
        params = signParams(params);
        return okHttpPost(REGISTER_URL, params, aListener);
    }

    /**
     * Sends no credentials, only "a", "pn", "s" and "g".
     */
    public Call postRegisterPlayNowRequest(final MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("pn", "1");
        params = signParams(params);
        return okHttpPost(REGISTER_URL, params, aListener);
    }

    /**
     * The user id and token travel as the form fields "i" and "tk", separate from the stored "tk"
     * header that getHeaders may add.
     */
    public Call postBindGarvitiaRequest
            (
                    String aUserId,
                    String aToken,
                    String aUsername,
                    String aPassword,
                    String aEmail,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params.put("u", aUsername);
        params.put("p", aPassword);
        params.put("e", aEmail);
        params = signParams(params);

        return okHttpPost(BIND_GARVITIA_ACCOUNT_URL, params, aListener);
    }

    /**
     * The "a" values 2 and 3 match the social-login codes, but here they go to BIND_ACCOUNT_URL
     * along with the user id and token.
     */
    public Call postBindFacebookRequest
            (
                    String aUserId,
                    String aToken,
                    String aFacebookId,
                    String aFacebookToken,
                    String aFullname,
                    String aEmail,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(2));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params.put("ai", aFacebookId);
        params.put("t", aFacebookToken);
        params.put("e", aEmail);
        params.put("n", aFullname);
        params = signParams(params);

        return okHttpPost(BIND_ACCOUNT_URL, params, aListener);
    }

    public Call postBindGoogleRequest
            (
                    String aUserId,
                    String aToken,
                    String aGoogleId,
                    String aGoogleToken,
                    String aFullname,
                    String aEmail,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(3));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params.put("ai", aGoogleId);
        params.put("t", aGoogleToken);
        params.put("e", aEmail);
        params.put("n", aFullname);
        params = signParams(params);

        return okHttpPost(BIND_ACCOUNT_URL, params, aListener);
    }


    /**
     * Form order is a, i, tk, s, g.
     */
    public Call postReadUserDataRequest
            (
                    String aUserId,
                    String aToken,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);

        CfgIsdk.LogCfgIsdk(
                "x12w RequestFactory postReadUserDataRequeste"
        );

        params = signParams(params);

        return okHttpPost(READ_USER_DATA, params, aListener);
    }

    /**
     * The new password is put before the old one, so the body and checksum order is np then cp.
     */
    public Call postChangePasswordRequest
            (
                    String aUserId,
                    String aToken,
                    String aOldPassword,
                    String aNewPassword,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params.put("np", aNewPassword);
        params.put("cp", aOldPassword);
        params = signParams(params);

        return okHttpPost(CHANGE_PASSWORD_URL, params, aListener);
    }

    /**
     * Needs no user id or token; the email alone identifies the account.
     */
    public Call postForgotPasswordRequest
            (
                    String aEmail,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("e", aEmail);
        params = signParams(params);

        return okHttpPost(FORGOT_PASSWORD_URL, params, aListener);
    }

    public Call postLogoutRequest(String aUserId, String aToken, final MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("tk", aToken);
        params = signParams(params);

        return okHttpPost(LOGOUT_URL, params, aListener);
    }

    /**
     * Reads "i" and "tk" from a JSON string; a missing key is sent as "". Invalid JSON throws
     * before either put, so the request goes out with only "a", "s" and "g".
     */
    public Call postLogoutRequestV2(String aJson,final MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        try {
            JSONObject json = new JSONObject(aJson);
            params.put("i", json.optString("i", ""));
            params.put("tk", json.optString("tk", ""));
        }
        catch (Exception e){
        }
        params = signParams(params);

        return okHttpPost(LOGOUT_URL, params, aListener);
    }

    /**
     * Sends no token field. Any null argument is left out of the form body by okHttp.
     */
    public Call postUpdateProfileRequest
            (
                    String aUserId,
                    String aUsername,
                    String aFullname,
                    String aEmail,
                    String aPhoneNumber,
                    String aGender,
                    String aCity,
                    String aBirthdate,
                    String aQuestion,
                    String aQuestionAnswer,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("u", aUsername);
        params.put("n", aFullname);
        params.put("e", aEmail);
        params.put("ph", aPhoneNumber);
        params.put("gd", aGender);
        params.put("ct", aCity);
        params.put("bd", aBirthdate);
        params.put("q", aQuestion);
        params.put("qa", aQuestionAnswer);
        params = signParams(params);

        return okHttpPost(UPDATE_PROFILE_URL, params, aListener);
    }

    /**
     * Has two branches, chosen by the value setget_preference_str returns for strk_is_topup_list.
     * A non-empty value writes "" back under that key and sends the stored order JSON to
     * LOAD_VENDOR_URL. Otherwise it sends the stored product id and character level to
     * LOAD_VENDOR_URL_v2.
     */
    public Call postLoadVendorRequest(String aUserId, final MOkHttpListener aListener) {

        String url = LOAD_VENDOR_URL;

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        boolean bprocess = true;
        String topupListFlag = CfgIsdk.setget_preference_str(String.valueOf(true), mActivity, CfgIsdk.get_id, CfgIsdk.strk_is_topup_list);

        if (!topupListFlag.equals("")) {
            CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.set_id, CfgIsdk.strk_is_topup_list);
            CfgIsdk.LogCfgIsdk("KOLYA");

            // In this branch "i" is put after signParams, so the order is a, s, g, i, then the
            // order fields; the other branch puts "i" before "s" and "g".
            params.put("a", String.valueOf(1));
            params = signParams(params);
            params.put("i", aUserId);

            String storedOrderJson = CfgIsdk.setget_preference_str(String.valueOf(true), mActivity, CfgIsdk.get_id, CfgIsdk.strk_json_xc);

            String
                    serverId = "",
                    gameProductId = "",
                    goodsName = "",
                    serverName = "",
                    orderId = "",
                    customParameter = "",
                    characterName = "",
                    characterId = "",
                    characterLevel = "";

            try {
                // If the stored JSON fails to parse, the request still goes out with only a, s, g
                // and i.
                JSONObject json = new JSONObject(storedOrderJson);
                serverId = json.optString("aServerId", "");
                gameProductId = json.optString("GameProductId", "");
                goodsName = json.optString("GoodsName", "");
                serverName = json.optString("ServerName", "");
                orderId = json.optString("OrderId", "");
                customParameter = json.optString("CustomParameter", "");
                characterName = json.optString("CharacterName", "");
                characterId = json.optString("aCharacterId", "");
                characterLevel = json.optString("aCharacterLevel",  "");

                params.put("oi", orderId);
                params.put("si",serverId);
                params.put("sn",serverName);
                params.put("cl",characterLevel);
                params.put("ci",characterId);
                params.put("ig",characterName);
                params.put("gi",gameProductId);
                params.put("gn",goodsName);
                params.put("cp",customParameter);
                // Fields that this request does not know yet are sent empty, and "go" repeats the
                // order id.
                params.put("vd","");
                params.put("gc","");
                params.put("pd","");
                params.put("go",orderId);
                params.put("pt","");
            } catch (Exception e) {

            }

            // Cleared whether or not the JSON parsed, so the second branch never runs after the
            // first.
            bprocess = false;
        }

        if (bprocess) {

            params.put("a", String.valueOf(1));
            params.put("i", aUserId);
            params = signParams(params);

            SharedPreferencesManager preferencesManager = SharedPreferencesManager.getInstance(mActivity);

            String gameProductId = preferencesManager.getGameProductId();

            String characterLevel = CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, CfgIsdk.strk_aCharacterLevel);

            params.put("gi",gameProductId);
            params.put("cl",characterLevel);

            url = LOAD_VENDOR_URL_v2;
        }

        CfgIsdk.LogCfgIsdk(
                "BR postLoadVendorRequest "
        );

        return okHttpPost(url, params, aListener);
    }

    /**
     * Form order is a, i, vd, s, g.
     */
    public Call postLoadInAppRequest(String aUserId, String aVendorId, final MOkHttpListener aListener) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("a", String.valueOf(1));
        params.put("i", aUserId);
        params.put("vd", aVendorId);
        params = signParams(params);
        return okHttpPost(LOAD_IN_APP_URL, params, aListener);
    }

    /**
     * aInGameName may hold JSON. With "Mode" = "APIVersion2", the fields come from that JSON plus
     * a stored order id, and "s" and "g" come third; otherwise the plain form uses "gs" and "sv"
     * and ends with the raw in-game name. Either branch ends in okHttpPost, to PAYMENT_URL2 or
     * PAYMENT_URL.
     */
    public Call postPaymentRequest
            (
                    String aUserId,
                    String aVendorId,
                    String aSku,
                    String aOrderId,
                    String aServerId,
                    String aCharacterId,
                    String aInGameName,
                    String aPurchaseToken,
                    String aPurchaseDate,
                    final MOkHttpListener aListener
            )
    {
        String url = PAYMENT_URL;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        boolean useDefaultUrl = true;
        String mode = "";

        try {
            JSONObject json = new JSONObject(aInGameName);
            mode = json.optString("Mode", "");

            if (mode.equals("APIVersion2")) {

                url = PAYMENT_URL2;

                String gameProductId = "", goodsName = "", serverName = ""
                , customParameter = "", characterName = "", characterLevel = "";

                try {
                    gameProductId = json.optString("GameProductId", "");
                    goodsName = json.optString("GoodsName", "");
                    serverName = json.optString("ServerName", "");
                    customParameter = json.optString("CustomParameter", "");
                    characterName = json.optString("CharacterName", "");
                    characterLevel = json.optString("aCharacterLevel",  "");
                } catch (Exception e) {}

                    // "oi" takes the order id stored under strk_orderIdTopUp, while the aOrderId
                    // argument is sent as "go".
                    String orderIdLocal = CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, CfgIsdk.strk_orderIdTopUp);

                    params.put("a", String.valueOf(1));
                    params = signParams(params);
                    params.put("i", aUserId);
                    params.put("oi", orderIdLocal);
                    params.put("si",aServerId);
                    params.put("sn",serverName);
                    params.put("cl",characterLevel);
                    params.put("ci",aCharacterId);
                    params.put("ig",characterName);
                    params.put("gi",gameProductId);
                    params.put("gn",goodsName);
                    params.put("cp",customParameter);
                    params.put("vd", aVendorId);
                    params.put("gc", aSku);
                    params.put("pd", aPurchaseDate);
                    params.put("go", aOrderId);
                    params.put("pt", aPurchaseToken);
                    useDefaultUrl = false;
            }

        }catch (Exception e) {

        }

        if (useDefaultUrl) {
            params.put("a", String.valueOf(1));
            params.put("i", aUserId);
            params.put("gs", aSku);
            params.put("vd", aVendorId);
            params.put("oi", aOrderId);
            params.put("sv", aServerId);
            params.put("pd", aPurchaseDate);
            params.put("ci", aCharacterId);
            params.put("pt", aPurchaseToken);
            params = signParams(params);
            // Put after signParams, so the raw aInGameName comes last, after "s" and "g".
            params.put("ig", aInGameName);
        }
        return okHttpPost(url, params, aListener);
    }

    /**
     * Has no "a" field; the form order is i, dt, gt, cr, sv, ig, oi, ta, s, g.
     */
    public Call postTransactionLog
            (
                    String aUserId,
                    String aDatetime,
                    String aPaymentGateway,
                    String aCurrency,
                    String aServerId,
                    String aInGameName,
                    String aOrderId,
                    String aTotalAmount,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("i", aUserId);
        params.put("dt", aDatetime);
        params.put("gt", aPaymentGateway);
        params.put("cr", aCurrency);
        params.put("sv", aServerId);
        params.put("ig", aInGameName);
        params.put("oi", aOrderId);
        params.put("ta", aTotalAmount);
        params = signParams(params);

        return okHttpPost(LOG_TRANSACTION_URL, params, aListener);
    }

    public Call postDeviceUpdate
            (
                    String aUserId,
                    String aFirebaseToken,
                    String aDeviceId,
                    String aDeviceModel,
                    String aDeviceBrand,
                    String aOSType,
                    String aMobileCountryCode,
                    String aMobileNetworkCode,
                    String aIMSI,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("i", aUserId);
        params.put("f", aFirebaseToken);
        // Null-checked fields are left out of the map entirely, so their keys appear in neither
        // the body nor the checksum string. Unchecked nulls such as "dm" are dropped from the body
        // but still appear in the checksum as the text null.
        if (aDeviceId != null) {
            params.put("di", aDeviceId);
        }
        params.put("dm", aDeviceModel);
        params.put("db", aDeviceBrand);
        params.put("o", aOSType);
        if (aMobileCountryCode != null) {
            params.put("mc", aMobileCountryCode);
        }
        if (aMobileNetworkCode != null) {
            params.put("mn", aMobileNetworkCode);
        }
        if (aIMSI != null) {
            params.put("im", aIMSI);
        }
        params = signParams(params);

        CfgIsdk.LogCfgIsdk(
                "f_test_device_update Just STOP"
        );

        return okHttpPost(DEVICE_UPDATE_URL, params, aListener);
    }

    /**
     * Form order is i, f, ia, im, s, g.
     */
    public Call postAdsTrackingLog
            (
                    String aUserId,
                    String aFirebaseToken,
                    String aAdsId,
                    String aImageUrl,
                    final MOkHttpListener aListener
            )
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("i", aUserId);
        params.put("f", aFirebaseToken);
        params.put("ia", aAdsId);
        params.put("im", aImageUrl);
        params = signParams(params);

        return okHttpPost(LOG_ADS_TRACKING_URL, params, aListener);
    }

    /**
     * A GET to any caller-given URL with no query added; it still carries the version and
     * stored-token headers, but no "vr".
     */
    public Call getImageRequestPckg(String aUrl, final MOkHttpListener aListener) {
        return okHttpGet(aUrl, aListener);
    }

    /**
     * Called once per request: on the main thread with the HTTP status, including non-2xx, and the
     * full body; with -1 and {0} after a network failure; or synchronously on the caller's thread
     * with -1 when the request could not be built.
     */
    public interface MOkHttpListener {
        void OnOkComplete(int aStatusCode, byte[] aResponse);
    }
}
