/*
 * Supplies device identity strings. The serial number comes from the NV RAM record read by
 * NvRamReader and falls back to Build.SERIAL when that read gives null or empty; the other getters
 * return Build fields as they are.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.os.Build;
import android.text.TextUtils;

public class DeviceInfo implements SystemInfoProvider {

    private NvRamReader nvRamReader = new NvRamReader();
    private String serialCache = null;

    @Override
    public String getSerialNumber() {
        if (serialCache == null) {
            // The result is kept in the field, so later calls skip the NV RAM read.
            serialCache = nvRamReader.readNvRam(0x24, 0, 64);
            if (TextUtils.isEmpty(serialCache)) {
                serialCache = Build.SERIAL;
            }
        }
        return serialCache;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getHardware() {
        return Build.MODEL;
    }

    @Override
    public String getSdkVersion() {
        return Build.HARDWARE;
    }

    @Override
    public String getRelease() {
        return Build.DISPLAY;
    }

}
