package com.ixriza.sdk.callback.report;

/**
 * Receives a report channel's advertising strategy.
 */
public interface OnAdvertisingStrategyListener {
}
