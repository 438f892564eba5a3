package com.zalrilio.hquc.view.numview;

/**
 * Actions raised by NumberView after its own input checks pass.
 */
public interface NumberOperListener
{
    void onTakeNumber(String personNumber, String mobileNumber, String stype);

    void onTakeNumberWithClerk(String tableType, String mobileNumberOrNumberDigit);

    void onAutoTakeNumber();
}
