package util.json.adapters;

import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.lang.reflect.Type;

import util.a.y.dn.o;
import util.a.y.dn.p;
import util.a.y.dn.q;
import util.a.y.dn.t;

public class VerifyResponseConverter implements t {
    @Override
    public o ˊ(Object source, Type targetType, p context) {
        OobTransactionVerifyResponse.OobTransactionVerifyResponseValue transactionVerifiedResponse = (OobTransactionVerifyResponse.OobTransactionVerifyResponseValue) source;

        return toBoolean(transactionVerifiedResponse, targetType, context);
    }

    // Only ACCEPTED maps to true; every other value, null included, maps to false
    public o toBoolean(OobTransactionVerifyResponse.OobTransactionVerifyResponseValue verifyResponse, Type targetType, p context) {
        Boolean verified;

        if(verifyResponse == OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.ACCEPTED) {
            verified = true;
        } else {
            verified = false;
        }

        return new q(verified);
    }
}
