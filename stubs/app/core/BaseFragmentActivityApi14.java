// Stand-in for a support-library activity base between the lifecycle activity and the
// fragment activity; it adds nothing.
package app.core;

public abstract class BaseFragmentActivityApi14 extends LifecycleActivity {
}
