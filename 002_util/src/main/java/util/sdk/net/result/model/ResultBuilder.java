/*
 * Gathers the status of a server answer and the optional parts a request kind returns. Each build
 * method then packs the fields its result type uses. Parts that were never set stay null or false
 * in the result.
 */
package util.sdk.net.result.model;

import java.util.List;

import util.secrets.RequestTypes;

/**
 * Builds the result of a request from the status of the server answer and what the answer
 * returned.
 */
public final class ResultBuilder {

    /**
     * Built once in the constructor and shared by every result this builder returns.
     */
    private final RequestTypes.Base status;
    private byte[] payload;
    private RequestTypes.Credential credential;
    private boolean flag;
    private List<String> scopes;

    public ResultBuilder(int statusCode, String statusDescription, int formatStatusCode, String formatStatusDescription) {
        // The four values are stored in Base in argument order.
        this.status = new RequestTypes.Base(statusCode, statusDescription, formatStatusCode, formatStatusDescription);
    }

    public ResultBuilder withPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public ResultBuilder withCredential(RequestTypes.Credential credential) {
        this.credential = credential;
        return this;
    }

    /**
     * Writes the same field as withCredential, so whichever of the two is called last wins.
     */
    public ResultBuilder withSecondaryCredential(RequestTypes.Credential credential) {
        this.credential = credential;
        return this;
    }

    public ResultBuilder withFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public ResultBuilder withScopes(List<String> scopes) {
        this.scopes = scopes;
        return this;
    }

    /**
     * @return the result of a registration: the client ID and whether messages are pending.
     */
    public RequestTypes.Payload buildAuth() {
        // Uses payload and flag only. The credential and scopes are ignored.
        return new RequestTypes.Payload(status, payload, flag);
    }

    /**
     * @return the result of a fetch: the fetched message and whether more are pending.
     */
    public RequestTypes.Session buildPayload() {
        // Uses the credential and flag. The credential is null if neither credential setter was
        // called.
        return new RequestTypes.Session(status, credential, flag);
    }

    /**
     * @return the result of a send: whether messages are pending.
     */
    public RequestTypes.Auth buildConfirmation() {
        // Carries only the flag, which is false unless withFlag was called.
        return new RequestTypes.Auth(status, flag);
    }

    /**
     * @return the result of a read of notification profiles.
     */
    public RequestTypes.Lookup buildBlob() {
        // The scopes list is passed on as given, so it is null if withScopes was never called.
        return new RequestTypes.Lookup(status, scopes);
    }

    /**
     * @return the status alone.
     */
    public RequestTypes.Base buildSession() {
        // Returns the shared status instance itself rather than a copy.
        return status;
    }
}
