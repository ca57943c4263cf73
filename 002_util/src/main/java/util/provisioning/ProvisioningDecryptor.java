/*
 * Reads the payload's primary bytes and splits them at fixed offsets into an algorithm code, an
 * initialization vector and an encrypted block. The block is decrypted through an
 * EncryptedValueStore built from the payload's parameters and tertiary data. The three pieces are
 * returned in a GenericProtocolCipher tagged with protocol version 1. getParameters drives this
 * and calls cipherPayload, and both scramble their byte arrays in finally blocks whether
 * decryption succeeds or throws.
 */
package util.provisioning;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.crypto.cipher.EncryptedValueStore;
import util.device.probe.CodecUtil;
import util.idp.core.CodedException;
import util.crypto.keys.KeyWrapper;
import util.idp.core.params.ParameterSet;
import util.sdk.crypto.domains.PrivacyDomains;
import util.idp.core.strings.BlockCipher;
import util.otp.token.Initializer;

/**
 * Extract parameters contained in provisioning payload and decrypts them.
 */
public class ProvisioningDecryptor implements ProvisioningSession2
{
   public ProvisioningDecryptor(final ProvisioningPayload payload)
   {
      // A null payload is rejected at construction so getParameters and cipherPayload can use
      // message without further checks.
      if (null == payload)
         throw new IllegalArgumentException(decodeString(new int[] {1488204317, 684742848, 838622638, 1503912902,
               1588193188, -1383177432, 1902780020, -889208168, 181156336, -1534721947, 2001291028, -613615217}, 23).intern());

      this.message = payload;
   }

   // Interface methods

   @Override
   public ProvisioningResult getParameters() throws IdpStorageException, PasswordManagerException,
         DeviceFingerprintException, CodedException
   {
      byte[] plainInput = this.message.getPrimaryData().toByteArray();

      byte[] cipherValues = null;
      byte[] initVector = null;
      byte[] plainValues = null;
      try
      {
         // The layout is fixed: byte 3 gives the algorithm nibble, offsets 1 to 3 the vector and
         // offsets 4 to 20 the encrypted block; a primary array shorter than 4 bytes fails here
         // with an index exception.
         byte algorithmCode = KeyWrapper.decodeNibble(plainInput[3]);
         initVector = CodecUtil.copyOfRange(plainInput, 1, 3);
         cipherValues = CodecUtil.copyOfRange(plainInput, 4, 20);

         plainValues = cipherPayload(cipherValues);

         return new GenericProtocolCipher(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion(), algorithmCode,
               initVector,
               plainValues);
      }
      finally
      {
         // This runs after the result is built and also on any exception, so arrays still null
         // because an earlier step threw are passed along as they are.
         CodecUtil.scrambleBytes(plainInput);
         CodecUtil.scrambleBytes(cipherValues);
         CodecUtil.scrambleBytes(initVector);
         CodecUtil.scrambleBytes(plainValues);
         Initializer.release();
      }
   }

   // Private helpers

   private byte[] cipherPayload(final byte[] cipherValues) throws IdpStorageException, PasswordManagerException,
         DeviceFingerprintException, CodedException
   {
      byte[] serializedParameters = this.message.getParameters().toByteArray();
      byte[] deviceInstances = this.message.getTertiaryData().toByteArray();
      byte[] plainValues;
      try
      {
         ParameterSet store = new ParameterSet();
         // The same set serves as both stores handed to EncryptedValueStore, so loading PROTECTED
         // reads back the block just put in, processed with the payload's parameters and device
         // data.
         store.put(PrivacyDomains.PROTECTED, cipherValues);
         EncryptedValueStore payloadDecryptor = new EncryptedValueStore(store, store, serializedParameters,
               deviceInstances);

         plainValues = payloadDecryptor.load(PrivacyDomains.PROTECTED);
      }
      finally
      {
         CodecUtil.scrambleBytes(serializedParameters);
         CodecUtil.scrambleBytes(deviceInstances);
      }
      return plainValues;
   }

   private static String decodeString(int[] data, int remainingChars)
   {
      // Each pair of ints yields four chars, taking the high and then the low 16 bits of each int,
      // so binary is twice as long as data. For example, 12 ints give 24 chars and remainingChars
      // of 23 keeps the first 23.
      char[] buffer = new char[4], binary = new char[data.length << 1];
      // The cipher works on a clone, so the static table stays as it was for later calls whatever
      // transform does with its key.
      int[] cipherKey = decodeTable.clone();
      for (int current = 0; current < data.length; current += 2)
      {
         buffer[0] = (char) (data[current] >> 16);
         buffer[1] = (char) (data[current]);
         buffer[2] = (char) (data[current + 1] >> 16);
         buffer[3] = (char) (data[current + 1]);
         BlockCipher.transform(buffer, cipherKey, false);
         binary[current << 1] = buffer[0];
         binary[(current << 1) + 1] = buffer[1];
         binary[(current << 1) + 2] = buffer[2];
         binary[(current << 1) + 3] = buffer[3];
      }
      return new String(binary, 0, remainingChars);
   }

   // Member data

   private ProvisioningPayload message;

   // The decryption table used for deobfuscation.
   private static int[] decodeTable = { 1099309171, 1754186019, 1665902520, 1704751405, 1881007796, 1373461895,
         387697503, -313367461, -683816822, 517036674, 1399640271, 685974453, 1589105855, -292549556, 2054853467,
         1603256567, -1103323519, 724221007 };
}
