package com.valrorel.sdk.overseassdk.api;

import com.valrorel.sdk.overseassdk.statistics.interf.FlowSdkCallback;

/**
 * The game's result callback: a code plus a JSON result. It is a FlowSdkCallback, so the manager
 * hands it straight on to the SDK's own classes.
 */
public interface FlowDefCallback extends FlowSdkCallback {
}
