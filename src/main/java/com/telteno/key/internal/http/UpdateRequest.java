package com.telteno.key.internal.http;

public class UpdateRequest extends AbstractRequest {
}
