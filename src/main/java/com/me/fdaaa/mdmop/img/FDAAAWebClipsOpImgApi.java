package com.me.fdaaa.mdmop.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.img.FDAAAWebclipsImgApi;
import com.me.fdaaa.mdmop.FDAAAMdmopApi;
import com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer;

/**
 * On-premise implementation of FDAAAWebclipsImgApi.
 */
public class FDAAAWebClipsOpImgApi<T extends MDMOpAsyncContextAuthorizer, V extends GroupingKey> extends FDAAAMdmopApi<T, V> implements FDAAAWebclipsImgApi<T, V> {
}
