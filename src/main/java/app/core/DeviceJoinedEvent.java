package app.core;

/** This device joined an account with a join code. */
public final class DeviceJoinedEvent {
}
