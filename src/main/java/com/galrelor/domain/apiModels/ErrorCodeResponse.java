package com.galrelor.domain.apiModels;

/**
 * The error body of an identity service call: a numeric code and its message, named as the
 * server names them.
 */
public class ErrorCodeResponse {

    /**
     * The capitalized names must match the server's keys. Renaming these fields stops them from
     * being filled.
     */
    public int ErrorCode;
    public String Message;
}
