/*
 * Builds one REST adapter per remote service when the enum constant is created and hands out the
 * generated API proxies through static getters. Every base URL goes through server, so the
 * key.server system property redirects all fixed endpoints at once. The SPI client is the
 * exception: its base URL is only known at run time, so spiService stays null until
 * createSpiApiService runs, and each call replaces it. All adapters share the one log level field.
 */
package com.telteno.key.internal.http;

import app.core.RestAdapter;

/**
 * Defines different clients in use and instantiates them.
 */
public enum HttpClient {
    INSTANCE;

    /**
     * Field initializers run before the constructor body, so the null checks in the constructor
     * see NONE.
     */
    private RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;

    private BackendApi apiService;

    private IapsApi iapsService;

    private CleverBridgeApi cleverBridgeApi;

    private TwitterApi twitterService;

    private EulaApi eulaService;

    private SpiApi spiService;

    /**
     * Each block repeats the same steps: endpoint through server, a non-null log level, then the
     * typed proxy; an exception thrown here fails the enum's class initialization.
     */
    HttpClient() {
        RestAdapter.Builder backendBuilder = new RestAdapter.Builder()
                .setEndpoint(server("https://backend.vendor.example/"));
        RestAdapter.LogLevel backendLogLevel = this.logLevel;
        if (backendLogLevel == null) {
            throw new NullPointerException("Log level may not be null.");
        }
        backendBuilder.logLevel = backendLogLevel;
        apiService = backendBuilder.build().create(BackendApi.class);

        RestAdapter.Builder iapsBuilder = new RestAdapter.Builder()
                .setEndpoint(server("https://iaps.vendor.example/"));
        RestAdapter.LogLevel iapsLogLevel = this.logLevel;
        if (iapsLogLevel == null) {
            throw new NullPointerException("Log level may not be null.");
        }
        iapsBuilder.logLevel = iapsLogLevel;
        iapsService = iapsBuilder.build().create(IapsApi.class);

        RestAdapter.Builder cleverBridgeBuilder = new RestAdapter.Builder()
                .setEndpoint(server("https://account.vendor.example/rest/fi/"));
        RestAdapter.LogLevel cleverBridgeLogLevel = this.logLevel;
        if (cleverBridgeLogLevel == null) {
            throw new NullPointerException("Log level may not be null.");
        }
        cleverBridgeBuilder.logLevel = cleverBridgeLogLevel;
        cleverBridgeApi = cleverBridgeBuilder.build().create(CleverBridgeApi.class);

        RestAdapter.Builder twitterBuilder = new RestAdapter.Builder()
                .setEndpoint(server(TwitterApi.TWITTER_BASIC_URL));
        RestAdapter.LogLevel twitterLogLevel = this.logLevel;
        if (twitterLogLevel == null) {
            throw new NullPointerException("Log level may not be null.");
        }
        twitterBuilder.logLevel = twitterLogLevel;
        twitterService = twitterBuilder.build().create(TwitterApi.class);

        RestAdapter.Builder eulaBuilder = new RestAdapter.Builder()
                .setEndpoint(server(EulaApi.EULA_BASIC_URL));
        RestAdapter.LogLevel eulaLogLevel = this.logLevel;
        if (eulaLogLevel == null) {
            throw new NullPointerException("Log level may not be null.");
        }
        eulaBuilder.logLevel = eulaLogLevel;
        eulaService = eulaBuilder.build().create(EulaApi.class);
    }

    public static BackendApi getBackendApi() {
        return INSTANCE.apiService;
    }

    public static IapsApi getIapsApi() {
        return INSTANCE.iapsService;
    }

    public static CleverBridgeApi getCleverBridgeApi() {
        return INSTANCE.cleverBridgeApi;
    }

    public static TwitterApi getTwitterService() {
        return INSTANCE.twitterService;
    }

    public static EulaApi getEulaService() {
        return INSTANCE.eulaService;
    }

    /**
     * Returns null until createSpiApiService has run at least once.
     */
    public static SpiApi getSpiService() {
        return INSTANCE.spiService;
    }

    /**
     * Creates new {@link SpiApi} instance with the given base url.
     */
    public static void createSpiApiService(String baseUrl) {
        // This one reads key.server at each call, so a property set after the enum is initialized
        // affects only this client.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(server(baseUrl));
        RestAdapter.LogLevel logLevel = INSTANCE.logLevel;
        if (logLevel == null) {
            throw new NullPointerException("Log level may not be null.");
        }
        builder.logLevel = logLevel;
        INSTANCE.spiService = builder.build().create(SpiApi.class);
    }

    /**
     * The URL to use for a default one: when the system property "key.server" is set
     * (e.g. "http://127.0.0.1:8080"), it replaces the default's scheme, host and port.
     */
    public static String server(String url) {
        String server = System.getProperty("key.server");
        // An unset or empty property leaves the default untouched.
        if (server == null || server.isEmpty()) {
            return url;
        }
        // The regex drops the scheme and host up to the first slash: the account default keeps
        // /rest/fi/, the backend default keeps /, and the Twitter URL keeps nothing, so the
        // property value is used alone; a URL without a scheme is appended whole.
        return server + url.replaceFirst("^[A-Za-z]+://[^/]*", "");
    }
}
