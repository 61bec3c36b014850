/*
 * Creates and starts the SDK's module services. initModules walks ROUTES in insertion order and
 * calls find for each path. find builds the class through its no-argument constructor, runs
 * IProvider's init with IxriZaCore's application context and returns it, and initModules then
 * calls initModule with the activity and config. Each find call makes a new instance.
 */
package com.ixriza.sdk.core;

import android.app.Activity;

import com.ixriza.sdk.core.config.SDKConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the SDK's module services by their route paths and initialises them. ARouter finds its
 * routes by scanning the app's dex files, so the SDK keeps its own table of the route paths and
 * the classes registered under them. A module whose class is not in the app is skipped.
 */
public class ModuleServiceManager {
    /**
     * Route path (the module's {@code @Route}) to the module service class.
     */
    public static final Map<String, String> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("/omt_sdk_report_adjust/init", "com.ixriza.sdk.report.adjust.ReportAdjustModuleService");
    }

    /**
     * The module service registered under path, initialised with the application, or null when
     * no such module is in the app.
     */
    public static IModuleService find(String path) {
        String className = ROUTES.get(path);
        if (className == null) {
            return null;
        }
        IModuleService service;
        try {
            service = (IModuleService) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            // The class is present but cannot be created, for example because it has no accessible
            // no-argument constructor or the constructor throws; this also stops initModules.
            throw new IllegalStateException("cannot create module service " + className, e);
        }
        // If IxriZaCore.init has not yet set the application, this passes null.
        service.init(IxriZaCore.getApplicationContext());
        return service;
    }

    public static void initModules(Activity activity, SDKConfig config) {
        for (String path : ROUTES.keySet()) {
            IModuleService service = find(path);
            if (service != null) {
                service.initModule(activity, config);
            }
        }
    }
}
