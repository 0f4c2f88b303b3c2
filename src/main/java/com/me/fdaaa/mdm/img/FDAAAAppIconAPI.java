package com.me.fdaaa.mdm.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;

/**
 * App icons: "/MDM/apprepository/<customer>/appupload/.../<icon>".
 */
public interface FDAAAAppIconAPI< T extends MDMAsyncContextAuthorizer , V extends GroupingKey > extends FDAAAMdmImpl< T , V > {
}
