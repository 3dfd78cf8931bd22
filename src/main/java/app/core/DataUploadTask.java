/*
 * Drains the analytics upload queue. call() repeatedly peeks the oldest batch, POSTs its JSON
 * payload with the API key, and removes it only after a final answer from the server. It stops at
 * the first failure. Each run ends with exactly one notifyResult, FAILED or FINISHED.
 */
package app.core;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.core.Events.EventBatch;

/** Posts queued analytics batches, one after another, to the endpoint. */
final class DataUploadTask implements Callable<Object> {
    interface UploadSource {
        final class Result {
            static final int FINISHED = 0;
            static final int RESET = 1;
            static final int FAILED = 2;
        }

        /**
         * Peeking rather than taking leaves a failed batch at the head of the queue for the next
         * run.
         */
        EventBatch peekBatch();

        boolean isNetworkAvailable();

        void removeBatch(EventBatch batch);

        void notifyResult(int reason);
    }

    private final UploadSource source;
    private final URL endpoint;
    private final String apiKey;
    private final SSLSocketFactory socketFactory;

    DataUploadTask(UploadSource source, URL endpoint, String apiKey, SSLSocketFactory socketFactory) {
        this.source = source;
        this.endpoint = endpoint;
        this.apiKey = apiKey;
        this.socketFactory = socketFactory;
    }

    /** A batch the server answers with 200 to 499 is done with; anything else is a failure to retry. */
    @Override
    public Object call() {
        EventBatch batch;
        while ((batch = source.peekBatch()) != null) {
            // Checked before every batch, so losing the network mid-queue stops the run with the
            // remaining batches kept.
            if (!source.isNetworkAvailable()) {
                source.notifyResult(UploadSource.Result.FAILED);
                return null;
            }
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
                // The custom socket factory is applied only to HTTPS connections.
                if (socketFactory != null && connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Requests are authenticated only by this header; the key is sent unchanged.
                connection.setRequestProperty("X-Api-Key", apiKey);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(batch.getPayload());
                }
                status = connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                // Any exception, such as a timeout after 15 seconds or an I/O error, becomes
                // status -1 and is treated as a failure.
                status = -1;
            }
            // Example: 200 or 204 removes the batch. 400 also removes it, so a rejected batch is
            // not resent. 503 or -1 stops the run and keeps it.
            if (status < 200 || status >= 500) {
                source.notifyResult(UploadSource.Result.FAILED);
                return null;
            }
            source.removeBatch(batch);
        }
        // Reported only once peekBatch returns null, meaning the queue is empty.
        source.notifyResult(UploadSource.Result.FINISHED);
        return null;
    }
}
