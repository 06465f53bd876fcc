package de.blinkt.openvpn.fragments;

/** What a card payment form offers the code that takes the payment. */
public interface PaymentForm {
    String getCardNumber();

    String getEmailAddress();

    String getCvc();

    Integer getExpMonth();

    Integer getExpYear();

    void setEmailAddress(String email);
}
