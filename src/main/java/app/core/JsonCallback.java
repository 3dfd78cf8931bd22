package app.core;

public interface JsonCallback<T> {

    void onResponse(T response, ResponseInfo responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
