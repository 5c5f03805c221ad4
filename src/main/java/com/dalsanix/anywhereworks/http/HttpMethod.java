/*
 * Lists the five HTTP verbs GET, POST, PUT, DELETE and PATCH.
 */
package com.dalsanix.anywhereworks.http;

public enum HttpMethod {GET, POST, PUT, DELETE, PATCH}
