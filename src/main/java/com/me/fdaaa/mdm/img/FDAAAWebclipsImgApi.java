package com.me.fdaaa.mdm.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;

/**
 * Web clip images: "/mdm/webclips/<customer>/<file>".
 */
public interface FDAAAWebclipsImgApi< T extends MDMAsyncContextAuthorizer , V extends GroupingKey > extends FDAAAMdmImpl< T , V > {
}
