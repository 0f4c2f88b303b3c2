/*
 * Checks that toBuilder carries over the ids a built holder gathered, so more requests can be
 * added to it.
 */
package com.me.fdaaa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The ids a batch gathers for its authorization query.
 */
class AuthorizationListHolderTest {

    @Test
    void toBuilderKeepsTheGatheredIds() {
        AuthorizationListHolder.Builder builder = AuthorizationListHolder.newBuilder();
        builder.addLoginRequest(12L, 345L);
        builder.addDeviceRequest(7L, 8L);
        // A login request adds its second id to the file ids and "login|file" to the login
        // filters, and a device request adds "device|file". The sets keep file 345 only once.
        AuthorizationListHolder.Builder copy = builder.build().toBuilder();
        copy.addLoginRequest(13L, 345L);
        AuthorizationListHolder rebuilt = copy.build();
        assertEquals(Set.of(345L, 8L), rebuilt.getFileIDList());
        assertEquals(Set.of("12|345", "13|345"), rebuilt.getLoginConcatFilters());
        assertEquals(Set.of("7|8"), rebuilt.getDeviceConcatFilters());
    }
}
