/*
 * True only when game info is loaded and its SDK log flag mask shares at least one bit with flag.
 */
package com.dranoto.sdk.util;

public class FlagChecker {

    public static boolean hasFlag(int flag) {
        return SdkBase.getConfig() != null && SdkBase.getConfig().getGameInfo() != null
                && (SdkBase.getConfig().getGameInfo().getSdkLogFlag() & flag) != 0;
    }

}
