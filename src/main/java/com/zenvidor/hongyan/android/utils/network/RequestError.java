/*
 * Collects one or more code and message pairs describing a failed request, though readers usually
 * need only the first. The message constants are read through ResUtils once, when the class is
 * first loaded, so they keep the strings of the resources current at that moment.
 */
package com.zenvidor.hongyan.android.utils.network;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.ResUtils;

import java.util.ArrayList;

public class RequestError {

    public static final String SERVICE_EXCEPTION = ResUtils.getString(R.string.str_service_exception);
    public static final String REQUEST_EXCEPTION = ResUtils.getString(R.string.str_request_exception);
    public static final String NETWORK_EXCEPTION = ResUtils.getString(R.string.str_network_exception);
    public static final String JSON_EXCEPTION = ResUtils.getString(R.string.str_json_exception);
    public static final String ILLEGAL_EXCEPTION = ResUtils.getString(R.string.str_illegal_exception);


    private ArrayList<ErrorItem> errors;

    public RequestError() {
        errors = new ArrayList<>();
    }

    public RequestError(int code, String message) {
        errors = new ArrayList<>();
        addError(code, message);
    }

    public ArrayList<ErrorItem> getErrors() {
        return errors;
    }

    public void addError(int code, String message) {
        errors.add(new ErrorItem(code, message));
    }

    /**
     * Returns null when the list is empty; getErrorMessage and getMessage return the same value.
     */
    public String getFirstMessage() {
        return errors != null && errors.size() > 0 ? errors.get(0).getMessage() : null;
    }

    public String getErrorMessage() {
        return getFirstMessage();
    }

    public String getMessage() {
        return getFirstMessage();
    }

    /**
     * Returns 0 when no error has been added.
     */
    public int getFirstCode() {
        return errors != null && errors.size() > 0 ? errors.get(0).getCode() : 0;
    }

    @Override
    public String toString() {
        // Each message is followed by "---", the last one included: errors "a" and "b" give
        // "a---b---", and an empty list gives an empty string.
        String error = "";
        if (errors != null) {
            for (ErrorItem item : errors) {
                error += item.getMessage() + "---";
            }
        }
        return error;
    }

    /**
     * Non-static inner class, so every item holds a reference to its RequestError.
     */
    public class ErrorItem {

        private String message;
        private int code;

        public ErrorItem(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }
}
