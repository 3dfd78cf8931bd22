package app.core;

/**
 * Declares no members; subclasses get only what ParentFragment provides.
 */
public abstract class BaseActivity5 extends ParentFragment {
}
