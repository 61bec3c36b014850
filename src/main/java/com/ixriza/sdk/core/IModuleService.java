/*
 * ModuleServiceManager creates each module by reflection, calls IProvider's init with the
 * application context, then calls initModule.
 */
package com.ixriza.sdk.core;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixriza.sdk.core.config.SDKConfig;

/**
 * A module of the SDK, found by its route path and given the SDK's config when the SDK starts.
 */
public interface IModuleService extends IProvider {
    void initModule(Activity activity, SDKConfig config);
}
