package util.json.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.Date;

import util.a.y.dn.g;
import util.a.y.dn.i;

public final class GsonRegistry {
   private static g gsonInstance;

   public static synchronized i getGson() {
      if(gsonInstance == null) {
         gsonInstance = (new g()).ˎ();
         gsonInstance.ˏ();
         gsonInstance.ˋ(Date.class, new DateDeserializer());
         gsonInstance.ˋ(Date.class, new DateSerializer());
         gsonInstance.ˋ(SecureString.class, new SecureStringDeserializer());
         gsonInstance.ˋ(SecureString.class, new SecureStringSerializer());
         gsonInstance.ˋ(SecureString.class, new SecureStringCreator());
         gsonInstance.ˋ(SecureByteArray.class, new SecureByteArrayDeserializer());
         gsonInstance.ˋ(SecureByteArray.class, new SecureByteArraySerializer());
         gsonInstance.ˋ(SecureByteArray.class, new SecureByteArrayCreator());
         gsonInstance.ˋ(OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.class, new VerifyResponseConverter());
         gsonInstance.ˋ(OobTransactionSigningResponse.OobTransactionSigningResponseValue.class, new SigningResponseSerializer());
      }

      return gsonInstance.ˊ();
   }
}
