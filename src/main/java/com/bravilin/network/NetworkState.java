package com.bravilin.network;

/**
 * Loading state that a paged data source publishes; while LOADING the list shows a footer row.
 */
public enum NetworkState {
    LOADING
}
