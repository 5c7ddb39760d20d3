/*
 * Wraps HTTP calls behind one lazily created instance: GET, POST and one DELETE go through AQuery,
 * while PUT and the other DELETE run Apache HttpClient requests off the calling thread. Each
 * AQuery method stores a fresh AQuery in the shared aquery field and builds an AjaxCallback. That
 * callback logs a null result and forwards url, data and status to an IQueryCallback. When a token
 * is given, the method adds an "Authorization: Token …" header, and it may attach an MPSWaitDialog
 * whose cancel aborts that callback. Typed variants install the Gson transformer so the body
 * becomes the requested class instead of a JSONObject.
 */
package galnotec.core.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

import ralrano.core.R;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Http请求工具
 */
public class HttpUtils {

    private final static String TAG = HttpUtils.class.getSimpleName();

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static HttpUtils instance = null;
    /**
     * Overwritten by every AQuery-based call before it sends, so it only ever refers to the AQuery
     * of the most recent request.
     */
    private AQuery aquery = null;
    /**
     * Built once and shared by every typed GET and POST, since GsonTransformer holds no state.
     */
    private GsonTransformer gsonFormer = null;

    private HttpUtils() {
        gsonFormer = new GsonTransformer();
    }

    /**
     * The unlocked null test skips the lock once the instance exists. The second test inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static HttpUtils getInstance() {
        if(instance == null) {
            synchronized (HttpUtils.class) {
                if(instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }


    private static class GsonTransformer implements Transformer {

        @Override
        public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
            Gson g = new Gson();
            // Bytes become a String in the platform default charset and are parsed as JSON into
            // type; url, encoding and status are ignored.
            return g.fromJson(new String(data), type);
        }
    }

    public void get(Context context, String url, String token, boolean progress, boolean canCancel, IQueryCallback iQueryCallback) {

        aquery = new AQuery(context);

        // The callback is forwarded on success and failure alike; a null json means the request or
        // parsing failed, and status then holds the code and message.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if(json == null) {
                    Trace.i(TAG, "[http get request exception] code=" + status.getCode() + ",message=" + status.getMessage());
                }
                if(iQueryCallback != null) {
                    iQueryCallback.callback(url, json, status);
                }
            }
        };
        // A null or empty token sends no Authorization header; token "abc" gives the value "Token
        // abc".
        if(!TextUtils.isEmpty(token)) {
            cb.header("Authorization", "Token " + token);
        }
        if(progress) {
            //用户取消等待框时中止请求
            MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, canCancel, new MPSWaitDialog.OnDialogCancelListener(){
                @Override
                public void onCancel() {
                    cb.abort();
                }
            });
            // AQuery shows this dialog while the request runs, and only when progress is true.
            aquery.progress(dialog);
        }
        // Without a params map, AQuery issues this request as a GET.
        aquery.ajax(url, JSONObject.class, cb);
    }

    /**
     * 通过异步get请求接口，可以选择数据格式。
     * @param context
     * @param url
     * @param token
     * @param type 数据需要转换的类型
     * @param progress 是否展现等待框
     * @param canCancel 用户是否可以取消等待框
     * @param iQueryCallback 异步请求回调
     * @param <T>
     */
    public <T> void get(Context context, String url, String token, Class<T> type, boolean progress, boolean canCancel, IQueryCallback iQueryCallback) {

        aquery = new AQuery(context);

        AjaxCallback<T> cb = new AjaxCallback<T>() {
            @Override
            public void callback(String url, T data, AjaxStatus status) {
                if(data == null) {
                    Trace.i(TAG, "[http get request exception] code=" + status.getCode() + ",message=" + status.getMessage());
                }
                if(iQueryCallback != null) {
                    iQueryCallback.callback(url, data, status);
                }
            }
        };
        if(!TextUtils.isEmpty(token)) {
            cb.header("Authorization", "Token " + token);
        }

        if(progress) {
            //用户取消等待框时中止请求
            MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, canCancel, new MPSWaitDialog.OnDialogCancelListener(){
                @Override
                public void onCancel() {
                    cb.abort();
                }
            });
            aquery.progress(dialog);
        }

        // Set on this AQuery before ajax so the response body is built into a T by Gson rather
        // than a JSONObject.
        aquery.transformer(gsonFormer);
        aquery.ajax(url, type, cb);
    }


    /**
     * aquery post request
     * @param context
     * @param url
     * @param params
     * @param token
     * @param progress
     * @param canCancel
     * @param iQueryCallback
     */
    public void post(Context context, String url, Map<String, ?> params, String token, boolean progress, boolean canCancel, IQueryCallback iQueryCallback) {
        aquery = new AQuery(context);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if(json == null) {
                    Trace.i(TAG, "[http post request exception] code=" + status.getCode() + ",message=" + status.getMessage());
                }
                if(iQueryCallback != null) {
                    iQueryCallback.callback(url, json, status);
                }
            }
        };
        if(!TextUtils.isEmpty(token)) {
            cb.header("Authorization", "Token " + token);
        }
        if(progress) {
            //用户取消等待框时中止请求
            MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, canCancel, new MPSWaitDialog.OnDialogCancelListener(){
                @Override
                public void onCancel() {
                    cb.abort();
                }
            });
            aquery.progress(dialog);
        }
        // Passing a params map makes AQuery send a POST whose entries become form fields.
        aquery.ajax(url, params, JSONObject.class, cb);
    }

    /**
     * aquery post request
     * @param context
     * @param url
     * @param params
     * @param token
     * @param type
     * @param iQueryCallback
     * @param <T>
     */
    public <T> void post(Context context, String url, Map<String, ?> params, String token, Class<T> type, IQueryCallback iQueryCallback) {
        // Unlike the other requests, this one takes no progress or canCancel flags.
        aquery = new AQuery(context);
        AjaxCallback<T> cb = new AjaxCallback<T>() {
            @Override
            public void callback(String url, T data, AjaxStatus status) {
                if(data == null) {
                    Trace.i(TAG, "[http post request exception] code=" + status.getCode() + ",message=" + status.getMessage());
                }
                if(iQueryCallback != null) {
                    iQueryCallback.callback(url, data, status);
                }
            }
        };
        if(!TextUtils.isEmpty(token)) {
            cb.header("Authorization", "Token " + token);
        }
        //用户取消等待框时中止请求
        MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener(){
            @Override
            public void onCancel() {
                cb.abort();
            }
        });
        // Attached unconditionally, so every call shows a user-cancellable wait dialog.
        aquery.progress(dialog);
        aquery.transformer(gsonFormer);
        aquery.ajax(url, params, type, cb);
    }


    /**
     * aquery post request
     * @param context
     * @param url
     * @param json
     * @param token
     * @param progress
     *            是否展现等待框
     * @param canCancel
     *            用户是否可以取消等待框
     * @param iQueryCallback
     */
    public void post(Context context, String url, JSONObject json, String token, boolean progress, boolean canCancel, int timeOut, IQueryCallback iQueryCallback) {
        aquery = new AQuery(context);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if(json == null) {
                    Trace.i(TAG, "[http post request exception] code=" + status.getCode() + ",message=" + status.getMessage());
                }
                if(iQueryCallback != null) {
                    iQueryCallback.callback(url, json, status);
                }
            }
        };
        cb.header("Content-Type", "application/json");
        if(!TextUtils.isEmpty(token)) {
            cb.header("Authorization", "Token " + token);
        }
        if(timeOut != 0){
			// The timeout is set through a static method on AbstractAjaxCallback rather than on
			// cb, so a nonzero timeOut also applies to later AQuery requests. A timeOut of 0
			// leaves the current value.
			AbstractAjaxCallback.setTimeout(timeOut);
		}

        // AQuery uses the entry under the key "%entity" as the whole request body instead of a
        // form field.
        Map<String, Object> params = new HashMap<String, Object>();

        HttpEntity entity;
        try {

            // UTF-8 is always supported in Java, so the catch is not reached in practice; if it
            // were, params would stay empty and no body would be sent.
            entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            params.put("%entity", entity);

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        if(progress) {
            //用户取消等待框时中止请求
            MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, canCancel, new MPSWaitDialog.OnDialogCancelListener(){
                @Override
                public void onCancel() {
                    cb.abort();
                }
            });
            aquery.progress(dialog);
        }
        aquery.ajax(url, params, JSONObject.class, cb);
    }

    /**
     * put请求（异步）
     * @param url
     * @param token
     * @param data
     * @param iPutCallback 请求结果回调
     */
    public void put(String url, String token, List<NameValuePair> data, IPutCallback iPutCallback) {

        // Returns at once; the PUT runs in an AsyncTask and reports through iPutCallback.
        new PutThread(url, token, data, iPutCallback).execute();
    }

    /**
     * doInBackground performs the request and fills result and statusLine; onPostExecute then runs
     * on the UI thread and hands both to the callback.
     */
    class PutThread extends AsyncTask<Void, Void, Void> {

        private String url = null;
        private String token = null;
        private List<NameValuePair> data = null;
        private IPutCallback iPutCallback = null;

        /**
         * Either field may stay null when an exception occurs, for example statusLine set but
         * result null if reading the body fails.
         */
        private String result = null;
        private StatusLine statusLine = null;

        public PutThread(String url, String token, List<NameValuePair> data, IPutCallback iPutCallback) {
            this.url = url;
            this.token = token;
            this.data = data;
            this.iPutCallback = iPutCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpClient httpClient = null;
            try {
                httpClient = new DefaultHttpClient();
                // Only connection setup is limited, to 20000 ms; no read timeout is set.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 20000);
                HttpPut httpPost = new HttpPut(url);
                if(!TextUtils.isEmpty(token)) {
                    httpPost.addHeader("Authorization", "Token " + token);
                }
                // Pairs are url-encoded as a UTF-8 form, so [a=1, b=x y] becomes "a=1&b=x+y".
                httpPost.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                statusLine = httpResponse.getStatusLine();
                // The body is read before the status check, so a non-200 reply still reaches the
                // callback with its body.
                result =EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                if(statusLine.getStatusCode() != 200){
                    httpPost.abort();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {
            super.onPostExecute(response);

            // Called after every attempt, so the callback must allow a null statusLine before
            // reading the code.
            if(iPutCallback != null) {
                iPutCallback.callback(url, result, statusLine);
            }
        }
    }

    /**
     * aquery delete request
     * @param context
     * @param url
     * @param token
     * @param iQueryCallback 请求结果回调
     */
    public void delete(Context context, String url, String token, boolean progress, boolean canCancel, IQueryCallback iQueryCallback) {

        aquery = new AQuery(context);

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if(json == null) {
                    Trace.i(TAG, "[http delete request exception] code=" + status.getCode() + ",message=" + status.getMessage());
                }
                if(iQueryCallback != null) {
                    iQueryCallback.callback(url, json, status);
                }
            }
        };
        if(!TextUtils.isEmpty(token)) {
            cb.header("Authorization", "Token " + token);
        }
        if(progress) {
            MPSWaitDialog dialog = new MPSWaitDialog(context, R.string.aq_wait_msg, canCancel, new MPSWaitDialog.OnDialogCancelListener(){
                @Override
                public void onCancel() {
                    cb.abort();
                }
            });
            aquery.progress(dialog);
        }
        // Sends an HTTP DELETE and parses the reply as a JSONObject, handled like the JSONObject
        // GET.
        aquery.delete(url, JSONObject.class, cb);
    }

    /**
     * delete method
     * @param url
     * @param token
     * @param iDeleteCallback 请求结果回调
     */
    public void delete(final String url, final String token, final IDeleteCallback iDeleteCallback) {
        // An empty or null url returns without starting a thread, so no callback is made.
        if(TextUtils.isEmpty(url)) {
            return;
        }
        // A plain thread, so deleteCallback runs off the UI thread, and callers must switch
        // threads before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When an exception is thrown, the callback gets statusCode 0 and a null result.
                int statusCode = 0;
                // Set just before the callback runs, so if the callback itself throws, the catch
                // does not call it a second time with (0, null).
                boolean delivered = false;
                String result = null;
                HttpClient httpClient = null;
                HttpDelete delete = null;
                try {
                    httpClient = new DefaultHttpClient();
                    delete = new HttpDelete(url);
                    delete.addHeader("Authorization", "Token " + token);
                    HttpResponse response = httpClient.execute(delete);
                    // Any status is passed through, including 4xx and 5xx; only an exception
                    // yields 0.
                    statusCode = response.getStatusLine().getStatusCode();
                    HttpEntity httpEntity = response.getEntity();
                    // A response with no entity leaves result null, so a 204 reply is reported as
                    // (204, null).
                    if(httpEntity != null) {
                        result = EntityUtils.toString(response.getEntity(), "UTF-8");
                    }
                    if(iDeleteCallback != null) {
                        delivered = true;
                        iDeleteCallback.deleteCallback(statusCode, result);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Http Delete Request Exception :" + e.toString());
                    if(!delivered && iDeleteCallback != null) {
                        iDeleteCallback.deleteCallback(0, null);
                    }
                } finally {
                    // The abort in finally also runs on success, after the body was read and the
                    // callback returned.
                    if(delete != null) {
                        delete.abort();
                    }
                    if(httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                }
            }
        }).start();
    }

    /**
     * 异步delete请求回调
     */
    public static interface IDeleteCallback {
        /**
         * Receives the HTTP status code and UTF-8 body, or 0 and null if the request threw, on a
         * background thread.
         */
        public void deleteCallback(int statusCode, String result);

    }
}
