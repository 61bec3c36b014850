/*
 * Gives the downloader library's service its licensing public key, read from TargetConfigure each
 * time getPublicKey is called.
 */
package org.cocos2dx.lua;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The game's expansion-file download service (declared in the manifest), licensed with the
 * channel's public key.
 */
public class GoogleObbDownloaderService extends DownloaderService {
    @Override
    public String getPublicKey() {
        return TargetConfigure.getBase64EncodedPublicKey();
    }
}
