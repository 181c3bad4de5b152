package com.landaren.combo.config;

/**
 * The region this build serves: the CN one (MDKCNModule, AerialCN, DeviceUniqueIdentifierCN).
 */
public class CurrentConfig {
    public boolean isOversea() {
        return false;
    }
}
