package uts.sdk.modules.uniPaymentWxpay;

public final class R {
    private R(){}

    public final static class anim {
        private anim(){}

        public static int uni_wxpay_out_top = 0x7f010073;
    }
}
