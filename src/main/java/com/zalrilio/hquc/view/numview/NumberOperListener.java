package com.zalrilio.hquc.view.numview;

/**
 * Actions raised by NumberView after its own input checks pass.
 */
public interface NumberOperListener
{
    void onTakeNumberWithClerk(String personNumber, String mobileNumber, String stype);

    void onTakeNumber(String tableType, String mobileNumberOrNumberDigit);

    void onAutoTakeNumber();
}
