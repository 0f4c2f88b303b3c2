package com.me.fdaaa.mdm.app;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;

import java.util.Set;

/**
 * App repository files: "/mdm/apprepository/<customer>/<app>/.../<file>". Only package and
 * manifest files belong here; app icons have a module of their own.
 */
public interface FDAAAmdmAppImpl< T extends MDMAsyncContextAuthorizer , V extends GroupingKey > extends FDAAAMdmImpl< T , V > {

	Set< String > APP_REPO_ALLOWED_EXTENSIONS = Set.of( "plist" , "ipa" , "apk" , "msi" , "appx" , "appxbundle" , "msix" , "msixbundle" , "pkg" , "xap" );

	/**
	 * The app id.
	 */
	@Override
	default Long getFileId( String[] split ) {
		return Long.valueOf( split[ 2 ] );
	}

	@Override
	default Column getFileIdColumn() {
		return Column.getColumn( "MdAppDetails" , "APP_ID" );
	}

	@Override
	default boolean isValidFileExtension( String extension ) {
		return APP_REPO_ALLOWED_EXTENSIONS.contains( extension );
	}

	/**
	 * Only selects; the implementation joins MdAppDetails itself.
	 */
	@Override
	default SelectQuery formatLoginUserAuthorizationQuery( SelectQuery sq , Set< Long > fileIDs , Set< String > loginConcatFilters ) {
		return selectFileIds( sq , fileIDs );
	}
}
