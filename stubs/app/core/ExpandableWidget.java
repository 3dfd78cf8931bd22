// Stand-in for the design library's ExpandableWidget: marker for a view that can be expanded.
package app.core;

public interface ExpandableWidget {
}
