// Stand-in for the support library's CardView internals: the card a CardDelegate draws.
package app.core;

public final class CardViewUtils {
    private CardViewUtils() {
    }

    /** A card view as its drawing strategy sees it. */
    public interface CardView {
    }
}
