/*
 * Contract a fragment casts its host activity to, so it can push new fragments and set the header
 * text.
 */
package com.obbedor.bsifragmentmodule;

import android.support.v4.app.Fragment;

public interface BSIFragmentInterface {

    // Function to Launch the fragments
    void addFragment(Fragment newFragment, Integer specificStack);

    void setHeader(String headerText);

    Fragment acquirePreviousFragment();
}
