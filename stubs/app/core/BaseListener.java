// Stand-in for a listener library's base listener type: a marker interface, as its one
// subinterface (PositionListener) needs no members from it.
package app.core;

public interface BaseListener {
}
