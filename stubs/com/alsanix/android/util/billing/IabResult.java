/* Stand-in for the in-app billing v3 helper's IabResult (Play billing is not served here): a response code,
 * 0 for success, and a message. */
package com.alsanix.android.util.billing;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /**
     * Keeps the message as given. The library's IabResult appends the response's description.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
