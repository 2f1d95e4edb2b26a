/*
 * Runs one or more API calls on the calling thread and reports one outcome to a listener. execute
 * hands each APIData to requestData in turn. requestData builds a client with getNewHttpClient and
 * sends the request by its HTTP method with JSON headers, using per-host credentials from
 * setHttpDigest when the call needs them, then reads the body. checkError maps the status to
 * success or a user-facing message, and parseFailedResponse supplies the text for unlisted codes.
 * The fields response, errorCode, message and isSuccess are shared across calls, so the listener,
 * request type and outcome reported belong to the last APIData.
 */
package com.quavorio.picklejobsltd.networking;

import android.app.ProgressDialog;
import android.content.Context;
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
import org.apache.http.auth.Credentials;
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

public class VPAPISyncRequest {

    /**
     * Parse result handed back to ParseRequest on each success and given to the listener's
     * onConnectionSuccess.
     */
    private Response response;

    /**
     * Holds the last status read, or 0 when none was read, and is passed to onError with the
     * message and request type.
     */
    private ErrorCode errorCode;

    private String toastMessage;

    /**
     * User-facing text for the last failure: requestData sets the connectivity text first, and
     * checkError replaces it for a status it reads.
     */
    private String message;

    private String responseData;

    /**
     * The APIData being sent; its extra goes to the parser, and its request type is reported on
     * error.
     */
    private APIData apiInfo;

    private ProgressDialog progressDialog;

    private boolean isSuccess = false;

    private final Context context;

    /**
     * Taken from each APIData in turn, so only the last one's listener is called.
     */
    private VPAPIRequest.OnNetworkListener networkListener;

    private ERequest requestType;

    /**
     * Set by setHttpDigest just before each authorised call.
     */
    private HttpHost httpHost;

    private HttpContext httpContext;

    /**
     * Starts with an empty Response and ErrorCode and a failed outcome.
     */
    public VPAPISyncRequest(Context context) {
        this.context = context;
        response = new Response();
        errorCode = new ErrorCode();
        isSuccess = false;
    }

    /**
     * Requests run one after another, and a failure does not stop the loop, so later requests
     * still run and only the final outcome is reported.
     */
    public void execute(APIData... parameterArray) {
        for (APIData info : parameterArray) {
            apiInfo = info;
            requestType = info.getRequest();
            networkListener = info.getNetworkListener();
            requestData(info);
        }

        // isSuccess holds the outcome of the last request. One that received no response body
        // counts as failed, with the connectivity text.
        if (isSuccess) {
            networkListener.onConnectionSuccess(response);
        } else {
            errorCode.setDeveloperMessage(message);
            if (errorCode == null) {
                errorCode = new ErrorCode();
            }
            errorCode.setDeveloperMessage(message);
            // The request type lets the listener tell which call failed.
            errorCode.setRequest(apiInfo.getRequest());
            networkListener.onError(errorCode);
        }
    }

    /**
     * Builds a new client for every request, with plain http on port 80 and https on 443. The
     * https scheme uses an SSL socket factory from AdditionalKeyStoresSSLSocketFactory, given the
     * raw keystore resource, its password string and the API host string. The parameters set
     * HTTP/1.1 and UTF-8 content.
     */
    public HttpClient getNewHttpClient() {
        DefaultHttpClient client = null;
        try {
            SSLSocketFactory sf = AdditionalKeyStoresSSLSocketFactory
                    .createAdditionalCertsSSLSocketFactory(
                            context.getResources().openRawResource(R.raw.pickle_store),
                            context.getString(R.string.production_store_pass), context.getString(R.string.pickle_api_host));

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // Any exception while building, such as failing to read the keystore, gives a client
            // with the library's default schemes and settings, so the request is still sent.
            client = new DefaultHttpClient();
        }
        return client;
    }

    /**
     * Sends one request and sets errorCode, message and isSuccess, plus response on success.
     * Network exceptions are logged and not rethrown, so they leave the failure state set below.
     */
    public void requestData(APIData info) {
        // Resets the code to 0, the outcome to failure and the message to the connectivity text,
        // so a request that gets no response body reports these rather than the previous
        // request's, even after an earlier success in the same batch.
        errorCode.setCode(0);
        isSuccess = false;
        message = context.getString(R.string.error_bad_connectivity);
        try {
            HttpClient httpClient = getNewHttpClient();
            HttpResponse httpResponse = null;

            // An HTTP type other than these four sends nothing, so httpResponse stays null and the
            // request counts as failed.
            switch (info.getHttpType()) {

                case POST:
                    HttpPost httpPost = new HttpPost(info.getApiURL());
                    httpPost.setHeader(HttpConstants.FIELD_ACCEPT, HttpConstants.TYPE_JSON);
                    httpPost.setHeader(HttpConstants.FIELD_CONTENT_TYPE, HttpConstants.TYPE_JSON);
                    httpPost.setHeader(HttpConstants.FIELD_CACHE_CONTROL, HttpConstants.TYPE_CACHE);

                    // With null content the POST is sent without a body.
                    if (info.getContent() != null){
                        httpPost.setEntity(new StringEntity(info.getContent(), HTTP.UTF_8));
                    }
                    // Authorised calls go through the host and context that setHttpDigest builds,
                    // so its credentials provider answers the server's authentication challenge.
                    // If that execute throws, the error is printed and httpResponse stays null.
                    if (info.needAuthorise()) {
                        setHttpDigest(new URL(info.getApiURL()));
                        try {

                            if (httpContext != null) {
                                httpResponse = httpClient.execute(httpHost, httpPost, httpContext);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        httpResponse = httpClient.execute(httpPost);
                    }
                    break;

                case GET:
                    HttpGet httpGet = new HttpGet(info.getApiURL());
                    httpGet.setHeader(HttpConstants.FIELD_ACCEPT, HttpConstants.TYPE_JSON);
                    httpGet.setHeader(HttpConstants.FIELD_CONTENT_TYPE, HttpConstants.TYPE_JSON);
                    httpGet.setHeader(HttpConstants.FIELD_CACHE_CONTROL, HttpConstants.TYPE_CACHE);

                    if (info.needAuthorise()) {
                        setHttpDigest(new URL(info.getApiURL()));

                        try {
                            if (httpContext != null) {
                                httpResponse = httpClient.execute(httpHost, httpGet, httpContext);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        httpResponse = httpClient.execute(httpGet);
                    }
                    break;

                case DELETE:
                    HttpDelete httpDelete = new HttpDelete(info.getApiURL());
                    httpDelete.setHeader(HttpConstants.FIELD_ACCEPT, HttpConstants.TYPE_JSON);
                    httpDelete.setHeader(HttpConstants.FIELD_CONTENT_TYPE, HttpConstants.TYPE_JSON);
                    httpDelete.setHeader(HttpConstants.FIELD_CACHE_CONTROL, HttpConstants.TYPE_CACHE);

                    if (info.needAuthorise()) {
                        setHttpDigest(new URL(info.getApiURL()));

                        try {
                            if (httpContext != null) {
                                httpResponse = httpClient.execute(httpHost, httpDelete, httpContext);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        httpResponse = httpClient.execute(httpDelete);
                    }
                    break;

                case PUT:
                    HttpPut httpPut = new HttpPut(info.getApiURL());
                    httpPut.setHeader(HttpConstants.FIELD_ACCEPT, HttpConstants.TYPE_JSON);
                    httpPut.setHeader(HttpConstants.FIELD_CONTENT_TYPE, HttpConstants.TYPE_JSON);
                    httpPut.setHeader(HttpConstants.FIELD_CACHE_CONTROL, HttpConstants.TYPE_CACHE);

                    if (info.getContent() != null) {
                        httpPut.setEntity(new StringEntity(info.getContent(), HTTP.UTF_8));
                    }
                    if (info.needAuthorise()) {
                        setHttpDigest(new URL(info.getApiURL()));

                        try {
                            if (httpContext != null) {
                                httpResponse = httpClient.execute(httpHost, httpPut, httpContext);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        httpResponse = httpClient.execute(httpPut);
                    }
                    break;

                default:
                    break;
            }

            // A null response, from a caught exception or an unlisted HTTP type, keeps the failure
            // state.
            if (httpResponse != null) {

                HttpEntity entity = httpResponse.getEntity();
                // A status is recorded only when the response has a body. An empty response leaves
                // the code at 0 and the request failed.
                if (entity != null) {
                    // setting response code
                    errorCode.setCode(httpResponse.getStatusLine().getStatusCode());

                    String entityResponse = EntityUtils.toString(entity);
                    // Only status 200 makes checkError return true. For example, 401 sets the
                    // credentials message, while an unlisted 404 takes its text from this body.
                    if (checkError(errorCode.getCode(), entityResponse)) {
                        isSuccess = true;
                        // The request type selects how the body is parsed, and the existing
                        // Response is filled and returned.
                        response = ParseRequest.parseSuccessResponse(requestType, entityResponse, apiInfo.getExtra(), response);
                    }
                }
            }
        } catch (ConnectTimeoutException e) {
            // Timeouts and other I/O errors are only logged; isSuccess stays false and message
            // keeps the connectivity text.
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
     * Returns true for 200 only. Every other status stores a user-facing message in the message
     * field. The body is read only by the default branch.
     */
    public boolean checkError(int statusCode, String entityResponse) {
        switch (statusCode) {
            case 0: //User is unable to connect to the Server due to Bad Internet/Server issue
                message = context.getString(R.string.error_bad_connectivity);
                return false;
            case 401:
                message = String.format(context.getString(R.string.error_invalid_credentials), "support@company.example");
                return false;
            case 409:
                message = context.getString(R.string.error_user_banned);
                return false;
            case 200:
                return true;
            case 500:
                message = context.getString(R.string.error_internal_server_error);
                return false;
            case 420:
                message = context.getString(R.string.error_rate);
                return false;
            case 418:
                message = String.format(context.getString(R.string.error_invalid_validation_code), "support@company.example");
                return false;
            case 405:
                message = context.getString(R.string.error_job_already_paid_for);
                return false;
            case 406:
                message = context.getString(R.string.error_job_not_exists);
                return false;
            case 410:
                message = context.getString(R.string.error_job_already_assigned);
                return false;
            default:
                // Any status not listed, such as 400 or 404, takes its text from the body.
                message = parseFailedResponse(entityResponse);
                return false;
        }

    }

    /**
     * Reads the body as an ErrorCode through Gson. A developer message that contains the
     * invalid-mobile-number text gives the not-valid-phone message, and any other developer
     * message gives the not-delivered message. Malformed JSON is printed and gives an empty
     * string, as does a body that Gson parses to null.
     */
    public String parseFailedResponse(String responseData) {
        try {
            ErrorCode errorDetails = GSON().fromJson(responseData, ErrorCode.class);
            if (errorDetails != null) {
                if (errorDetails.getDeveloperMessage() != null) {
                    if (errorDetails.getDeveloperMessage().contains(context.getString(R.string.error_invalid_mobile_number))) {
                        return context.getString(R.string.error_not_valid_phone_number);
                    } else {
                        return context.getString(R.string.error_not_deliver_message);
                    }
                } else {
                    return errorDetails.getDeveloperMessage();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the target host from the URL's host, port and protocol. It also builds a context
     * whose credentials provider offers the stored user name and password for that host and port.
     * A URL without an explicit port passes -1, which HttpHost reads as the scheme's default port
     * and AuthScope as any port.
     */
    private void setHttpDigest(URL url) {
        httpHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
        AuthScope authScope = new AuthScope(url.getHost(), url.getPort());

        Credentials credentials = new UsernamePasswordCredentials(
                Preferences.getUserName(), Preferences.getPassword());
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        credentialsProvider.setCredentials(authScope, credentials);

        httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.CREDS_PROVIDER, credentialsProvider);
    }

    /**
     * Returns a new Gson with default settings on every call.
     */
    public static Gson GSON() {
        return new Gson();
    }
}
