/*
 * Holds the single Bus, built with ThreadEnforcer.DEFAULT, that getInstance returns to every
 * caller.
 */
package com.telteno.key.internal;

import app.core.Bus;
import app.core.ThreadEnforcer;

/**
 * This uses the enum singleton pattern.
 */
public enum BusProvider {
    INSTANCE;
    private Bus bus = new Bus(ThreadEnforcer.DEFAULT);

    public static Bus getInstance() {
        return INSTANCE.bus;
    }
}
