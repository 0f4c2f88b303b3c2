package com.me.fdaaa.mdmop.doc;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.doc.FDAAAmdmDocImpl;
import com.me.fdaaa.mdmop.FDAAAMdmopApi;
import com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer;

/**
 * On-premise implementation of FDAAAmdmDocImpl.
 */
public class FDAAAmdmOpDocImpl<T extends MDMOpAsyncContextAuthorizer, V extends GroupingKey> extends FDAAAMdmopApi<T, V> implements FDAAAmdmDocImpl<T, V> {
}
