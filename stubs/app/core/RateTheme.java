// Stand-in for the app-rating helper library's prompt theme.
package app.core;

public enum RateTheme {
    DARK, LIGHT
}
