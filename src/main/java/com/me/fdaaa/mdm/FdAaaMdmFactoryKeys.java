/*
 * Holds one factory key per MDM file-download module kind, each built from the module's API class
 * and a fixed key name. The class is a singleton obtained through DmFactoryProvider.
 * FDAAAMdmRegImpl reads these fields through getInstance when registering implementation classes,
 * and FdAaaMdmModule reads them when naming each module's key. The keys are instance fields, so
 * they are created when the provider builds the instance.
 */
package com.me.fdaaa.mdm;

import com.me.dmj.core.factory.DmFactoryKey;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.fdaaa.mdm.app.FDAAAmdmAppImpl;
import com.me.fdaaa.mdm.audio.FDAAARingtoneAudioApi;
import com.me.fdaaa.mdm.doc.FDAAAmdmDocImpl;
import com.me.fdaaa.mdm.img.FDAAAAppIconAPI;
import com.me.fdaaa.mdm.img.FDAAAKioskImgApi;
import com.me.fdaaa.mdm.img.FDAAAWallpaperImgApi;
import com.me.fdaaa.mdm.img.FDAAAWebclipsImgApi;
import com.me.fdaaa.mdm.img.FdaaaAgentRebrandImpl;
import com.me.fdaaa.mdm.img.FdaaaAssetTagImgApi;

public final class FdAaaMdmFactoryKeys implements DmSingletonIndicator {

	/**
	 * Private, so instances come only from the provider.
	 */
	private FdAaaMdmFactoryKeys() {
	}

	public static FdAaaMdmFactoryKeys getInstance() {
		// The cast assumes the provider returns an FdAaaMdmFactoryKeys for this class.
		return (FdAaaMdmFactoryKeys) DmFactoryProvider.getSingletonInstance( FdAaaMdmFactoryKeys.class );
	}

	/**
	 * Each key ties a name to its API class, so a lookup by key yields an implementation of that
	 * class.
	 */
	public final DmFactoryKey< FDAAAmdmDocImpl > mdmDocApi = DmFactoryKey.newBuilder( FDAAAmdmDocImpl.class ).setKeyName( "MDM_DOC_API" ).build();
	public final DmFactoryKey< FDAAAmdmAppImpl > mdmAppApi = DmFactoryKey.newBuilder( FDAAAmdmAppImpl.class ).setKeyName( "MDM_APP_API" ).build();
	public final DmFactoryKey< FDAAAKioskImgApi > mdmKioskApi = DmFactoryKey.newBuilder( FDAAAKioskImgApi.class ).setKeyName( "MDM_KIOSK_API" ).build();
	public final DmFactoryKey< FDAAAAppIconAPI > mdmAppIconApi = DmFactoryKey.newBuilder( FDAAAAppIconAPI.class ).setKeyName( "MDM_APPICON_API" ).build();
	public final DmFactoryKey< FDAAAWebclipsImgApi > mdmWebclipsApi = DmFactoryKey.newBuilder( FDAAAWebclipsImgApi.class ).setKeyName( "MDM_WEBCLIPS_API" ).build();
	public final DmFactoryKey< FdaaaAssetTagImgApi > mdmAssettagApi = DmFactoryKey.newBuilder( FdaaaAssetTagImgApi.class ).setKeyName( "MDM_ASSETTAG_API" ).build();
	public final DmFactoryKey< FDAAAWallpaperImgApi > mdmWallpaperApi = DmFactoryKey.newBuilder( FDAAAWallpaperImgApi.class ).setKeyName( "MDM_WALLPAPER_API" ).build();
	public final DmFactoryKey< FdaaaAgentRebrandImpl > mdmAgentRebrandApi = DmFactoryKey.newBuilder( FdaaaAgentRebrandImpl.class ).setKeyName( "MDM_AGENTREBRAND_API" ).build();
	public final DmFactoryKey< FDAAARingtoneAudioApi > mdmRingtoneApi = DmFactoryKey.newBuilder( FDAAARingtoneAudioApi.class ).setKeyName( "MDM_RINGTONE_API" ).build();

}
