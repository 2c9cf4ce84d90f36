package com.soltera.fragment;

import android.support.v4.app.Fragment;

/**
 * The empty placeholder MainActivity holds as its current tab before the first tab is shown.
 */
public class BangBangFragment extends Fragment {
}
