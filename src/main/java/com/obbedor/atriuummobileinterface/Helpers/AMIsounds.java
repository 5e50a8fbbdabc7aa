package com.obbedor.atriuummobileinterface.Helpers;

//This fixed integer makes it easier to call the succcess and failure sounds!
public class AMIsounds {

    //Constants for success and failure sounds
    public static final int SOUND_CHECK_OUT = 0;
    /**
     * Values must stay distinct, since callers choose the sound by this integer alone.
     */
    public static final int SOUND_CHECK_IN = 1;
    public static final int SOUND_FAILURE = 2;
    public static final int SOUND_SUCCESS = 3;

}
