package com.dorvevik.Bean;

/**
 * The payment "charge" object returned by Pay.aspx. Callers only check that it parses to non-null,
 * so no member is read.
 */
public class ChargeBean {
}
