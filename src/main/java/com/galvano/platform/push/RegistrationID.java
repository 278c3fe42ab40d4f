/*
 * Immutable pair holding a push registration token and whether it came from FCM or ADM, as built
 * by JoyplePushService.getRegistrationID.
 */
package com.galvano.platform.push;

public class RegistrationID
{
    public enum TYPE
    {
        FCM, ADM
    }

    private TYPE _type;
    private String _registrationID;

    public RegistrationID(TYPE type, String registrationID)
    {
        this._type = type;
        this._registrationID = registrationID;
    }

    public TYPE getType()
    {
        return this._type;
    }

    public String getRegistrationID()
    {
        return this._registrationID;
    }
}
