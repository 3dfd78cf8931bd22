/*
 * Immutable holder of three strings. Its fields are package-private and final, so only code in
 * app.core can read them.
 */
package app.core;

/** Who sends the analytics: product, operator tenant and language. */
public final class ClientInfo {
    final String product;
    final String tenantId;
    final String language;

    public ClientInfo(String product, String tenantId, String language) {
        this.product = product;
        this.tenantId = tenantId;
        this.language = language;
    }
}
