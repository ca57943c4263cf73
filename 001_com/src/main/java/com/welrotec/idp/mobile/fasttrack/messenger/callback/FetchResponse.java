/*
 * One fetch result that adds to the MessengerResponse status whether a message came back and what
 * type it is.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericIncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningRequest;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyRequest;

public interface FetchResponse extends MessengerResponse {

    /**
     * The three typed getters below are nullable, so check this flag and getMessageType before
     * reading one.
     */
    boolean hasIncomingMessage();
    
    @NonNull
    IncomingMessage.Type getMessageType();

    @Nullable
    GenericIncomingMessage getGenericIncomingMessage();
    
    @Nullable
    TransactionVerifyRequest getTransactionVerifyRequest();

    @Nullable
    TransactionSigningRequest getTransactionSigningRequest();


}
