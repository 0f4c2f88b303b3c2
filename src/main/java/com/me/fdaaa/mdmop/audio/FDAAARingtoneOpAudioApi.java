package com.me.fdaaa.mdmop.audio;

import com.me.fdaaa.core.GroupingKey;
import com.me.fdaaa.mdm.audio.FDAAARingtoneAudioApi;
import com.me.fdaaa.mdmop.FDAAAMdmopApi;
import com.me.fdaaa.mdmop.MDMOpAsyncContextAuthorizer;

/**
 * On-premise implementation of FDAAARingtoneAudioApi.
 */
public class FDAAARingtoneOpAudioApi<T extends MDMOpAsyncContextAuthorizer, V extends GroupingKey> extends FDAAAMdmopApi<T, V> implements FDAAARingtoneAudioApi<T, V> {
}
