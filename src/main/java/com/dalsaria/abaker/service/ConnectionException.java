package com.dalsaria.abaker.service;

/**
 * Unchecked, so that Retrofit can throw it from a service call when no response arrived.
 */
public class ConnectionException extends RuntimeException
{
}
