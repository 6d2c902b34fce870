/*
 * Holds a user profile. The constructor reads only the gender and birth date from the private
 * "profile_pref" store, each falling back to its field default. age, hr_max and hr_resting keep
 * their defaults of 30, 190 and 60, since their keys are not read here.
 */
package com.tellalio.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class Profile {
	public static final int GENDER_UNDEFINED = -1;
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	

    private static final String PREF = "profile_pref";
    //0 = male - 1 = female
    private static final String PREF_GENDER = "profile_gender";
    private static final String PREF_BIRTH_DAY = "profile_birth_day";
    private static final String PREF_BIRTH_MONTH = "profile_birth_month";
    private static final String PREF_BIRTH_YEAR = "profile_birth_year";
    private static final String PREF_HR_MAX = "profile_hr_max";
    private static final String PREF_HR_RESTING = "profile_hr_resting";
    
    /**
     * Defaults to male rather than GENDER_UNDEFINED when nothing is stored.
     */
    private int gender = GENDER_MALE;
    /**
     * -1 in the birth fields means no date has been stored.
     */
    private int birth_day = -1;
    private int birth_month = -1;
    private int birth_year = -1;
    private int age = 30;
    private int hr_max = 190;
    private int hr_resting = 60;

    public Profile(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        gender = pref.getInt(PREF_GENDER, gender);        
        birth_day = pref.getInt(PREF_BIRTH_DAY, birth_day);
        birth_month = pref.getInt(PREF_BIRTH_MONTH, birth_month);
        birth_year = pref.getInt(PREF_BIRTH_YEAR, birth_year);
    }
    
    
    
    
	public static int calculateAge(int day, int month, int year) {

		Calendar cal1 = Calendar.getInstance();
		// Calendar months are zero-based, so month is expected in 0..11, with 0 for January.
		cal1.set(year, month, day);
		
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(System.currentTimeMillis());
			
		
		return 0;
	}
}
