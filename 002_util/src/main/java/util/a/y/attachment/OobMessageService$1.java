/*
 * An OobSendMessageCallback whose result handler does nothing, so a send made with it goes ahead
 * without anyone looking at the response.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.OobMessageResponse;
import com.welrotec.idp.mobile.oob.message.OobSendMessageCallback;

/**
 * Send callback that ignores the result.
 *
 * @see OobMessageService
 */
class OobMessageService$1 implements OobSendMessageCallback {
  final OobMessageService this$0;
  
  OobMessageService$1(OobMessageService service) {
    this$0 = service;
  }
  
  @Override
  public void onSendMessageResult(OobMessageResponse response) {
  }
}
