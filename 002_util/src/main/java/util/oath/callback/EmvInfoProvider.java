/*
 * Declares a single getter that supplies EMV transaction details as an EmvTransactionInfo.
 */
package util.oath.callback;

import com.welrotec.idp.mobile.qr.emv.EmvTransactionInfo;

public interface EmvInfoProvider {
  EmvTransactionInfo getTransactionInfo();
}
