/*
 * Lets a caller hand off a Runnable, leaving where and when it runs to implementations.
 */
package app.core;

public interface Poster {
    void post(Runnable runnable);
}
