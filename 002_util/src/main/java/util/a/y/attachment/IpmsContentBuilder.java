/*
 * Abstracts building message content into a Blob, reporting encoding or out-of-band failures as
 * checked exceptions.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.OobException;
import util.secrets.Blob;

import java.io.UnsupportedEncodingException;

public interface IpmsContentBuilder
{
  Blob buildIpmsContent() throws UnsupportedEncodingException, OobException;
}
