package com.me.fdaaa.mdmop.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.img.FDAAAAppIconAPI;
import com.me.fdaaa.mdmop.FDAAAMdmopApi;
import com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer;

/**
 * On-premise implementation of FDAAAAppIconAPI.
 */
public class FDAAAOpAppIconImpl<T extends MDMOpAsyncContextAuthorizer, V extends GroupingKey> extends FDAAAMdmopApi<T, V> implements FDAAAAppIconAPI<T, V> {
}
