package com.telteno.key.internal.http;

public class TokenAdoptionRequest {
}
