package com.me.fdaaa.core;

/**
 * The step a query is run for; FDAAAutil counts queries per type.
 */
public enum FdaaaOpType {
    AUTHENTICATE,
    AUTHORIZE
}
