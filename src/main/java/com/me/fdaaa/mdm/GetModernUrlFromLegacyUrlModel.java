/*
 * Records one legacy-to-modern url rewrite, adding whether it was for the server and whether a
 * device api key was given. The key is reduced to a flag at build time, so toString never prints
 * it.
 */
package com.me.fdaaa.mdm;

/**
 * A legacy or modern file download url in, the modern url out.
 */
public class GetModernUrlFromLegacyUrlModel extends FileDwnldIoModel {

	private final Boolean server;
	private final boolean hasDeviceApiKey;

	private GetModernUrlFromLegacyUrlModel( Builder builder ) {
		super( builder );
		this.server = builder.server;
		// Only a null key gives false; any key string gives true.
		this.hasDeviceApiKey = builder.deviceApiKey != null;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return super.toString() + "{server=" + server + ", hasDeviceApiKey=" + hasDeviceApiKey + "}";
	}

	public static class Builder extends FileDwnldIoModel.Builder {

		/**
		 * Boxed, so it stays null when never set and toString shows server=null.
		 */
		private Boolean server;
		private String deviceApiKey;

		private Builder() {
		}

		public Builder setServer( Boolean server ) {
			this.server = server;
			return this;
		}

		public Boolean getServer() {
			return server;
		}

		public Builder setDeviceApiKey( String deviceApiKey ) {
			this.deviceApiKey = deviceApiKey;
			return this;
		}

		public String getDeviceApiKey() {
			return deviceApiKey;
		}

		@Override
		public GetModernUrlFromLegacyUrlModel build() {
			return new GetModernUrlFromLegacyUrlModel( this );
		}
	}
}
