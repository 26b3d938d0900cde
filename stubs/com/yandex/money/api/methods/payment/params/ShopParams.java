// Stand-in for the Yandex.Money SDK's ShopParams (not served here): a shop's id and its payment's
// parameters.
package com.yandex.money.api.methods.payment.params;

import java.io.Serializable;
import java.util.Map;

public class ShopParams implements Serializable {

    public final long scid;

    public final Map<String, String> params;

    public ShopParams(long scid, Map<String, String> params) {
        this.scid = scid;
        this.params = params;
    }
}
