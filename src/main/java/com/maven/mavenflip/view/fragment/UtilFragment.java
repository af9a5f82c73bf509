package com.maven.mavenflip.view.fragment;

import androidx.fragment.app.Fragment;

import com.maven.mavenflip.MavenFlipApp;

// Base of the app's fragments: the Application at hand.
public class UtilFragment extends Fragment {

    public MavenFlipApp getApp() {
        return (MavenFlipApp) requireActivity().getApplicationContext();
    }
}
