/*
 * Declares an EmvModule subclass that adds no members or behaviour.
 */
package util.emv.qr;

import com.welrotec.idp.mobile.qr.emv.EmvModule;

public class QrModule
    extends EmvModule
{

}
