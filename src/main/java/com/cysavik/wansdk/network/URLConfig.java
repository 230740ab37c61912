/*
 * Declares an empty class with no fields or methods.
 */
package com.cysavik.wansdk.network;

public class URLConfig {
}
