/*
 * Callbacks a number view fires for taking a number, searching and auto-taking.
 */
package com.zalrilio.hquc.view.numview;

public interface NumberOperListener
{
    void onTakeNumberWithClerk(String personNumber, String mobileNumber, String clerkType);

    void onSearch(String tableTypeCode, String searchText);

    void onAutoTakeNumber();
}
