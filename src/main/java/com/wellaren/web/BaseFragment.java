package com.wellaren.web;

import android.support.v4.app.Fragment;

// The base of the app's module screens.
public abstract class BaseFragment extends Fragment {
}
