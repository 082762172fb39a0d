package com.syvaren.fragment.appoint;

import com.syvaren.ui.fragment.base.BaseFragment;

/**
 * 预约主页
 */
public class AppointMainFragment extends BaseFragment {
}
