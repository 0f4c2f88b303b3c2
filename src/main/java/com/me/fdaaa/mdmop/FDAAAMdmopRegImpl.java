/*
 * Registers the on-premise MDM classes by overriding each factory hook of FDAAAMdmRegImpl to
 * return the op class for the environment, documents, apps, app icons, kiosk images, web clips,
 * asset tags, rebranding, wallpapers and ringtones. register runs the file migration. The
 * singleton hooks add this package's thread-pool holder and name one nested holder class.
 */
package com.me.fdaaa.mdmop;

import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.FileMigrator;
import com.me.fdaaa.mdm.FDAAAMdmRegImpl;
import com.me.fdaaa.mdm.app.FDAAAmdmAppImpl;
import com.me.fdaaa.mdm.doc.FDAAAmdmDocImpl;
import com.me.fdaaa.mdmop.app.FDAAAmdmOpAppImpl;
import com.me.fdaaa.mdmop.audio.FDAAARingtoneOpAudioApi;
import com.me.fdaaa.mdmop.doc.FDAAAmdmOpDocImpl;
import com.me.fdaaa.mdmop.img.FDAAAKioskOpImgApi;
import com.me.fdaaa.mdmop.img.FDAAAOpAppIconImpl;
import com.me.fdaaa.mdmop.img.FDAAAWallpaperOpImgApi;
import com.me.fdaaa.mdmop.img.FDAAAWebClipsOpImgApi;
import com.me.fdaaa.mdmop.img.FdaaaAssetTagOpImgApi;
import com.me.fdaaa.mdmop.img.FdaaaOpAgentRebrandImpl;

import java.util.Collections;
import java.util.List;

public final class FDAAAMdmopRegImpl extends FDAAAMdmRegImpl {
    @Override
    protected Class<? extends FDAAAMdmopImpl> getEnv() {
        // The environment class returned is FDAAAMdmopImpl itself.
        return FDAAAMdmopImpl.class;
    }

    @Override
    protected Class<? extends FDAAAmdmDocImpl> getMdmDocImpl() {
        return FDAAAmdmOpDocImpl.class;
    }

    @Override
    protected Class<? extends FDAAAmdmAppImpl> getMdmAppImpl() {
        return FDAAAmdmOpAppImpl.class;
    }

    @Override
    protected Class<? extends FDAAAOpAppIconImpl> getMdmAppIconImpl() {
        return FDAAAOpAppIconImpl.class;
    }

    @Override
    protected Class<? extends FDAAAKioskOpImgApi> getMdmKioskImgImpl() {
        return FDAAAKioskOpImgApi.class;
    }

    @Override
    protected Class<? extends FDAAAWebClipsOpImgApi> getMdmWebClipImgImpl() {
        return FDAAAWebClipsOpImgApi.class;
    }

    @Override
    protected Class<? extends FdaaaAssetTagOpImgApi> getMdmAssetTagImgImpl() {
        return FdaaaAssetTagOpImgApi.class;
    }

    @Override
    protected Class<? extends FdaaaOpAgentRebrandImpl> getMdmRebrandImgImpl() {
        return FdaaaOpAgentRebrandImpl.class;
    }

    @Override
    protected Class<? extends FDAAAWallpaperOpImgApi> getMdmWallpaperImgImpl() {
        return FDAAAWallpaperOpImgApi.class;
    }

    @Override
    protected Class<? extends FDAAARingtoneOpAudioApi> getMdmRingtoneAudioImpl() {
        return FDAAARingtoneOpAudioApi.class;
    }

    public void register() {
        // Registration here consists only of running the file migration.
        FileMigrator.migrateFiles();
    }

    @Override
    public List<String> getSingletonClassesStr() {
        // The nested holder is named by its binary name, with "$" before the nested class, so
        // renaming that class also means changing this string.
        return Collections.singletonList("com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer$SfdHolder");
    }
    @Override
    public List<Class<? extends DmSingletonIndicator>> getSingletonClasses() {
        // Puts this package's pool holder first, then the parent's singleton classes.
        return DmjUtil.concatLists(Collections.singletonList(FdAaaMdmOpTpeId.class), super.getSingletonClasses());
    }
}
