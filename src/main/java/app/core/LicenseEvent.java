package app.core;

/** Outcome of storing and syncing the vault: "syncnoerror" or "syncupdateerror". */
public final class LicenseEvent {
    public final String status;

    public LicenseEvent(String status) {
        this.status = status;
    }
}
