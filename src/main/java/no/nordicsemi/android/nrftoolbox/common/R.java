package no.nordicsemi.android.nrftoolbox.common;

public final class R {

    public static final class string {

        public static final int bonded = 2131689534;
        public static final int bonding = 2131689535;
    }
}
