/*
 * Groups the two callbacks that the grid and list schedule views call when a bookable free slot or
 * an existing appointment is tapped.
 */
package com.syvaren.view;

import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;

public class AppointListener {

    public interface AddAppointListner {
        void onAddClick(double start, String endTime, String startTime);
    }

    public interface ModifyAppointListner {
        void onModifyClick(BeautyAppointInfoVO curAppointVO, String endTime, String startTime);
    }
}
