/*
 * Base for dialog fragments that supply their own tag, which callers pass to show() together with
 * a FragmentManager.
 */
package com.zalrilio.hquc;

import android.app.DialogFragment;

public abstract class TaiUDialogFragment extends DialogFragment {

    public abstract String getFragmentTag();
}
