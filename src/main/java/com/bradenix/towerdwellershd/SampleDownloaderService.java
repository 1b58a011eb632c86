package com.bradenix.towerdwellershd;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloader service for the expansion files obtained through Google Play.
 */
public class SampleDownloaderService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    static final String BASE64_PUBLIC_KEY = "YOUR_HD_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    private final byte[] SALTY = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * The downloader library reads the HD key, salt and receiver name through these getters, so
     * changes here reach every download this service runs.
     */
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALTY;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Fully qualified name, so the library can target the alarm receiver that restarts this
        // service.
        return SampleAlarmReceiver.class.getName();
    }
}
