/*
 * Records one rewrite that puts a device udid into a modern agent download url, with the udid used
 * and whether the url was encoded. build copies the builder's udid and flag into the model, and
 * toString appends them after the base fields.
 */
package com.me.fdaaa.mdm;

/**
 * A modern agent download url in, the url with the device's udid out.
 */
public class SetDeviceUdidInModernAgentDwnldUrlModel extends FileDwnldIoModel {

	private final String udid;
	private final boolean encodedUrl;

	private SetDeviceUdidInModernAgentDwnldUrlModel( Builder builder ) {
		super( builder );
		this.udid = builder.udid;
		this.encodedUrl = builder.encodedUrl;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	@Override
	public String toString() {
		return super.toString() + "{udid=" + udid + ", encodedUrl=" + encodedUrl + "}";
	}

	public static class Builder extends FileDwnldIoModel.Builder {

		private String udid;
		/**
		 * False unless setEncodedUrl is called.
		 */
		private boolean encodedUrl;

		private Builder() {
		}

		public Builder setUdid( String udid ) {
			this.udid = udid;
			return this;
		}

		public String getUdid() {
			return udid;
		}

		public Builder setEncodedUrl( boolean encodedUrl ) {
			this.encodedUrl = encodedUrl;
			return this;
		}

		public boolean isEncodedUrl() {
			return encodedUrl;
		}

		@Override
		public SetDeviceUdidInModernAgentDwnldUrlModel build() {
			return new SetDeviceUdidInModernAgentDwnldUrlModel( this );
		}
	}
}
