/*
 * Receives the index a tapped title menu was assigned via setSwitchIndex.
 */
package com.zalrilio.hquc.view.sliding;

public interface TabClickListener
{
    public void onTabClick(int index);
}
