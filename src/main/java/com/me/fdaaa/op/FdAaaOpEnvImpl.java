package com.me.fdaaa.op;

import com.me.fdaaa.core.FdAaaCoreEnvApi;
import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.core.serve.AsyncContextAuthorizer;

/**
 * On-premise environment base: authentication and authorization work on the same request type.
 */
public abstract class FdAaaOpEnvImpl<T extends AsyncContextAuthorizer, V extends GroupingKey> extends FdAaaCoreEnvApi<T, T, V> {
}
