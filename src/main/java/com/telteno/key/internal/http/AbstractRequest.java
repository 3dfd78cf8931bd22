package com.telteno.key.internal.http;

/**
 * Base of the sync backend requests.
 */
public abstract class AbstractRequest {
}
