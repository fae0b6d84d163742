package com.telvinex.OSMPUtils;

/**
 * STAND-IN for the vendor engine SDK's init option (the SDK cannot be had here): an option id and
 * its value, as MovePlayerControl hands them to voOnStreamSDK.Init.
 */
public class voOSOption {
	public enum eVoOption { eoVideoRender }

	public final eVoOption m_Id;
	public final int m_Value;

	protected voOSOption(eVoOption id, int value) {
		m_Id = id;
		m_Value = value;
	}

	public static voOSOption make(eVoOption id, int value) {
		return new voOSOption(id, value);
	}
}
