package com.telteno.key.internal.http;

public class PutRequest extends AbstractRequest {
}
