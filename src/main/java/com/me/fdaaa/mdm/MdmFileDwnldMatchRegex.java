package com.me.fdaaa.mdm;

/**
 * The url matchers of FdaaaMdmUtil, each with a unique byte id.
 */
public enum MdmFileDwnldMatchRegex implements FileDwnldMatchRegexType {

	LEGACY_FILE_DWNLD_CNTXT_MATCHER( (byte) 1 ),
	MODERN_FILE_DWNLD_CNTXT_MATCHER( (byte) 2 ),
	LEGACY_FILE_DWNLD_FULL_MATCHER( (byte) 3 ),
	LEGACY_FILE_DWNLD_TEMPLATE_MATCHER( (byte) 4 ),
	MODERN_FILE_DWNLD_FULL_MATCHER( (byte) 5 ),
	MODERN_FILE_DWNLD_TEMPLATE_MATCHER( (byte) 6 ),
	UDID_APPENDER_MATCHER( (byte) 7 );

	private final byte regexId;

	MdmFileDwnldMatchRegex( byte regexId ) {
		this.regexId = regexId;
	}

	/**
	 * @return the matcher with the id, or null if none has it
	 */
	public static MdmFileDwnldMatchRegex get( byte regexId ) {
		for( MdmFileDwnldMatchRegex regex : values() ) {
			if( regex.regexId == regexId ) {
				return regex;
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return name();
	}
}
