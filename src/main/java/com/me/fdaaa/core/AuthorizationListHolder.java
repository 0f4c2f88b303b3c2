/*
 * Collects file ids together with the login or device ids that request them, for use in
 * authorization lookups. A Builder fills five sets: each accepted request adds its file id, its
 * requestor id and a "requestorId|fileId" key to the sets for its requestor kind. build hands
 * those same sets to a new holder. toBuilder copies a holder's sets into a fresh Builder, so the
 * holder stays as it was while the copy is extended.
 */
package com.me.fdaaa.core;

import java.util.HashSet;
import java.util.Set;

public class AuthorizationListHolder {

    /**
     * Holds the file ids of both login and device requests, so a file requested by both kinds of
     * requestor appears once.
     */
    private Set<Long> fileIDList;
    private Set<Long> loginIdList;
    private Set<Long> deviceResIdList;
    /**
     * Keeps each login-file pair as one string, so pairs stay distinct even though the id sets
     * lose which login asked for which file.
     */
    private Set<String> loginConcatFilters;
    private Set<String> deviceConcatFilters;

    private AuthorizationListHolder() {
    }

    private AuthorizationListHolder(Set<Long> fileIDList, Set<Long> loginIdList, Set<Long> deviceResIdList, Set<String> loginConcatFilters, Set<String> deviceConcatFilters) {
        this.fileIDList = fileIDList;
        this.loginIdList = loginIdList;
        this.deviceResIdList = deviceResIdList;
        this.loginConcatFilters = loginConcatFilters;
        this.deviceConcatFilters = deviceConcatFilters;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        // addAll copies the elements into the builder's own new sets, so later adds through the
        // builder leave this holder unchanged.
        builder.fileIDList.addAll(fileIDList);
        builder.loginIdList.addAll(loginIdList);
        builder.deviceResIdList.addAll(deviceResIdList);
        builder.loginConcatFilters.addAll(loginConcatFilters);
        builder.deviceConcatFilters.addAll(deviceConcatFilters);
        return builder;
    }

    public static class Builder {

        private final Set<Long> fileIDList = new HashSet<>();
        private final Set<Long> loginIdList = new HashSet<>();
        private final Set<Long> deviceResIdList = new HashSet<>();
        private final Set<String> loginConcatFilters = new HashSet<>();
        private final Set<String> deviceConcatFilters = new HashSet<>();

        private Builder() {

        }

        /**
         * Shared by both request kinds; the caller picks which requestor set and key set receive
         * the entry. Example: requestorId 17 with fileId 4 adds 4, 17 and the key "17|4", and
         * adding the same pair again changes nothing because all three are sets.
         */
        private void add(Long fileId, Long requestorId, Set<Long> requestorList, Set<String> requestorConcatFilter) {
            fileIDList.add(fileId);
            requestorList.add(requestorId);
            StringBuilder sb = new StringBuilder();
            sb.append(requestorId);
            sb.append("|");
            sb.append(fileId);
            requestorConcatFilter.add(sb.toString());
        }

        public void addLoginRequest(Long loginId, Long fileId) {
            // A request missing either id is skipped silently, so no partial entry or "null|4" key
            // is ever stored.
            if (loginId != null && fileId != null) {
                add(fileId, loginId, this.loginIdList, this.loginConcatFilters);
            }
        }

        public void addDeviceRequest(Long deviceResId, Long fileId) {
            if (deviceResId != null && fileId != null) {
                add(fileId, deviceResId, this.deviceResIdList, this.deviceConcatFilters);
            }
        }

        public AuthorizationListHolder build() {
            // The holder receives the builder's own sets, not copies, so anything added through
            // this builder after build also shows in the built holder.
            return new AuthorizationListHolder(fileIDList, loginIdList, deviceResIdList, loginConcatFilters, deviceConcatFilters);
        }
    }

    public Set<Long> getFileIDList() {
        return fileIDList;
    }

    public Set<Long> getLoginIdList() {
        return loginIdList;
    }

    public Set<Long> getDeviceResIdList() {
        return deviceResIdList;
    }

    public Set<String> getLoginConcatFilters() {
        return loginConcatFilters;
    }

    public Set<String> getDeviceConcatFilters() {
        return deviceConcatFilters;
    }
}
