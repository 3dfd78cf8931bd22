package app.core;

/**
 * Declares no members; subclasses get only what BaseFragmentActivityApi14 provides.
 */
public abstract class BaseFragmentActivityApi16 extends BaseFragmentActivityApi14 {
}
