/*
 * Registers the MDM file-download module implementations with the factory. A subclass names the
 * concrete class for each of nine module kinds, and each annotated entry method pairs that class
 * with its key from FdAaaMdmFactoryKeys. Each module kind has a key field, an abstract getter and
 * an entry method, one to one. Entries are built on every call and read their key through the
 * FdAaaMdmFactoryKeys singleton, which getSingletonClasses lists together with FdaaaMdmUtil.
 */
package com.me.fdaaa.mdm;

import com.me.dmj.core.factory.DmFactoryKey;
import com.me.dmj.core.factory.DmFactoryRegIdentifier;
import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.factory.FdaaaRegAPI;
import com.me.fdaaa.mdm.app.FDAAAmdmAppImpl;
import com.me.fdaaa.mdm.audio.FDAAARingtoneAudioApi;
import com.me.fdaaa.mdm.doc.FDAAAmdmDocImpl;
import com.me.fdaaa.mdm.img.FDAAAAppIconAPI;
import com.me.fdaaa.mdm.img.FDAAAKioskImgApi;
import com.me.fdaaa.mdm.img.FDAAAWallpaperImgApi;
import com.me.fdaaa.mdm.img.FDAAAWebclipsImgApi;
import com.me.fdaaa.mdm.img.FdaaaAgentRebrandImpl;
import com.me.fdaaa.mdm.img.FdaaaAssetTagImgApi;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public  abstract class FDAAAMdmRegImpl extends FdaaaRegAPI {
	
	/**
	 * The subclass supplies the class registered under mdmDocApi; these getters are called each
	 * time the matching entry method runs.
	 */
	protected abstract  Class< ? extends FDAAAmdmDocImpl > getMdmDocImpl();
	
	protected abstract  Class< ? extends FDAAAmdmAppImpl > getMdmAppImpl();
	
	protected abstract  Class< ? extends FDAAAAppIconAPI > getMdmAppIconImpl();
	
	protected abstract  Class< ? extends FDAAAKioskImgApi > getMdmKioskImgImpl();
	
	protected abstract  Class< ? extends FDAAAWebclipsImgApi > getMdmWebClipImgImpl();
	
	protected abstract  Class< ? extends FdaaaAssetTagImgApi > getMdmAssetTagImgImpl();
	
	protected abstract  Class< ? extends FdaaaAgentRebrandImpl > getMdmRebrandImgImpl();
	
	protected abstract  Class< ? extends FDAAAWallpaperImgApi > getMdmWallpaperImgImpl();
	
	protected abstract  Class< ? extends FDAAARingtoneAudioApi > getMdmRingtoneAudioImpl();

	/**
	 * The DmFactoryRegIdentifier mark exposes the returned key-to-class pair for registration;
	 * because the key comes from the shared FdAaaMdmFactoryKeys instance, this registration and
	 * FdAaaMdmModule refer to the same key object.
	 */
	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FDAAAmdmDocImpl > , Class< ? extends FDAAAmdmDocImpl > > getMdmDocImpl0() {
		return new AbstractMap.SimpleEntry< DmFactoryKey< FDAAAmdmDocImpl > , Class< ? extends FDAAAmdmDocImpl > >(FdAaaMdmFactoryKeys.getInstance().mdmDocApi , getMdmDocImpl() );
	}
	
	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FDAAAmdmAppImpl > , Class< ? extends FDAAAmdmAppImpl > > getMdmAppImpl0() {
		return new AbstractMap.SimpleEntry< DmFactoryKey< FDAAAmdmAppImpl > , Class< ? extends FDAAAmdmAppImpl > >(FdAaaMdmFactoryKeys.getInstance().mdmAppApi , getMdmAppImpl() );
	}
	
	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FDAAAAppIconAPI > , Class< ? extends FDAAAAppIconAPI > > getMdmAppIconImpl0() {
		return new AbstractMap.SimpleEntry< DmFactoryKey< FDAAAAppIconAPI > , Class< ? extends FDAAAAppIconAPI > >(FdAaaMdmFactoryKeys.getInstance().mdmAppIconApi , getMdmAppIconImpl() );
	}
	
	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FDAAAKioskImgApi > , Class< ? extends FDAAAKioskImgApi > > getMdmKioskImgImpl0() {
		return new AbstractMap.SimpleEntry< DmFactoryKey< FDAAAKioskImgApi > , Class< ? extends FDAAAKioskImgApi > >(FdAaaMdmFactoryKeys.getInstance().mdmKioskApi , getMdmKioskImgImpl() );
	}
	
	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FDAAAWebclipsImgApi > , Class< ? extends FDAAAWebclipsImgApi > > getMdmWebClipImgImpl0() {
		return new AbstractMap.SimpleEntry< DmFactoryKey< FDAAAWebclipsImgApi > , Class< ? extends FDAAAWebclipsImgApi > >(FdAaaMdmFactoryKeys.getInstance().mdmWebclipsApi , getMdmWebClipImgImpl() );
	}
	
	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FdaaaAssetTagImgApi > , Class< ? extends FdaaaAssetTagImgApi > > getMdmAssetTagImgImpl0() {
		// The asset-tag class is registered under mdmAssettagApi, whose module in FdAaaMdmModule
		// matches /mdm/wallpaper/<id>/ paths ending in .ioswallpaper.
		return new AbstractMap.SimpleEntry< DmFactoryKey< FdaaaAssetTagImgApi > , Class< ? extends FdaaaAssetTagImgApi > >(FdAaaMdmFactoryKeys.getInstance().mdmAssettagApi , getMdmAssetTagImgImpl() );
	}

	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FdaaaAgentRebrandImpl > , Class< ? extends FdaaaAgentRebrandImpl > > getMdmRebrandImgImpl0() {
		return new AbstractMap.SimpleEntry< DmFactoryKey< FdaaaAgentRebrandImpl > , Class< ? extends FdaaaAgentRebrandImpl > >(FdAaaMdmFactoryKeys.getInstance().mdmAgentRebrandApi , getMdmRebrandImgImpl() );
	}

	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FDAAAWallpaperImgApi > , Class< ? extends FDAAAWallpaperImgApi > > getMdmWallpaperImgImpl0() {
		return new AbstractMap.SimpleEntry< DmFactoryKey< FDAAAWallpaperImgApi > , Class< ? extends FDAAAWallpaperImgApi > >(FdAaaMdmFactoryKeys.getInstance().mdmWallpaperApi , getMdmWallpaperImgImpl() );
	}
	
	@DmFactoryRegIdentifier
	public Map.Entry< DmFactoryKey< FDAAARingtoneAudioApi > , Class< ? extends FDAAARingtoneAudioApi > > getMdmRingtoneAudioImpl0() {
		return new AbstractMap.SimpleEntry< DmFactoryKey< FDAAARingtoneAudioApi > , Class< ? extends FDAAARingtoneAudioApi > >(FdAaaMdmFactoryKeys.getInstance().mdmRingtoneApi , getMdmRingtoneAudioImpl() );
	}
	

	@Override
	public  List< Class< ? extends DmSingletonIndicator > > getSingletonClasses(){
		// Joins FdaaaMdmUtil and FdAaaMdmFactoryKeys with the parent's singleton classes, so the
		// parent's entries are kept.
		return DmjUtil.concatLists( Arrays.asList( FdaaaMdmUtil.class , FdAaaMdmFactoryKeys.class )   , super.getSingletonClasses() );
	}

}
