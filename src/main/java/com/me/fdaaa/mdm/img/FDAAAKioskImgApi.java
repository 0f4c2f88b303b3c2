package com.me.fdaaa.mdm.img;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;

/**
 * Kiosk images: "/mdm/kiosk/<customer>/<file>".
 */
public interface FDAAAKioskImgApi< T extends MDMAsyncContextAuthorizer , V extends GroupingKey > extends FDAAAMdmImpl< T , V > {
}
