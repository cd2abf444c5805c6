// Stand-in for the Play services base library: ApiException, a failed Status as an exception.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(Status status) {
        super(status.code + ": " + (status.message != null ? status.message : ""));
    }
}
