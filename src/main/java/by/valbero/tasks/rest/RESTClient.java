/*
 * Builds and starts HTTP requests against one server base URI for tasks, users, login, events and
 * the profile. The constructor sets up a DefaultHttpClient with HTTP/1.1, UTF-8, 5 s timeouts and
 * its own retry rule, and every request built here reuses that client. Each public method formats
 * a relative path from a string resource, picks a response parser and calls one of the
 * createRequest overloads, which resolve the path against baseUri and attach the client and the
 * callback. GETs for tasks, users, events, task details and the profile pass the DBPersistentCache
 * with the relative path as key, while the other calls skip the cache. Methods with a body attach
 * JSON and call runJSONTask; the rest call runTask, both with the stored context.
 */
package by.valbero.tasks.rest;

import android.content.Context;

import by.valbero.tasks.R;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.models.Action;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.models.UserInfo;
import by.valbero.tasks.rest.cache.DBPersistentCache;
import by.valbero.tasks.rest.cache.PersistentCache;
import by.valbero.tasks.rest.dto.NotificationListDTO;
import by.valbero.tasks.rest.dto.TasksListDTO;
import by.valbero.tasks.rest.dto.UsersListDTO;
import by.valbero.tasks.rest.parser.NotificationParser;
import by.valbero.tasks.rest.parser.ResponseParser;
import by.valbero.tasks.rest.parser.StringResponseParser;
import by.valbero.tasks.rest.parser.TaskResponseParser;
import by.valbero.tasks.rest.parser.TasksResponseParser;
import by.valbero.tasks.rest.parser.UserResponseParser;
import by.valbero.tasks.rest.parser.UsersResponseParser;
import by.valbero.tasks.service.ITypedCallback;

import java.io.IOException;
import java.net.URI;

import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

public class RESTClient {
    /**
     * Set on the first getInstance call; the public constructors can still create further,
     * separate instances.
     */
    private static RESTClient instance;
    /**
     * Every relative path built below is resolved against this base in createRequest.
     */
    private URI baseUri;
    private final int httpPort = 80;
    private final int httpsPort = 443;
    /**
     * Passed to the retry handler below, so a failing request runs at most 1 + 3 = 4 times.
     */
    private final int retryCount = 3;
    /**
     * Milliseconds allowed to open a connection, per attempt.
     */
    private final int connectionTimeout = 5000;
    /**
     * Milliseconds the socket may wait for data before timing out, per attempt.
     */
    private final int socketTimeout = 5000;
    private DefaultHttpClient httpClient;
    private Context context;
    /**
     * One cache shared by every cached GET of this client, with the relative path string as the
     * entry key.
     */
    private DBPersistentCache cache;

    public RESTClient(URI apiBase, Context context) {
        this.baseUri = apiBase;
        this.context = context;
        cache = new DBPersistentCache();

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        // With expect-continue on, a request with a body sends an Expect: 100-continue header and
        // waits for the server's go-ahead before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

        // Ports 80 and 443 are the defaults used when an http or https URI names no port.
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), httpPort));

        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        registry.register(new Scheme("https", sf, httpsPort));
        // SingleClientConnManager keeps a single connection, which every request made through this
        // client uses.
        httpClient = new DefaultHttpClient(
                new SingleClientConnManager(params, registry), params);

        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                socketTimeout);

        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                retryCount, false) {
            @Override
            public boolean retryRequest(final IOException exception,
                    final int executionCount, final HttpContext context) {
                // executionCount is 1 after the first failed execution, so values 1..3 retry and 4
                // stops. A request with a body (POST, PUT) that was sent already is not repeated,
                // since the server may have handled it.
                if (executionCount > getRetryCount()) {
                    return false;
                } else if (exception != null && (handleAsIdempotent((HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST))
                        || !Boolean.TRUE.equals(context.getAttribute(ExecutionContext.HTTP_REQ_SENT)))) {
                    return true;
                } else {
                    // Otherwise the base handler decides, which refuses a sent request with a
                    // body.
                    return super.retryRequest(exception, executionCount,
                            context);
                }
            }
        });
    }

    public RESTClient(Context context) {
        // The base URL comes from the base_url string resource.
        this(URI.create(context.getString(R.string.base_url)), context);
    }

    /**
     * The first call builds the client from ApplicationAdapter's application context; later calls
     * return the same object.
     */
    public static RESTClient getInstance() {
        if (instance == null) {
            instance = new RESTClient(ApplicationAdapter.getInstance()
                    .getApplicationContext());
        }
        return instance;
    }

    /**
     * Overload with extra headers and no cache: it passes null for both the cache and its key.
     */
    private <T> CommonHttpRequest<T> createRequest(
            CommonHttpRequest.Method method, String relativePath,
            ITypedCallback<T> handler, ResponseParser<T> parser,
            Map<String, String> additionalHeaders) {
        // URIUtils.resolve follows RFC 3986: a relative path replaces the last segment of baseUri
        // unless baseUri ends with '/', and a path starting with '/' replaces the whole path.
        CommonHttpRequest<T> req = new CommonHttpRequest<T>(method,
                URIUtils.resolve(baseUri, relativePath), parser, null, null,
                additionalHeaders);
        req.setProcessorCallback(handler);
        req.setHttpClient(httpClient);
        return req;
    }

    /**
     * Overload without cache or extra headers, used by every uncached call below.
     */
    private <T> CommonHttpRequest<T> createRequest(
            CommonHttpRequest.Method method, String relativePath,
            ITypedCallback<T> handler, ResponseParser<T> parser) {
        CommonHttpRequest<T> req = new CommonHttpRequest<T>(method,
                URIUtils.resolve(baseUri, relativePath), parser);
        req.setHttpClient(httpClient);
        req.setProcessorCallback(handler);
        return req;
    }

    /**
     * cacheKey names the entry in persistentCache that this request reads and writes.
     */
    private <T> CommonHttpRequest<T> createRequest(
            CommonHttpRequest.Method method, String relativePath,
            ITypedCallback<T> handler, ResponseParser<T> parser,
            PersistentCache persistentCache, String cacheKey) {
        CommonHttpRequest<T> req = new CommonHttpRequest<T>(method,
                URIUtils.resolve(baseUri, relativePath), parser,
                persistentCache, cacheKey);
        req.setHttpClient(httpClient);
        req.setProcessorCallback(handler);
        return req;
    }

    /**
     * A userId of -1 selects all tasks; any other value formats tasks_user_id_url with that id.
     * page and sizePage are paging values passed into the format string.
     */
    public void getTasks(ITypedCallback<TasksListDTO> callback, int userId,
            int page, int sizePage, Task.Status status) {
        // The formatted string is both the request path and the cache key.
        String sRequest;
        if (userId == -1)
            sRequest = context.getString(R.string.tasks_url, page, sizePage);
        else
            sRequest = context.getString(R.string.tasks_user_id_url, userId,
                    page, sizePage);

        // The filter is joined with '&', so it forms a valid query only when the formatted path
        // already holds one. Because it is part of the key, each status filter gets its own cache
        // entry.
        if (status != null)
            sRequest = sRequest + "&status=" + status.name();

        TasksResponseParser parser = new TasksResponseParser();
        CommonHttpRequest<TasksListDTO> req = createRequest(
                CommonHttpRequest.Method.GET, sRequest, callback, parser, cache,
                sRequest);
        req.runTask(context);
    }

    public void createTask(Task newTask, ITypedCallback<Task> callback) {
        String sRequest = context.getString(R.string.create_task_url);
        TaskResponseParser parser = new TaskResponseParser();
        CommonHttpRequest<Task> req = createRequest(
                CommonHttpRequest.Method.POST, sRequest, callback, parser);
        try {
            // If building the JSON throws, runJSONTask is skipped and the error is only printed;
            // nothing in this method reports it to callback.
            req.setJSONObject(newTask.getJSON(context));
            req.runJSONTask(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As with getTasks, a userId of -1 selects the list path without an id.
     */
    public void getUsers(ITypedCallback<UsersListDTO> callback, int userId) {
        String sRequest;
        if (userId == -1)
            sRequest = context.getString(R.string.users_url);
        else
            sRequest = context.getString(R.string.users_user_id_url, userId);

        UsersResponseParser parser = new UsersResponseParser();
        CommonHttpRequest<UsersListDTO> req = createRequest(
                CommonHttpRequest.Method.GET, sRequest, callback, parser, cache,
                sRequest);
        req.runTask(context);
    }

    public void addUser(User newUser, ITypedCallback<String> callback) {
        // Posts to the same path that getUsers reads with userId -1, but the reply is parsed as a
        // plain String.
        String sRequest = context.getString(R.string.users_url);

        StringResponseParser parser = new StringResponseParser();
        CommonHttpRequest<String> req = createRequest(
                CommonHttpRequest.Method.POST, sRequest, callback, parser);
        try {
            // As in createTask, a JSONException stops the request before it is sent.
            req.setJSONObject(newUser.getJSON(context));
            req.runJSONTask(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void action(Action action, Task task, ITypedCallback<String> callback) {
        StringResponseParser parser = new StringResponseParser();
        // The path takes the task id and the action type's enum name in lower case, so a constant
        // named CLOSE becomes close.
        String sRequest = context.getString(R.string.task_action_url,
                task.getId(), action.getType().name().toLowerCase());
        CommonHttpRequest<String> req = createRequest(
                CommonHttpRequest.Method.POST, sRequest, callback, parser);
        try {
            // The body is the task serialized together with the action.
            req.setJSONObject(task.getJSON(context, action));
            req.runJSONTask(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void login(UserInfo userInfo, ITypedCallback<String> callback) {
        StringResponseParser parser = new StringResponseParser();
        String sRequest = context.getString(R.string.login_url);
        CommonHttpRequest<String> req = createRequest(
                CommonHttpRequest.Method.POST, sRequest, callback, parser);
        try {
            // The credentials go in the JSON body; the reply reaches callback as a String.
            req.setJSONObject(userInfo.getJSON(context));
            req.runJSONTask(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends DELETE to the same path that login posts to, with no body, which is why runTask is
     * used instead of runJSONTask.
     */
    public void logout(ITypedCallback<String> callback) {
        StringResponseParser parser = new StringResponseParser();
        String sRequest = context.getString(R.string.login_url);
        CommonHttpRequest<String> req = createRequest(
                CommonHttpRequest.Method.DELETE, sRequest, callback, parser);
        req.runTask(context);
    }

    public void getEvents(ITypedCallback<NotificationListDTO> callback,
            int page, int sizePage) {
        // Page and page size are part of the key, so each page is cached separately.
        String sRequest = context.getString(R.string.events_url, page, sizePage);

        NotificationParser parser = new NotificationParser();
        CommonHttpRequest<NotificationListDTO> req = createRequest(
                CommonHttpRequest.Method.GET, sRequest, callback, parser, cache,
                sRequest);
        req.runTask(context);
    }

    public void deleteUser(int id, ITypedCallback<String> callback) {
        StringResponseParser parser = new StringResponseParser();
        // Uncached DELETE with the id formatted into the delete_user path.
        String sRequest = context.getString(R.string.delete_user, id);
        CommonHttpRequest<String> req = createRequest(
                CommonHttpRequest.Method.DELETE, sRequest, callback, parser);
        req.runTask(context);
    }

    public void getDetailsTask(int id, ITypedCallback<Task> callback) {
        String sRequest = context.getString(R.string.task_detail_url, id);

        TaskResponseParser parser = new TaskResponseParser();
        // Each task id gets its own cache entry through the key.
        CommonHttpRequest<Task> req = createRequest(CommonHttpRequest.Method.GET,
                sRequest, callback, parser, cache, sRequest);
        req.runTask(context);
    }

    public void getMyProfile(ITypedCallback<User> callback) {
        String sRequest = context.getString(R.string.profile_url);

        UserResponseParser parser = new UserResponseParser();
        // The profile is cached under profile_url; changeMyProfile sends its PUT to the same path
        // without the cache.
        CommonHttpRequest<User> req = createRequest(CommonHttpRequest.Method.GET,
                sRequest, callback, parser, cache, sRequest);
        req.runTask(context);
    }

    public void changeMyProfile(String name, UserInfo userInfo,
            ITypedCallback<String> callback) {
        StringResponseParser parser = new StringResponseParser();
        String sRequest = context.getString(R.string.profile_url);
        CommonHttpRequest<String> req = createRequest(CommonHttpRequest.Method.PUT,
                sRequest, callback, parser);
        try {
            // The body carries the new name.
            req.setJSONObject(userInfo.getJSON(name, context));
            req.runJSONTask(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void restorePinCode(int id, ITypedCallback<String> callback) {
        StringResponseParser parser = new StringResponseParser();
        // PUT without a body, so runTask is used.
        String sRequest = context.getString(R.string.put_users_id_pin, id);
        CommonHttpRequest<String> req = createRequest(CommonHttpRequest.Method.PUT,
                sRequest, callback, parser);
        req.runTask(context);
    }

}
