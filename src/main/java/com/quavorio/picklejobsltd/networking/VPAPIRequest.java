/*
 * Runs one or more JSON HTTP calls off the main thread and reports the outcome to a listener on
 * the UI thread. onPreExecute may show a modal progress dialog. doInBackground then walks the
 * APIData items, storing each one's request type, listener and data in fields before requestData
 * builds a POST, GET, DELETE or PUT, adding stored user credentials via setHttpDigest when the
 * request needs authorisation. A 200 response is handed to ParseRequest, which fills the shared
 * Response; any other status is mapped by checkError to a localized message kept in a field.
 * onPostExecute makes a single success or error callback, reading the fields as the last processed
 * request left them.
 */
package com.quavorio.picklejobsltd.networking;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quavorio.picklejobsltd.R;
import com.quavorio.picklejobsltd.enumeration.ERequest;
import com.quavorio.picklejobsltd.model.ErrorCode;
import com.quavorio.picklejobsltd.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Takes APIData items as input and publishes no progress or result value; outcomes travel through
 * fields that onPostExecute reads once the background work ends.
 */
public class VPAPIRequest extends AsyncTask<APIData, Void, Void> {

    /**
     * Network request
     */
    private ERequest requestType;
    /**
     * Taken from the last APIData processed; onPostExecute calls it unconditionally, so it must be
     * non-null.
     */
    private OnNetworkListener networkListener;
    /**
     * Created in the constructor and passed into ParseRequest, which returns the object that is
     * later given to the success callback.
     */
    private Response response;
    /**
     * Holds the HTTP status of the latest response, or 0 when no response with a body arrived.
     */
    private ErrorCode errorCode;

    /**
     * Progress dialog
     */
    private ProgressDialog progressDialog;

    /**
     * Network information
     */
    private String toastMessage;
    private boolean isSuccess = false;
    private final Context context;
    /**
     * Text chosen by checkError and copied into the ErrorCode as its developer message; it stays
     * null if no non-200 response was checked.
     */
    private String message;
    private String responseData;
    /**
     * The request being processed; onPostExecute reads its request type on failure, so execute
     * needs at least one APIData.
     */
    private APIData apiInfo;

    /**
     * Authorisation handling
     */
    private HttpHost httpHost;
    /**
     * Filled by setHttpDigest and used only for requests that need authorisation.
     */
    private HttpContext httpContext;

    /**
     * Constructor, sets up the objects for success and failure of the request(s) without a progress dialog.
     *
     * @param context activity context
     */
    public VPAPIRequest(final Context context) {
        // Leaves progressDialog null, so onPreExecute shows nothing for this task.
        this.context = context;
        this.response = new Response();
        this.errorCode = new ErrorCode();
    }

    /**
     * Constructor, sets up needed objects for success and failure of the request(s).
     *
     * @param context Activity context - used for the progress dialog
     * @param toastMessage message shown in the progress dialog
     */
    public VPAPIRequest(final Context context, final String toastMessage) {
        this.context = context;
        this.toastMessage = toastMessage;
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage(toastMessage);
        // The later call wins, so the dialog cannot be dismissed by the user while the request
        // runs.
        this.progressDialog.setCancelable(false);
        this.response = new Response();
        this.errorCode = new ErrorCode();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Each run starts as failed until a 200 response has been parsed.
        isSuccess = false;

        if (this.progressDialog != null && this.toastMessage != null) {
            // Showing can throw, for example when the activity's window is no longer valid;
            // dropping the dialog then makes onPostExecute skip dismissing it.
            try {
                progressDialog.show();
            } catch (Exception e) {
                progressDialog = null;
            }
        }
    }

    @Override
    protected Void doInBackground(final APIData... requests) {
        // Requests run one after another on the same background thread, and each pass overwrites
        // the request type, listener and apiInfo fields.
        for (final APIData request : requests) {
            this.apiInfo = request;
            requestType = request.getRequest();
            networkListener = request.getNetworkListener();
            requestData(request);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Only dismisses a dialog that is still on screen, and a failed dismiss is swallowed so
        // the listener is still called.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog = null;
            }
        }

        // Exactly one callback is made per run: the parsed Response on success, otherwise the
        // ErrorCode carrying the last status code and message.
        if (isSuccess) {
            networkListener.onConnectionSuccess(response);
        } else {
            if (errorCode == null) {
                errorCode = new ErrorCode();
            }

            errorCode.setDeveloperMessage(message);
            // Tags the error with the request type so the listener can tell which call failed.
            errorCode.setRequest(this.apiInfo.getRequest());

            networkListener.onError(errorCode);
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled(Void result) {
        super.onCancelled(result);
    }

    /**
     * Executes the request and parses the JSON entity of a successful response within the request parser.
     *
     * @param apiData request to execute
     */
    public void requestData(final APIData apiData) {
        // Status 0 stays in place when no response with an entity is received, so the listener
        // then sees code 0 in the ErrorCode.
        errorCode.setCode(0);

        try {

            // A new client is built for each request.
            final HttpClient httpClient = getNewHttpClient();
            HttpResponse response = null;
            // If the type matches no case, response stays null and the request ends as a failure
            // with code 0.
            switch (apiData.getHttpType()) {
                case POST:
                    final HttpPost httpPost = new HttpPost(apiData.getApiURL());
                    apiData.getApiURL();
                    httpPost.setHeader(HttpConstants.FIELD_ACCEPT, HttpConstants.TYPE_JSON);
                    httpPost.setHeader(HttpConstants.FIELD_CONTENT_TYPE, HttpConstants.TYPE_JSON);
                    httpPost.setHeader(HttpConstants.FIELD_CACHE_CONTROL, HttpConstants.TYPE_CACHE);
                    if (apiData.getContent() != null) {
                        // The body is sent as UTF-8 text; with null content the request goes out
                        // with no body.
                        httpPost.setEntity(new StringEntity(apiData.getContent(), HTTP.UTF_8));
                    }

                    // setHttpDigest must run first so httpHost and httpContext exist; an
                    // IOException here is only printed, leaving response null so the request fails
                    // with code 0.
                    if (apiData.needAuthorise()) {
                        setHttpDigest(new URL(apiData.getApiURL()));
                        try {
                            if (this.httpContext != null) {
                                response = httpClient.execute(this.httpHost, httpPost, this.httpContext);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without authorisation, IOExceptions, including timeouts, go to the outer
                        // catch blocks instead.
                        response = httpClient.execute(httpPost);
                    }

                    break;

                case GET:
                    final HttpGet httpGet = new HttpGet(apiData.getApiURL());
                    httpGet.setHeader(HttpConstants.FIELD_ACCEPT, HttpConstants.TYPE_JSON);
                    httpGet.setHeader(HttpConstants.FIELD_CONTENT_TYPE, HttpConstants.TYPE_JSON);
                    httpGet.setHeader(HttpConstants.FIELD_CACHE_CONTROL, HttpConstants.TYPE_CACHE);

                    if (apiData.needAuthorise()) {
                        setHttpDigest(new URL(apiData.getApiURL()));
                        try {
                            if (this.httpContext != null) {
                                response = httpClient.execute(this.httpHost, httpGet, this.httpContext);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        response = httpClient.execute(httpGet);
                    }
                    break;

                case DELETE:
                    final HttpDelete httpDelete = new HttpDelete(apiData.getApiURL());
                    httpDelete.setHeader(HttpConstants.FIELD_ACCEPT, HttpConstants.TYPE_JSON);
                    httpDelete.setHeader(HttpConstants.FIELD_CONTENT_TYPE, HttpConstants.TYPE_JSON);
                    httpDelete.setHeader(HttpConstants.FIELD_CACHE_CONTROL, HttpConstants.TYPE_CACHE);

                    if (apiData.needAuthorise()) {
                        setHttpDigest(new URL(apiData.getApiURL()));
                        try {
                            if (this.httpContext != null) {
                                response = httpClient.execute(this.httpHost, httpDelete, this.httpContext);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        response = httpClient.execute(httpDelete);
                    }
                    break;

                case PUT:
                    final HttpPut httpPut = new HttpPut(apiData.getApiURL());
                    httpPut.setHeader(HttpConstants.FIELD_ACCEPT, HttpConstants.TYPE_JSON);
                    httpPut.setHeader(HttpConstants.FIELD_CONTENT_TYPE, HttpConstants.TYPE_JSON);
                    httpPut.setHeader(HttpConstants.FIELD_CACHE_CONTROL, HttpConstants.TYPE_CACHE);
                    if (apiData.getContent() != null) {
                        httpPut.setEntity(new StringEntity(apiData.getContent(), HTTP.UTF_8));
                    }

                    if (apiData.needAuthorise()) {
                        setHttpDigest(new URL(apiData.getApiURL()));
                        try {
                            if (this.httpContext != null) {
                                response = httpClient.execute(this.httpHost, httpPut, this.httpContext);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        response = httpClient.execute(httpPut);
                    }
                    break;
            }

            // A response without an entity leaves the code at 0 and isSuccess unchanged.
            if (response != null) {

                final HttpEntity entity = response.getEntity();

                if (entity != null) {

                    // The status is stored before checkError so the error path can report it.
                    errorCode.setCode(response.getStatusLine().getStatusCode());

                    // Reads the whole body into a string, using the charset the entity declares.
                    final String entityResponse = EntityUtils.toString(entity);
                    isSuccess = false;

                    // For example, status 200 returns true and the body is parsed; status 404
                    // falls to checkError's default case, which reads the message from the body.
                    if (checkError(errorCode.getCode(), entityResponse)) {
                        isSuccess = true;
                        // ParseRequest gets the request type, the raw body, the request's extra
                        // data and the current Response, and its return value replaces the field.
                        this.response = ParseRequest.parseSuccessResponse(requestType, entityResponse, apiInfo.getExtra(), this.response);
                    }

                }
            }
        } catch (ConnectTimeoutException e) {
            // Timeouts and I/O failures are only logged, so isSuccess stays false and the listener
            // receives onError, possibly with a null message.
            Log.e("Timeout Exception: ", e.toString());
        } catch (SocketTimeoutException e) {
            Log.e("Socket Exception: ", e.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Should be called after making a request to check for a response error message (i.e not 200)
     *
     * @param statusCode HTTP status code of the response
     * @param responseData the HTTP response from the server after successful connection
     * @return boolean for success/fail request
     */
    public boolean checkError(int statusCode, String responseData) {

        // Only 200 counts as success; each listed code picks a fixed string resource, and 401 and
        // 418 format a support contact address into theirs.
        switch (statusCode) {
            case 200:
                return true;

            case 0:
                message = context.getString(R.string.error_bad_connectivity);
                break;

            case 401:
                message = String.format(context.getString(R.string.error_invalid_credentials), "support@mail.example");
                break;

            case 405:
                message = context.getString(R.string.error_job_already_paid_for);
                break;

            case 406:
                message = context.getString(R.string.error_job_not_exists);
                break;

            case 409:
                message = context.getString(R.string.error_user_banned);
                break;

            case 410:
                message = context.getString(R.string.error_job_already_assigned);
                break;

            case 418:
                message = String.format(context.getString(R.string.error_invalid_validation_code), "support@mail.example");
                break;

            case 420:
                message = context.getString(R.string.error_rate);
                break;

            case 423:
                message = context.getString(R.string.error_email);
                break;

            case 500:
                // The text for 500 depends on the request type; for a location update no message
                // is set, so an earlier value or null is reported.
                if (requestType.equals(ERequest.REQUEST_SIGNUP_RECOVERY)) {
                    message = context.getString(R.string.error_could_not_validate_recovery);
                } else if (requestType.equals(ERequest.REQUEST_SIGNUP_VERIFY_USER)) {
                    message = context.getString(R.string.error_authentication_failed);
                } else if (!requestType.equals(ERequest.REQUEST_USER_UPDATE_LOCATION)) {
                    message = context.getString(R.string.error_internal_server_error);
                }
                break;

            default:
                // Any unlisted status, such as 404 or 503, takes its text from the response body.
                message = parseFailedResponse(responseData);
                break;
        }

        return false;
    }

    /**
     * Parse HTTP response as a JSON entity and extract error message. This will be in the action
     * called if success is false within checkError via the message variable.
     *
     * @param responseData JSON entity as returned via successful HTTP request
     * @return string of the developer message with each success=false response
     */
    public String parseFailedResponse(String responseData) {
        try {
            // Gson yields null for an empty body, which leads to the empty-string return below.
            ErrorCode errorDetails = GSON().fromJson(responseData, ErrorCode.class);
            if (errorDetails != null) {
                if (errorDetails.getDeveloperMessage() != null) {
                    // A substring match against a string resource selects the phone-number
                    // message; any other non-null developer message becomes the generic
                    // not-delivered message.
                    if (errorDetails.getDeveloperMessage().contains(context.getString(R.string.error_invalid_mobile_number))) {
                        return context.getString(R.string.error_not_valid_phone_number);
                    } else {
                        return context.getString(R.string.error_not_deliver_message);
                    }
                } else {
                    // Reached only when the developer message is null, so null is returned.
                    return errorDetails.getDeveloperMessage();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Returned when parsing gives null or the body is not valid JSON.
        return "";
    }

    /**
     * Builds an HTTP client that uses the bundled keystore certificate for HTTPS.
     * Falls back to a default client if that setup fails.
     */
    public HttpClient getNewHttpClient() {
        try {
            // Builds the HTTPS socket factory from a keystore bundled as a raw resource, with its
            // password and the API host name both read from string resources.
            SSLSocketFactory sf = AdditionalKeyStoresSSLSocketFactory.createAdditionalCertsSSLSocketFactory(
                    this.context.getResources().openRawResource(R.raw.pickle_store), this.context.getString(R.string.production_store_pass), this.context.getString(R.string.pickle_api_host));

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            // Plain HTTP goes to port 80, and HTTPS goes to port 443 through the keystore-backed
            // factory.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // A thread-safe connection manager shares the scheme registry and protocol parameters
            // with the client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any failure in building the keystore-backed client falls back to a default client
            // with the library's standard schemes.
            return new DefaultHttpClient();
        }
    }

    /**
     * Set up the host and the credentials context for requests which need authorisation, so the
     * stored user credentials are sent as part of the HTTP request.
     *
     * @param url request URL the host and credentials scope are taken from
     */
    private void setHttpDigest(URL url) {
        // Make sure the host, port and protocol match what was in the challenge
        this.httpHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());

        // URL.getPort returns -1 when the URL has no explicit port, e.g. a plain https address,
        // and a scope with port -1 matches any port.
        AuthScope authscope = new AuthScope(url.getHost(), url.getPort());
        // Credentials are read from Preferences on each call, so a change to the stored user is
        // picked up by the next authorised request.
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(Preferences.getUserName(),
                Preferences.getPassword());

        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(authscope, credentials);
        httpContext = new BasicHttpContext();
        // Putting the credentials provider in the context lets the client answer the server's
        // authentication challenge for this scope.
        httpContext.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
    }

    /**
     * Used to call GSON from any class. Used for returning an object provided a JSON entity.
     *
     * @return GSON gson
     */
    public static Gson GSON() {
        // Returns a new Gson with default settings on every call.
        return new Gson();
    }

    /**
     * Callbacks are invoked on the UI thread from onPostExecute, one per task run.
     */
    public interface OnNetworkListener {
        public void onConnectionSuccess(Response response);

        public void onError(ErrorCode errorCode);
    }

}
