// Plain stand-in for the in-app billing helper's result: a response code (0 is success) and a message.
package com.android.vending.billing;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }
}
