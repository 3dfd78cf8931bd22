/*
 * Request body for joinPut with nothing beyond AbstractRequest's own content.
 */
package com.telteno.key.internal.http;

public class JoinPutRequest extends AbstractRequest {
}
