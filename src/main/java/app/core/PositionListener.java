/*
 * A BaseListener that is handed an int position through setPosition.
 */
package app.core;

public interface PositionListener extends BaseListener {
    void setPosition(int i);
}
