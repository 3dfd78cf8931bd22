/*
 * Lets a step be run through the package-private execute(), which only calls the subclass's run().
 */
package app.core;

/** A step run when a batch of work ends. */
abstract class Action implements Runnable {
    final void execute() {
        run();
    }
}
