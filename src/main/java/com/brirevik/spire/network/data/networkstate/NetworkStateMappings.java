/*
 * Both ordinal tables are filled once, in the static initializer, before any switch can read them.
 */
package com.brirevik.spire.network.data.networkstate;

import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;

/**
 * Ordinal lookup tables used by switch statements over Wi-Fi supplicant and network states.
 */
public final class NetworkStateMappings {
    /**
     * Sized to the full SupplicantState constant count so every ordinal is in range. Only
     * DISCONNECTED maps to 1; every other state stays 0, which matches no case label.
     */
    public static final int[] $SwitchMap$android$net$wifi$SupplicantState = new int[SupplicantState.values().length];
    public static final int[] $SwitchMap$android$net$NetworkInfo$DetailedState;

    static {
        $SwitchMap$android$net$wifi$SupplicantState[SupplicantState.DISCONNECTED.ordinal()] = 1;
        // Created inside the static block before its entries are set. Unset ordinals stay 0, so
        // CONNECTING reads 1, DISCONNECTED reads 3 and CONNECTED falls to the default branch.
        $SwitchMap$android$net$NetworkInfo$DetailedState = new int[NetworkInfo.DetailedState.values().length];
        $SwitchMap$android$net$NetworkInfo$DetailedState[NetworkInfo.DetailedState.CONNECTING.ordinal()] = 1;
        $SwitchMap$android$net$NetworkInfo$DetailedState[NetworkInfo.DetailedState.AUTHENTICATING.ordinal()] = 2;
        $SwitchMap$android$net$NetworkInfo$DetailedState[NetworkInfo.DetailedState.DISCONNECTED.ordinal()] = 3;
    }

    public NetworkStateMappings() {
    }
}
