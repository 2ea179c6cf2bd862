package com.meldaro.washindia.fragments;

import android.support.v4.app.Fragment;

// SKELETON: to be written
public class TermAndConditionFragment extends Fragment {
}
