package com.me.fdaaa.mdm.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;

/**
 * Wallpaper images: "/mdm/wallpaper/<customer>/<file>".
 */
public interface FDAAAWallpaperImgApi< T extends MDMAsyncContextAuthorizer , V extends GroupingKey > extends FDAAAMdmImpl< T , V > {
}
