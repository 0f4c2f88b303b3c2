package com.me.fdaaa.mdm.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;

/**
 * Agent rebranding images: "/MDM/agentrebranding/<customer>/<file>".
 */
public interface FdaaaAgentRebrandImpl< T extends MDMAsyncContextAuthorizer , V extends GroupingKey > extends FDAAAMdmImpl< T , V > {
}
