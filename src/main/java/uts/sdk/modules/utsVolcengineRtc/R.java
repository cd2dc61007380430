package uts.sdk.modules.utsVolcengineRtc;

public final class R {
    private R(){}
}
