package com.landaRen.hkrpgcb3.resources;

public final class R {

    private R() {
    }


    public static final class style {
        private style() {
        }

        public static final int ActivityTheme = 0x7f0d0000;
    }
}
