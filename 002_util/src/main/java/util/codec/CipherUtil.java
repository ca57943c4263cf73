package util.codec;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import util.a.y.ej.j;
import util.a.y.eq.c;
import util.a.y.eq.d;
import util.a.y.et.p;
import util.a.y.et.v;
import util.device.probe.CodecUtil;
import org.bouncycastle.util.BigIntegers;

public class CipherUtil {

    public static byte[] processBytes(byte[] data, byte[] key, byte[] iv) throws
            GeneralSecurityException, j {

        CodecUtil.requireAllNonNull(data, key, iv);

        util.a.y.eo.e aes = new util.a.y.eo.e();
        c bt = new c();
        util.a.y.es.d pp = new util.a.y.es.d(aes);
        d pc = new d(pp, bt);

        pc.ॱ(false, new v(new p(iv), key));

        byte[] rData = new byte[pc.ˏ(data.length)];
        int oLen = pc.ॱ(data, 0, data.length, rData, 0);
        oLen += pc.ˎ(rData, oLen);

        byte[] finalResult = CodecUtil.copyOfRange(rData, 0, oLen);

        return finalResult;
    }

    public static BigInteger toBigInteger(SecureByteArray bytes) throws NoSuchAlgorithmException {
        CodecUtil.requireAllNonNull(bytes);

        BigInteger value = BigIntegers.fromUnsignedByteArray(bytes.toByteArray());

        return value;
    }
}
