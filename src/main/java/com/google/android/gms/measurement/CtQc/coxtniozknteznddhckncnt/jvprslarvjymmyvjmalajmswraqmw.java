/*
 * Holds seven public int constants and no behaviour. As compile-time constants, their values are
 * copied into any class that reads them.
 */
package com.google.android.gms.measurement.CtQc.coxtniozknteznddhckncnt;

public final class jvprslarvjymmyvjmalajmswraqmw {
    public static final int ARYUXLNVVX = -468960637;
    public static final int CSPNNCQBCF = 310312794;
    public static final int DDXWBZCWAQ = -1487818159;
    public static final int DKUHUVHJUL = 373726464;
    public static final int EFBPOBGNEK = 2080114743;
    public static final int MOCWFEQNEQ = 1681846985;
    public static final int UHMIBYEIZI = -312320726;
}
