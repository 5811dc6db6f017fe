/*
 * Runs one HTTP request off the UI thread and hands the JSON reply to a callback on the UI thread.
 * Callers set the public fields (params, method, id, object, views, delegate) before calling
 * execute(). doInBackground sends a GET, POST or PUT to host + "api/" + the first argument. On a
 * 200 reply it adds ws_url, id and, if set, the Base64 bytes to the parsed JSON. onPostExecute
 * passes that string and the views to delegate.processFinish.
 */
package fr.solberel.myprovence.request;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager extends AsyncTask<String, Void, String> {

    /**
     * Echoed back under "id" in a successful reply, so the delegate can tell which request it
     * answers.
     */
    public String id;
    /**
     * Not sent to the server; returned Base64-encoded under "object" in a successful reply.
     */
    public byte[] object;

    public List<NameValuePair> params;
    /**
     * Passed unchanged to the delegate, letting it update these views with the result.
     */
    public List<View> views;
    public HttpResponseInterface delegate;

    public String host;
    /**
     * "post" and "put" select those verbs; any other value, including the default "get", sends
     * GET.
     */
    public String method;

    public HttpManager() {
        this.id = "";
        this.object = null;
        this.delegate = null;
        // The "myprovence.host" system property points the app at another server, such as a local one.
        this.host = System.getProperty("myprovence.host", "http://deals.example/");
        this.method = "get";
    }

    @Override
    protected String doInBackground(String... uri) {

        String target = "";
        // With no argument the target stays empty and the request goes to the host itself.
        if(uri.length > 0)
            target = "api/" + uri[0];

        String paramString = "";
        String dataResponse = "";

        HttpParams httpParameters = new BasicHttpParams();
        // Allows 8 s to connect and 10 s between reads; a timeout throws IOException and ends in
        // the error reply.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        httpClient.getParams().setParameter("http.useragent", "CityGuideApp");

        if(this.params != null)
            paramString = URLEncodedUtils.format(this.params, "utf-8");
        // Serves as the default request; POST and PUT replace it and send the params as a form
        // body instead of in the URL.
        HttpUriRequest request = new HttpGet(this.host + target + paramString);

        try {
            if(this.method.equals("post")) {
                request = new HttpPost(this.host + target);
                if (this.params != null) {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(this.params);
                    ((HttpPost) request).setEntity(entity);
                }}
            else if(this.method.equals("put")) {
                request = new HttpPut(this.host + target);
                if (this.params != null) {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(this.params);
                    ((HttpPut) request).setEntity(entity);
                }
            }

            HttpResponse response = httpClient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                dataResponse = EntityUtils.toString(entity);
                Log.d("WS", dataResponse);

                // The body must be a JSON object; any other text throws JSONException and leads to
                // the error reply.
                JSONObject json = new JSONObject(dataResponse);
                json.put("ws_url", target);
                json.put("id", this.id);
                if(this.object != null)
                    json.put("object", Base64.encodeToString(this.object, Base64.DEFAULT));
                dataResponse = json.toString();
                return dataResponse;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the 200 return, releasing the connections of this
            // one-off client.
            httpClient.getConnectionManager().shutdown();
        }

        // A reply other than 200, a connection failure or other I/O error, or a body that is not
        // JSON reports only the requested endpoint, so the delegate sees a reply without a
        // status: an error.
        return new JSONObject(Collections.singletonMap("ws_url", target)).toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread; delegate must be set before execute(), or this call throws.
        this.delegate.processFinish(result, this.views);
    }
}
