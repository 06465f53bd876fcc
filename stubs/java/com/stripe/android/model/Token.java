// Stand-in for the Stripe Android SDK's card token (the billing stand-in never issues one).
package com.stripe.android.model;

public interface Token {
    String getId();
}
