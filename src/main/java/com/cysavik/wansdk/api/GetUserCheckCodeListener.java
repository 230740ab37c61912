/*
 * Receives the user-center check code, or null when the server reports failure.
 */
package com.cysavik.wansdk.api;

public interface GetUserCheckCodeListener {
    void code(String code);
}
