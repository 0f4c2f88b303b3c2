package com.me.fdaaa.mdmop.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.img.FDAAAKioskImgApi;
import com.me.fdaaa.mdmop.FDAAAMdmopApi;
import com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer;

/**
 * On-premise implementation of FDAAAKioskImgApi.
 */
public class FDAAAKioskOpImgApi<T extends MDMOpAsyncContextAuthorizer, V extends GroupingKey> extends FDAAAMdmopApi<T, V> implements FDAAAKioskImgApi<T, V> {
}
