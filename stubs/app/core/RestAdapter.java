// Stand-in for the HTTP client library's RestAdapter (Retrofit 1): turns an annotated API
// interface into an object whose calls are real HTTP requests (HttpURLConnection) against the
// endpoint, with Gson for request and response bodies.
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RestAdapter {
    public enum LogLevel {
        /**
         * Retrofit's LogLevel also has BASIC, HEADERS, HEADERS_AND_ARGS and FULL; this stub logs
         * nothing and has only NONE.
         */
        NONE
    }

    public static class Builder {
        private String endpoint;
        public LogLevel logLevel = LogLevel.NONE;

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public RestAdapter build() {
            if (endpoint == null) {
                throw new IllegalArgumentException("Endpoint may not be null.");
            }
            return new RestAdapter(endpoint);
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RestAdapter");
        t.setDaemon(true);
        return t;
    });

    private final String endpoint;
    private final JsonConverter converter = new GsonConverter(new Gson());

    private RestAdapter(String endpoint) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Object[] a = args == null ? new Object[0] : args;
            Type[] params = method.getGenericParameterTypes();
            if (a.length > 0 && a[a.length - 1] instanceof Callback) {
                Callback<Object> callback = (Callback<Object>) a[a.length - 1];
                Type type = ((ParameterizedType) params[a.length - 1]).getActualTypeArguments()[0];
                Handler main = new Handler(Looper.getMainLooper());
                EXECUTOR.execute(() -> {
                    ResponseInfo[] info = new ResponseInfo[1];
                    try {
                        Object result = execute(method, a, type, info);
                        main.post(() -> callback.onResponse(result, info[0]));
                    } catch (ErrorInfo e) {
                        main.post(() -> callback.onFailure(e));
                    }
                });
                return null;
            }
            return execute(method, a, method.getGenericReturnType(), new ResponseInfo[1]);
        });
    }

    /** Performs the request; returns the converted body of a 2xx response, else throws ErrorInfo. */
    private Object execute(Method method, Object[] args, Type type, ResponseInfo[] info) {
        String httpMethod;
        String path;
        if (method.isAnnotationPresent(Get.class)) {
            httpMethod = "GET";
            path = method.getAnnotation(Get.class).value();
        } else if (method.isAnnotationPresent(Post.class)) {
            httpMethod = "POST";
            path = method.getAnnotation(Post.class).value();
        } else {
            // Retrofit also accepts PUT, DELETE, PATCH and HEAD request annotations, but here only
            // Get and Post are recognised.
            throw new IllegalArgumentException(method + ": HTTP method annotation is required.");
        }
        Map<String, String> headers = new LinkedHashMap<>();
        Headers fixed = method.getAnnotation(Headers.class);
        if (fixed != null) {
            for (String h : fixed.value()) {
                int colon = h.indexOf(':');
                // A fixed header without a colon fails here with StringIndexOutOfBoundsException,
                // where Retrofit rejects it with a message asking for the form Name: Value.
                headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
        }
        StringBuilder query = new StringBuilder();
        StringBuilder form = new StringBuilder();
        byte[] body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        try {
            for (int i = 0; i < annotations.length; i++) {
                Object arg = args[i];
                for (Annotation an : annotations[i]) {
                    if (an instanceof Body) {
                        Exportable out = converter.serialize(arg);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        out.writeTo(bytes);
                        body = bytes.toByteArray();
                        headers.putIfAbsent("Content-Type", out.getMimeType());
                    } else if (an instanceof Path) {
                        // A null path value becomes the text null here, where Retrofit throws
                        // IllegalArgumentException for it.
                        path = path.replace("{" + ((Path) an).value() + "}",
                                URLEncoder.encode(String.valueOf(arg), "UTF-8").replace("+", "%20"));
                    } else if (arg == null) {
                        continue; // null query, field and header values are left out
                    } else if (an instanceof Query) {
                        query.append(query.length() == 0 ? '?' : '&').append(URLEncoder.encode(((Query) an).value(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(arg), "UTF-8"));
                    } else if (an instanceof Field) {
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(((Field) an).value(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(arg), "UTF-8"));
                    } else if (an instanceof Header) {
                        headers.put(((Header) an).value(), String.valueOf(arg));
                    }
                }
            }
            if (method.isAnnotationPresent(FormUrlEncoded.class)) {
                body = form.toString().getBytes(StandardCharsets.UTF_8);
                headers.putIfAbsent("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            }
        } catch (IOException e) {
            throw new ErrorInfo(e.getMessage(), e);
        }

        String url = endpoint + path + query;
        ResponseInfo response;
        byte[] content;
        String contentType;
        String reason;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(httpMethod);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                connection.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body);
                }
            }
            int status = connection.getResponseCode();
            contentType = connection.getContentType();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            content = in == null ? new byte[0] : in.readAllBytes();
            reason = connection.getResponseMessage();
            connection.disconnect();
            response = new ResponseInfo(status,
                    new String(content, ContentTypes.charsetOf(contentType == null ? "" : contentType, "UTF-8")));
        } catch (IOException e) {
            throw new ErrorInfo(e.getMessage(), e);
        }
        info[0] = response;
        if (response.statusCode < 200 || response.statusCode > 299) {
            throw new ErrorInfo(response.statusCode + " " + reason, null);
        }
        try {
            // Retrofit hands back the raw Response when that is the declared type, but here every
            // 2xx body goes through Gson.
            return converter.deserialize(new JsonInput() {
                @Override
                public String getMimeType() {
                    return contentType;
                }

                @Override
                public InputStream getStream() {
                    return new ByteArrayInputStream(content);
                }
            }, type);
        } catch (ConverterException e) {
            throw new ErrorInfo(e.getMessage(), e);
        }
    }
}
