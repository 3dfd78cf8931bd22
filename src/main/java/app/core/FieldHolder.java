package app.core;

/**
 * Gives access to the shared ModulusGF, whose tables are built only once.
 */
public final class FieldHolder {
    public final ModulusGF field = ModulusGF.INSTANCE;
}
