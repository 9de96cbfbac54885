/*
 * Decides from a license level whether a numeric feature code is enabled, with the codes declared
 * as constants in the nested Feature class and the level rules kept in one switch.
 */
package com.telderen.osmc;

public class Licensing
{
  public static class Feature
  {
    public final static int Contacts           = 1;   //Feature Contact List
    public final static int Workgroups         = 2;   //Feature Workgroup
    public final static int Journal            = 3;   //Feature Journal
    public final static int Devices            = 4;   //Feature Device List
    public final static int Presence           = 5;   //Feature Presence
    public final static int Rules              = 6;   //Feature Rules
    public final static int Conferencing       = 7;   //Feature Conferencing
    public final static int InstantMessaging   = 8;   //Feature Instant Messaging


    public final static int RejoinConference   = 4097;

  };



  public static boolean isFeatureEnabled(int pFeature, int pLicenseLevel)
  {
    boolean RetVal = true;

    switch (pFeature)
    {
      // No level check applies to these three codes, so they are enabled at any level, even zero
      // or negative.
      case Feature.Contacts:
      case Feature.Journal:
      case Feature.Devices:
        break;

      case Feature.Presence:
      case Feature.Rules:
      case Feature.Conferencing:
        // Example: level 1 disables Presence, and level 2 or above enables it.
        if (pLicenseLevel < 2)
        {
          RetVal = false;
        }
        break;

      case Feature.RejoinConference:
        if (pLicenseLevel < 3)
        {
          RetVal = false;
        }
        break;

      // Codes with no case, Workgroups and InstantMessaging included, are disabled at every level.
      default: RetVal = false;
    }

    return RetVal;
  }


  // --------------------------------------------------------------------------------------------------------------------


};
