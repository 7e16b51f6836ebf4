/*
 * Checks registration form data in a fixed order (mail format, terms accepted, password length,
 * password repeat), shows a long toast for the first failed check only, and returns true only when
 * all four checks pass.
 */
package com.dalsaria.abaker.register.helpers;

import android.content.Context;
import android.util.Patterns;
import android.widget.Toast;

import com.dalsaria.abaker.register.model.RegisterData;

import pl.calvofen.R;

public class RegisterDataValidator
{
    public static boolean validate(RegisterData registerData, Context context)
    {
        boolean valid = false;
        if(!(Patterns.EMAIL_ADDRESS.matcher(registerData.getMail()).matches()))
            Toast.makeText(context, R.string.mail_is_not_valid, Toast.LENGTH_LONG).show();
        else if(!registerData.isTos())
            Toast.makeText(context, R.string.rules_have_to, Toast.LENGTH_LONG).show();
        else if(registerData.getPassword() == null || registerData.getPassword().length() < 6)
            Toast.makeText(context, R.string.to_short_password, Toast.LENGTH_LONG).show();
        else if(!registerData.getPassword().equals(registerData.getRpassword()))
            Toast.makeText(context, R.string.e_passwords_not_match_valid, Toast.LENGTH_LONG).show();
        else
            valid = true;
        return valid;
    }
}
