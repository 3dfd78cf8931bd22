// Stand-in for the design library's ShadowViewDelegate: the host of a button background.
package app.core;

public interface ShadowViewDelegate {
    void setCardBackground(android.graphics.drawable.Drawable background);

    boolean getUseCompatPadding();

    void updatePadding();
}
