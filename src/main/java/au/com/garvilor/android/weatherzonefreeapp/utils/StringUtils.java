package au.com.garvilor.android.weatherzonefreeapp.utils;

import o6.TextHelper;

public class StringUtils {

    public static boolean isEmailValid(String email) {
        return TextHelper.isValidEmail(email);
    }
}
