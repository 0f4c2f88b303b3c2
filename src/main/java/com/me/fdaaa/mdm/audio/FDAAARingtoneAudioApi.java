package com.me.fdaaa.mdm.audio;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.FDAAAMdmImpl;
import com.me.fdaaa.mdm.MDMAsyncContextAuthorizer;

/**
 * Ringtones: "/mdm/ringtone/<customer>/<file>".
 */
public interface FDAAARingtoneAudioApi< T extends MDMAsyncContextAuthorizer , V extends GroupingKey > extends FDAAAMdmImpl< T , V > {
}
