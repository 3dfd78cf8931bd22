package app.core;

/** The vault was loaded or stored. */
public final class VaultUpdatedEvent {
}
