/*
 * Hosts five PadFragment pages in a CusViewpager and switches between them from a radio group.
 * initView builds the fragment list, maps each radio id to a fixed page index, and then attaches a
 * FragmentPagerAdapter backed by that list. Tapping the "linear" view closes the screen.
 */
package com.syvaren.activity.job;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvaren.R;
import com.syvaren.fragment.PadFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.view.CusViewpager;

import java.util.ArrayList;
import java.util.List;

public class NewPadActivity extends BaseActivity {

    private CusViewpager viewPager;
    private FragmentPagerAdapter mAdapter;
    private RadioGroup radioGroup;
    /**
     * The order of this list defines the page indices; the radio switch relies on item=0,
     * product=1, zhcard=2, czcard=3 and cxcard=4.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private RadioButton itemBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_pad;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
    }

    private void initView() {
        findViewById(R.id.linear).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        itemBtn = (RadioButton) findViewById(R.id.item);
        viewPager = (CusViewpager) findViewById(R.id.viewpager);
        // Page changes on this screen are driven by setCurrentItem from the radio listener below.
        viewPager.setScanScroll(false);

        // This button is checked before the listener is attached, so it triggers no page change;
        // page 0 is the adapter's starting page anyway.
        itemBtn.setChecked(true);
        fragmentList.add(PadFragment.newInstance("item", "item"));
        fragmentList.add(PadFragment.newInstance("product", "product"));
        // The "zh" and "cz" pages share the second argument "card" and differ only in the first.
        fragmentList.add(PadFragment.newInstance("zh", "card"));
        fragmentList.add(PadFragment.newInstance("cz", "card"));
        fragmentList.add(PadFragment.newInstance("cx", "new"));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.item:
                        // Passing false skips the scroll animation, so each tab switch jumps
                        // straight to its page.
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.product:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.zhcard:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case R.id.czcard:
                        viewPager.setCurrentItem(3, false);
                        break;
                    case R.id.cxcard:
                        viewPager.setCurrentItem(4, false);
                        break;
                    default:
                        break;
                }
            }
        });

        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
        };
        // With five pages, a limit of 4 keeps every other page within range from any position;
        // from page 0, for example, it covers pages 1 to 4, so all five stay created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.linear:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
