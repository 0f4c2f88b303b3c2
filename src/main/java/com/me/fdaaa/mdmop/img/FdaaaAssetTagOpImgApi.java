package com.me.fdaaa.mdmop.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.img.FdaaaAssetTagImgApi;
import com.me.fdaaa.mdmop.FDAAAMdmopApi;
import com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer;

/**
 * On-premise implementation of FdaaaAssetTagImgApi.
 */
public class FdaaaAssetTagOpImgApi<T extends MDMOpAsyncContextAuthorizer, V extends GroupingKey> extends FDAAAMdmopApi<T, V> implements FdaaaAssetTagImgApi<T, V> {
}
