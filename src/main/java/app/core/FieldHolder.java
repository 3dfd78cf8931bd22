package app.core;

/**
 * Gives access to the shared GaloisField2, whose tables are built only once.
 */
public final class FieldHolder {
    public final GaloisField2 field = GaloisField2.INSTANCE;
}
