/*
 * Adds no fields; only the inherited user and dev are carried.
 */
package com.telteno.key.internal.http;

public class JoinDelRequest extends AbstractRequest {
}
