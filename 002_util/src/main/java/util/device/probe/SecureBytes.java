/*
 * Holds its own copy of a byte array behind SecureByteArray. It can zero the caller's array, and
 * wipe zeroes the held bytes in place. equals and hashCode compare or hash temporary copies, which
 * are wiped afterwards.
 */
package util.device.probe;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.util.Arrays;

public class SecureBytes implements SecureByteArray {

    protected byte[] data = null;

    /**
     * Leaves data null, so a subclass must set it before length or toByteArray is used.
     */
    protected SecureBytes() {
    }

    public SecureBytes(byte[] value, boolean zeroize) {
        CodecUtil.requireAllNonNull(new Object[] {value});
        data = value.clone();

        if (zeroize) {
            CodecUtil.zeroize(value);
        }
    }

    @Override
    public int hashCode() {
        byte[] copy = null;
        int result = 1;

        try {
            copy = toByteArray();
            final int prime = 31;
            result = prime * result + Arrays.hashCode(copy);
        } finally {
            CodecUtil.zeroize(copy);
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match means a subclass instance never equals a SecureBytes.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SecureBytes other = (SecureBytes)obj;

        byte[] thisCopy = null;
        byte[] thatCopy = null;
        boolean b = false;

        try {
            thisCopy = toByteArray();
            thatCopy = other.toByteArray();
            b = Arrays.equals(thisCopy, thatCopy);
        } finally {
            CodecUtil.scrambleAll(thisCopy, thatCopy);
        }
        return b;
    }

    @Override
    public byte[] toByteArray() {
        // A copy is returned, so callers cannot alter the held bytes.
        return data.clone();
    }

   @Override
   public int length() {
       return data.length;
   }

   @Override
   public void wipe() {
       // After this, length is unchanged but the contents compare and hash as zeros.
       CodecUtil.zeroize(data);
   }

   /**
    * Make a new instance that is an exact copy of this one.
    * 
    * @return clone
    */
   @Override
   public SecureByteArray clone() {
       // False keeps this instance's bytes intact, since the constructor zeroes its argument only
       // when asked.
       return new SecureBytes(this.data,false);
   }

}
