/*
 * Adds nothing, so it carries only the inherited user and dev.
 */
package com.telteno.key.internal.http;

public class GetRequest extends AbstractRequest {
}
