// Stand-in for the Alibaba MAN analytics SDK entry point: hands out the one local MANService.
package com.alibaba.sdk.android.man;

public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
