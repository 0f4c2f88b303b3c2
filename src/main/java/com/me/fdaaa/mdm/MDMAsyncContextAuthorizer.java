package com.me.fdaaa.mdm;

import com.me.fdaaa.core.factory.FdAaaModuleType;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

import javax.servlet.AsyncContext;

/**
 * A request of an MDM module, made by a device (UDID) or a login.
 */
public abstract class MDMAsyncContextAuthorizer extends AsyncContextAuthorizer {

	protected String deviceUDID;

	protected MDMAsyncContextAuthorizer( FdAaaModuleType module , Long loginId , AsyncContext asyncContext , Long requestedAt ) {
		super( module , loginId , asyncContext , requestedAt );
	}

	public String getDeviceUDID() {
		return deviceUDID;
	}

	public void setDeviceResId( Long deviceResId ) {
		this.deviceResId = deviceResId;
	}

	/**
	 * Ends the request when its file extension is not one the module serves.
	 */
	protected abstract void validateFileExtensionBasedOnModule( FDAAAMdmImpl moduleImpl );

	@Override
	public AsyncContextAuthorizer initialize() throws Exception {
		super.initialize();
		if( module instanceof FdAaaMdmModule ) {
			validateFileExtensionBasedOnModule( (FDAAAMdmImpl) setModule( module ) );
		}
		return this;
	}
}
