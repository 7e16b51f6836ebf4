package com.dalsaria.abaker.register.helpers;

import com.dalsaria.abaker.register.model.RegisterData;

/**
 * Keeps the registration's data and progress outside RegisterActivity, so both survive its
 * recreation and RegisterIntentService can read the data.
 */
public enum RegisterDataHolder
{
    INSTANCE;

    private RegisterData registerData;
    private RegisterState state = RegisterState.INITIAL;

    public RegisterData getRegisterData()
    {
        return registerData;
    }

    public void setRegisterData(RegisterData registerData)
    {
        this.registerData = registerData;
    }

    public RegisterState getState()
    {
        return state;
    }

    public void setState(RegisterState state)
    {
        this.state = state;
    }
}
