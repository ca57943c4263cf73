/*
 * Holds a send callback together with its response so that run can report the result later, on
 * whichever thread executes this Runnable.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.OobMessageResponse;
import com.welrotec.idp.mobile.oob.message.OobSendMessageCallback;

/**
 * Delivers a send result to its callback.
 */
class OobMessageService$9 implements Runnable
{
  final OobMessageService this$0;

  final OobSendMessageCallback finalCallback;

  final OobMessageResponse finalResponse;

  OobMessageService$9(OobMessageService service, OobSendMessageCallback callback, OobMessageResponse response)
  {
    this$0 = service;
    finalCallback = callback;
    finalResponse = response;
  }

  @Override
  public void run() {
    finalCallback.onSendMessageResult(finalResponse);
  }
}
