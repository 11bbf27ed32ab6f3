package com.welderia.supertvcommunicator;

/**
 * Mouse support for MB100 TVs. It always returns the same constant.
 */
public class MB100MouseSupport implements MouseSupport {

    @Override
    public int getTouchOKButtonCode() {
        // Button code sent for a touch OK.
        return 1;
    }
}
