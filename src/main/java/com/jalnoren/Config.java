/*
 * Holds the resource paths of icons and one shared settings object that the rest of the program
 * reaches through getInstance. Each subclass instance registers itself as that shared object when
 * it is constructed. Subclasses supply the storage: string values and group expand flags, both
 * looked up by key, plus whether a touch screen is present.
 */
package com.jalnoren;

public abstract class Config {
	/**
	 * Icon paths are relative. The communication-type folder ends with a slash so a file name can
	 * be appended to it directly, while every other constant names a single entry.
	 */
	public static class Images {
		public static final String CommunicationTypeIconFolder =
				"Images/CommunicationType/";

		public static final String ThemesIconPath =
		"Images/Settings/Themes";

		public static final String Device_OfficePhone =
				"Images/Device/sg_OfficePhone_en_20x20_32";
		public static final String Device_HomePhone =
				"Images/Device/sg_HomePhone_en_20x20_32";
		public static final String Device_VoiceMail =
				"Images/Device/sg_VoiceMail_en_20x20_32";

		//<editor-fold desc="JournalRecord Types and States">
		// Types
		public static final String JournalRecordType_Unknown =
				"Images/Journal/sg_Unknown_en_20x20_32";

		public static final String JournalRecordType_IncomingOK =
				"Images/Journal/sg_IncallOk_en_20x20_32";
		public static final String JournalRecordType_IncomingBusy =
				"Images/Journal/sg_InCallBusy_en_20x20_32";
		public static final String JournalRecordType_IncomingFailed =
				"Images/Journal/sg_IncallFailed_en_20x20_32";
		public static final String JournalRecordType_OutgoingOK =
				"Images/Journal/sg_OutCallOk_en_20x20_32";
		public static final String JournalRecordType_OutgoingFailed =
				"Images/Journal/sg_OutCallFailed_en_20x20_32";
		public static final String JournalRecordType_OutgoingBusy =
				"Images/Journal/sg_OutCallBusy_en_20x20_32";

		public static final String JournalRecordType_IncomingPicked =
				"Images/Journal/sg_PickIncomingCall_en_20x20_32";
		public static final String JournalRecordType_OutgoingPicked =
				"Images/Journal/sg_PickOutCall_en_20x20_32";

		// Conference
		public static final String JournalRecordType_IncomingConference =
				"Images/Journal/sg_InConference_en_20x20_32";
		public static final String JournalRecordType_OutgoingConference =
				"Images/Journal/sg_OutConference_en_20x20_32";
		//</editor-fold>

		//<editor-fold desc="VoiceDeviceStatus">
		public static final String VoiceDeviceStatus_Available =
				"Images/VoiceDeviceStatus/sg_PhoneAvailable_en_20x20_32";
		public static final String VoiceDeviceStatus_Busy =
				"Images/VoiceDeviceStatus/sg_CallBusy_en_20x20_32";
		public static final String VoiceDeviceStatus_Unavailable =
				"Images/VoiceDeviceStatus/sg_PhoneOffline_en_20x20_32";
		public static final String VoiceDeviceStatus_Unknown =
				"Images/VoiceDeviceStatus/sg_PhoneUnknown_en_20x20_32";
		//</editor-fold>
	}

	/**
	 * Overwritten by every constructor call, so a later subclass instance replaces an earlier one.
	 */
	protected static Config instance;

	/**
	 * Returns null until some subclass has been constructed.
	 */
	public static Config getInstance() {
		return instance;
	}

	/**
	 * This runs before the subclass constructor body, so getInstance can hand out an object whose
	 * subclass fields are not yet initialised.
	 */
	public Config() {
		instance = this;
	}


	/**
	 * Returns the stored flag for key, or defaultVal when nothing has been stored; values are
	 * written by setGroupExpandState.
	 */
	public abstract boolean getGroupExpandState(String key, boolean defaultVal);

	public abstract String getStringValue(String key);

	public abstract boolean isTouchScreenAvailable();

	public abstract void setGroupExpandState(String key, boolean state);

	/**
	 * Stores a string under key for later reads through getStringValue.
	 */
	public abstract void setStringValue(String key, String value);
}
