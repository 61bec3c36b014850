/*
 * load reads CONFIG_FILE from the assets as UTF-8 and replaces sdkConfig with Gson's parse of it.
 * sdkConfig changes only when reading succeeds. On IOException it keeps its value, at first an
 * empty SDKConfig, and the reader is closed either way.
 */
package com.ixriza.sdk.core.config;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Holds the SDK's config, loaded from the app's assets.
 */
public class SDKConfigManager {
    public static final String CONFIG_FILE = "onemt-sdk-config.json";

    public static SDKConfig sdkConfig = new SDKConfig();

    public static SDKConfig load(Context context) throws IOException {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            sdkConfig = new Gson().fromJson(reader, SDKConfig.class);
        }
        return sdkConfig;
    }
}
