package com.meldaro.washindia.fragments;

import android.support.v4.app.Fragment;

// SKELETON: to be written
public class EditProfileFragment extends Fragment {
}
