/*
 * Lists the MDM file-download modules, each with the factory key of its implementation and the URL
 * patterns that route a request to it. Every module carries either an app-server pattern or a
 * non-app-server pattern, with the other left null, and doCustomCheck adds one extra route for the
 * app module. The keys are read from the FdAaaMdmFactoryKeys singleton while the constants
 * initialise, so that singleton must be obtainable by then.
 */
package com.me.fdaaa.mdm;

import com.me.dmj.core.factory.DmFactoryKey;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.factory.FdAaaModuleType;
import com.me.fdaaa.mdm.app.FDAAAmdmAppImpl;

import java.util.logging.Level;
import java.util.regex.Pattern;

public enum FdAaaMdmModule implements FdAaaModuleType {
    /**
     * Digit groups carry the numeric ids: "/MDM/docrepository/3/42.cms" matches with groups 3 and
     * 42. The patterns are compiled without flags, so the casing of the literal prefixes matters.
     * The app-icon pattern also rejects names containing alert, prompt, script, confirm or void
     * followed by a bracket, question mark or backtick.
     */
    MDM_DOC_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmDocApi , null , Pattern.compile( "^(/MDM/docrepository/(\\d+)/(\\d+)\\.cms)$" ) )
    , MDM_APP_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmAppApi , Pattern.compile( "manifest.plist" ) , null )
    , MDM_APP_ICON_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmAppIconApi , null , Pattern.compile( "^(/MDM/apprepository/(\\d+)/appupload/(\\d+)/(\\d+)/((?!.*((alert)|(prompt)|(script)|(confirm)|(void))[()\\?`])[a-zA-Z0-9_\\-():.,~@*\\s]+)\\.(PNG|png|xcf|raw|webp|jxl|bmp|xbmf|jpeg|JPEG|pct|psp|jpg|JPG|pjp|pjpeg|jfif|svg|jpe|svgz|ico|tiff|tif|drw|ai|gif))$" ) )
    , MDM_KIOSK_IMG_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmKioskApi , null , Pattern.compile( "^(/mdm/kiosk/(\\d+)/(\\d+)\\.(PNG|png|xcf|raw|webp|jxl|bmp|xbmf|jpeg|JPEG|pct|psp|jpg|JPG|pjp|pjpeg|jfif|svg|jpe|svgz|ico|tiff|tif|drw|ai|gif))$" ) )
    , MDM_REBRAND_IMG_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmAgentRebrandApi , null , Pattern.compile( "^(/MDM/agentrebranding/(\\d+)/(\\d+)\\.(PNG|png|xcf|raw|webp|jxl|bmp|xbmf|jpeg|JPEG|pct|psp|jpg|JPG|pjp|pjpeg|jfif|svg|jpe|svgz|ico|tiff|tif|drw|ai|gif))$" ) )
	, MDM_WEB_CLIP_IMG_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmWebclipsApi , null , Pattern.compile( "^(/mdm/webclips/(\\d+)/(\\d+)\\.(PNG|png|xcf|raw|webp|jxl|bmp|xbmf|jpeg|JPEG|pct|psp|jpg|JPG|pjp|pjpeg|jfif|svg|jpe|svgz|ico|tiff|tif|drw|ai|gif))$" ) )
	, MDM_ASSET_TAG_IMG_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmAssettagApi , null , Pattern.compile( "^(/mdm/wallpaper/(\\d+)/(defaultLockscreen|default|lock|home)\\.ioswallpaper)$" ) )
    , MDM_WALLPAPER_IMG_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmWallpaperApi , null , Pattern.compile( "^(/mdm/wallpaper/(\\d+)/(\\d+)\\.(PNG|png|xcf|raw|webp|jxl|bmp|xbmf|jpeg|JPEG|pct|psp|jpg|JPG|pjp|pjpeg|jfif|svg|jpe|svgz|ico|tiff|tif|drw|ai|gif))$" ) )
	, MDM_RINGTONE_AUDIO_IMPL( FdAaaMdmFactoryKeys.getInstance().mdmRingtoneApi, null, Pattern.compile( "^(/mdm/ringtone/(\\d+)/(\\d+)\\.(mp3|wav))$" ) )
	;

    /**
     * Returned by getAppServerPattern; it is null for every module except MDM_APP_IMPL, whose
     * pattern is the text manifest.plist.
     */
    private final Pattern appServerPattern;
    private final Pattern nonAppServerPattern;

	private final DmFactoryKey< ? extends FDAAAMdmImpl > key;

    FdAaaMdmModule( DmFactoryKey< ? extends FDAAAMdmImpl> key  ,    Pattern appServerPattern , Pattern nonAppServerPattern ) {
        this.key = key;
        this.appServerPattern = appServerPattern;
        this.nonAppServerPattern = nonAppServerPattern;
    }

    @Override
    public DmFactoryKey< ? > getKey() { return key; }

    @Override
    public boolean isMigrationEnabled() { return true; }

    @Override
    public Pattern getAppServerPattern(){
        return this.appServerPattern;
    }
    @Override
    public Pattern getNonAppServerPattern() {
        return nonAppServerPattern;
    }

	@Override
	public boolean doCustomCheck( String srwRequestUri ) {
		// Only MDM_APP_IMPL can pass. The URI must contain "apprepository", and its text after the
		// last dot must be in APP_REPO_ALLOWED_EXTENSIONS; for example,
		// "/mdm/apprepository/4/app.ipa" is checked with "ipa". With no dot, lastIndexOf gives -1
		// and the whole URI is looked up.
		if (equals(MDM_APP_IMPL) && srwRequestUri.contains("apprepository") && FDAAAmdmAppImpl.APP_REPO_ALLOWED_EXTENSIONS.contains( srwRequestUri.substring( srwRequestUri.lastIndexOf( "." ) + 1 ) )) {
			FDAAAutil.LOGGER.log(Level.WARNING, "app module set from temp-work-around");
			return true;
		}
		return false;
	}

}
