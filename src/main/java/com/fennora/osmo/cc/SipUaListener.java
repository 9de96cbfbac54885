/*
 * Receives what the native SIP user agent reports, forwarded by SipUA's static callbacks. Most
 * methods are void notifications. isCellStateIdle and onUaValidateServer return values that SipUA
 * hands back to the native caller.
 */
package com.fennora.osmo.cc;

/**
 * SIP UA listener
 */
public interface SipUaListener {

  // status list
  boolean isCellStateIdle();
  void onUaStatus(int actionCode, int statusCode);
  void onUaNetworkDown(boolean downUp);
  void onUaChangeConnectionState(int connection);

  // Unsolicited notifications
  void onUaAvailableCodecs(String audioCodecs);
  void onUaAvailableVideoCodecs(String videoCodecs);
  void onUaDisplayUpdate(String displayName, String displayNumber);
  void onUaCallHold(int callHoldState);
  void onUaStopRingBackTone();

  // Call Status Notifications
  int onUaValidateServer(String serverName);
  void onUaIncomingCall(String callerId, String callerName, boolean isVideoCall, int isLinkedCall,
                        boolean isRedirectedCall, boolean transfer);
  void onUaCallEstablished();
  void onUaIncomingCallRinging();
  void onUaCallRinging();
  void onUaCallAccepted(int callMode);
  void onUACallVideoModeUpdate(int isVideoModeEnable, boolean isFocused);
  void onUaCallEnded();
  /**
   * SipUA's rejection callback always passes 0 here.
   */
  void onUaCallRejected(int statusCode);
  void onUaCallMediaStreamStatus(int mediaStreamCondition);
  void onUaCallSecuredStatus(int securedCondition);

}
