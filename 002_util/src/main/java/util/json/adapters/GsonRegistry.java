/*
 * Builds the shared Gson configuration: only fields carrying Gson's Expose annotation are read or
 * written, HTML-sensitive characters are left unescaped, and custom adapters cover dates, the
 * secure string and byte-array types and two transaction response values. The builder is
 * configured lazily once, and every getGson call creates a new Gson from it.
 */
package util.json.adapters;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.Date;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

public final class GsonRegistry {
   private static GsonBuilder gsonInstance;

   /**
    * Synchronized so that two first callers cannot both see a null builder and configure it twice.
    */
   public static synchronized Gson getGson() {
      if(gsonInstance == null) {
         gsonInstance = (new GsonBuilder()).excludeFieldsWithoutExposeAnnotation();
         gsonInstance.disableHtmlEscaping();
         // Each type gets its serializer and deserializer registered separately; Gson keeps both
         // and uses each one for its own direction.
         gsonInstance.registerTypeAdapter(Date.class, new DateDeserializer());
         gsonInstance.registerTypeAdapter(Date.class, new DateSerializer());
         gsonInstance.registerTypeAdapter(SecureString.class, new SecureStringDeserializer());
         gsonInstance.registerTypeAdapter(SecureString.class, new SecureStringSerializer());
         gsonInstance.registerTypeAdapter(SecureString.class, new SecureStringCreator());
         gsonInstance.registerTypeAdapter(SecureByteArray.class, new SecureByteArrayDeserializer());
         gsonInstance.registerTypeAdapter(SecureByteArray.class, new SecureByteArraySerializer());
         gsonInstance.registerTypeAdapter(SecureByteArray.class, new SecureByteArrayCreator());
         gsonInstance.registerTypeAdapter(OobTransactionVerifyResponse.OobTransactionVerifyResponseValue.class, new VerifyResponseConverter());
         gsonInstance.registerTypeAdapter(OobTransactionSigningResponse.OobTransactionSigningResponseValue.class, new SigningResponseSerializer());
      }

      return gsonInstance.create();
   }
}
