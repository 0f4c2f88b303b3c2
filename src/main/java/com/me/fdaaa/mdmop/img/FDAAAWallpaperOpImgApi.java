package com.me.fdaaa.mdmop.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.img.FDAAAWallpaperImgApi;
import com.me.fdaaa.mdmop.FDAAAMdmopApi;
import com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer;

/**
 * On-premise implementation of FDAAAWallpaperImgApi.
 */
public class FDAAAWallpaperOpImgApi<T extends MDMOpAsyncContextAuthorizer, V extends GroupingKey> extends FDAAAMdmopApi<T, V> implements FDAAAWallpaperImgApi<T, V> {
}
