/*
 * Implemented by PayResultHandler and by the tests' lambdas; error is the text shown or passed on
 * with the result.
 */
package com.elvefen.pay.core;

/**
 * Receives a payment's outcome: result is "ok", "failed" or "cancel".
 */
public interface PayCallback {
	void onResult(String result, String error);
}
