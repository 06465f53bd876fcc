/*
 * A single-method callback contract with no arguments and no result, named for a successful
 * payment.
 */
package com.valsavel.streamgenie.interfaces;

public interface OnPaymentDialogFragmentListener
{
    public void onSuccessPayment();
}
