package app.net.http;

/**
 * The app's shared OkHttp client under the name some callers import; see {@link OkHttpProvider}.
 */
public class HttpClientProvider extends OkHttpProvider {
}
