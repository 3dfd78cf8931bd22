// Stand-in for the support transition library's TransitionValues: the captured values of a view.
package app.core;

public class ViewValues {
}
