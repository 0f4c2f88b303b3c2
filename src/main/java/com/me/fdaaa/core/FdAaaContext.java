/*
 * Counts authentication and authorization queries in two int fields that start at zero and only
 * grow, and reports them as JSON under the keys authenticationQueries and authorizationQueries.
 */
package com.me.fdaaa.core;

import org.json.JSONObject;

/**
 * Counts the queries one pass of a step performs.
 */
public class FdAaaContext {

    private int authenticationQueriesPerformed = 0;
    private int authorizationQueriesPerformed = 0;

    public void incrementAuthenticationQueriesPerformed() {
        authenticationQueriesPerformed++;
    }

    public void incrementAuthorizationQueriesPerformed() {
        authorizationQueriesPerformed++;
    }

    /**
     * Reads the counters without resetting them, so a second summary reports running totals.
     */
    public JSONObject generateSummary() {
        JSONObject summary = new JSONObject();
        summary.put("authenticationQueries", authenticationQueriesPerformed);
        summary.put("authorizationQueries", authorizationQueriesPerformed);
        return summary;
    }
}
