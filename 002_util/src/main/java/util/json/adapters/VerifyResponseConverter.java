package util.json.adapters;

import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.lang.reflect.Type;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

public class VerifyResponseConverter implements JsonSerializer {
    @Override
    public JsonElement serialize(Object source, Type targetType, JsonSerializationContext context) {
        OobTransactionVerifyResponse.OobTransactionVerifyResponseValue transactionVerifiedResponse = (OobTransactionVerifyResponse.OobTransactionVerifyResponseValue) source;

        return toBoolean(transactionVerifiedResponse, targetType, context);
    }

    // Only ACCEPTED maps to true; every other value, null included, maps to false
    public JsonElement toBoolean(OobTransactionVerifyResponse.OobTransactionVerifyResponseValue verifyResponse, Type targetType, JsonSerializationContext context) {
        Boolean verified;

        if(verifyResponse == OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.ACCEPTED) {
            verified = true;
        } else {
            verified = false;
        }

        return new JsonPrimitive(verified);
    }
}
