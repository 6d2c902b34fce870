package RenneTra.HRnavigator;

import android.graphics.Color;

/**
 * @brief Backtrack information
 */
class BackTrack {
    double latitude;    //!< Latitude
    double longitude;   //!< Longitude
    int hr;             //!< Color
    double distance;    //!< Distance from last point
    int iconId;         //!< Resource-ID of icon
    int laptime;        //!< Last lap-time
    int lapcount;       //!< lap counter

    /**
     * @brief コンストラクタ
     */
    BackTrack() {
        latitude = 0.0;
        longitude = 0.0;
        // Mid-grey is the default colour for a point that has not yet been given a heart-rate
        // colour.
        hr = Color.rgb(0x7f, 0x7f, 0x7f);
        distance = 0.0;
        iconId = 0;
        laptime = 0;
        lapcount = 0;
    }
}
