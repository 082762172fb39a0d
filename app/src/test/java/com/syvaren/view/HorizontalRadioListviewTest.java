package com.syvaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syvaren.AppTestCase;
import com.syvaren.apputil.DateUtil;
import com.syvaren.ui.vo.appoint.DateInfoVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The appointment date strip: one button per day from the app's own layout, the first checked and reported. */
public class HorizontalRadioListviewTest extends AppTestCase {

    @Test
    public void stripShowsTheWeekAndReportsTheTappedDay() {
        HorizontalRadioListview strip = new HorizontalRadioListview(RuntimeEnvironment.getApplication());
        final List<String> picked = new ArrayList<String>();
        strip.setRadioCheckListner(new HorizontalRadioListview.RadioCheckListner() {
            @Override
            public void onChekClick(String date) {
                picked.add(date);
            }
        });
        List<DateInfoVO> week = DateUtil.getOneWeekDateInfo();
        strip.init(week);

        RadioGroup group = (RadioGroup) strip.getChildAt(0);
        assertEquals(7, group.getChildCount());
        RadioButton first = (RadioButton) group.getChildAt(0);
        assertTrue(first.isChecked());
        assertEquals(week.get(0).prefix + "\n" + week.get(0).shortDate, first.getText().toString());

        group.getChildAt(3).performClick();
        assertEquals(2, picked.size());
        assertEquals(week.get(0).curDate, picked.get(0));
        assertEquals(week.get(3).curDate, picked.get(1));
    }
}
