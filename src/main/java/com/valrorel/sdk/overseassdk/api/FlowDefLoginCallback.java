package com.valrorel.sdk.overseassdk.api;

import com.valrorel.sdk.overseassdk.statistics.interf.FlowLoginCallback;

/**
 * The game's login callback, which also receives the charge results. It is a FlowLoginCallback,
 * so the manager hands it straight on to the SDK's own classes.
 */
public interface FlowDefLoginCallback extends FlowLoginCallback {
}
