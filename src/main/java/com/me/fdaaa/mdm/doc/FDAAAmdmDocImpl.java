package com.me.fdaaa.mdm.doc;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;

/**
 * Document repository files: "/MDM/docrepository/<customer>/<file>.cms".
 */
public interface FDAAAmdmDocImpl< T extends MDMAsyncContextAuthorizer , V extends GroupingKey > extends FDAAAMdmImpl< T , V > {
}
