package app.core;

/** This device joined an account. */
public final class DeviceEvent {
}
