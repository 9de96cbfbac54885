/*
 * Groups integer codes for deployment modes, call priorities, platforms, device models and events,
 * and maps deployment codes to display names. Each nested class only holds static final ints for
 * use in comparisons and switch cases.
 */
package com.jalnoren.osmc;

public class Constants
{

    public static class NorriLioDeploymentMode
    {
        public final static int Siemens_NorriLio = 0;
        public final static int IBM_Sametime = 1;
        public final static int Microsoft_OCS = 2;
        public final static int invalid_deployment = -1;
    }

    /**
     * A smaller value means a more urgent call, from Critical at 0 up to Lowest at 0xFFFE.
     */
    public static class ServiceCallPriority
    {
        public final static int Critical = 0;
        public final static int Highest = 1;
        public final static int Medium = 0x7FFF;
        public final static int High = 0x3FFF;
        public final static int Low = 0xAFFF;
        public final static int Lowest = 0xFFFE;
        /**
         * Sits just above Lowest, so it sorts after every valid priority.
         */
        public final static int Invalid = 0xFFFF;
    }

    /**
     * Platform identifiers.
     */
    public static class Platforms
    {
        public static final int SymbianOS = 1;
        public static final int BlackBerry = 2;
        public static final int WindowsMobile = 3;
        public static final int IPhone = 4;
        public static final int MacOSX = 5;

    }

    /**
     * Apart from Default, each value repeats the digits in its own name.
     */
    public static class DeviceModel
    {
        public static final int Default = 0;
        public static final int Nokia6720 = 6720;
        public static final int NokiaE52 = 52;
        public static final int NokiaE72 = 72;
    }

    public static String GetDeploymentModeName(int anOSMCDeployment)
    {
        switch (anOSMCDeployment)
        {
        case NorriLioDeploymentMode.Siemens_NorriLio:
            return "Siemens NorriLio";

        case NorriLioDeploymentMode.IBM_Sametime:
            return "IBM Sametime";

        case NorriLioDeploymentMode.Microsoft_OCS:
            return "Microsoft OCS";
        }
        // Any code outside the three named modes gives null, including invalid_deployment.
        return null;
    }

    /**
     * The instant messaging events share the 0x1000 block and run from 0x1001 to 0x1003.
     */
    public static class EventID
    {
        public static final int Unknown = 0;
        public static final int InstantMessaging_IncomingMessage = 0x1001;
        public static final int InstantMessaging_SessionStarted = 0x1002;
        public static final int InstantMessaging_SessionClosed = 0x1003;
    }
}
