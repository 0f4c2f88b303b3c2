package com.me.fdaaa.mdm;

/**
 * A file download url in, its file id out.
 */
public class GetFileIdModel extends FileDwnldIoModel {

	private GetFileIdModel( Builder builder ) {
		super( builder );
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder extends FileDwnldIoModel.Builder {

		private Builder() {
		}

		@Override
		public GetFileIdModel build() {
			return new GetFileIdModel( this );
		}
	}
}
