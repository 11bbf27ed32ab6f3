/*
 * Callback receiving the previous and the new fragment on a switch.
 */
package com.milatia.core.listener;

import com.milatia.core.fragment.BaseFragment;

public interface FragmentChangedListener {

    void onFragmentChanged(BaseFragment lastFragment, BaseFragment newFragment);

}
