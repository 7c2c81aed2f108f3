/*
 * Groups int device codes as constants. SOURCE retention drops the annotation at compile time, so
 * the values are ordinary compile-time ints.
 */
package com.dormeren.smartms.lib.hardware.api.devices;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SupportedDeviceName
{
    int ECOM = 180;
    int HYTERA = 183;
    int RUGGEAR = 5;
    int CROSSCALL = 2;
    int GALMERIO = 10;
    int TELO_WITH_SCREEN = 11;
    int TELO_WITHOUT_SCREEN = 12;
    int SONIM = 15;
    int ATEX_PTE300 = 17;
    int ATEX_PTE500 = 18;
    int BITTIUM = 19;
    int CYRUS = 20;
    int CYBERTEL = 21;
    int CAT = 22;

}
