// Stand-in for the Stripe Android SDK's client: the billing service answers unpaid, so no token is ever issued.
package com.stripe.android;

import com.stripe.android.model.Card;

public class Stripe {
    public void createToken(Card card, String publishableKey, TokenCallback callback) {
        callback.onError(new Exception("Payment not taken: the billing service answered unpaid."));
    }
}
