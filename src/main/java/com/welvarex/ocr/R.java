package com.welvarex.ocr;

public final class R {

    public R() {
    }

    public static final class string {
        public static final int app_name = 2131492895;

        public string() {
        }
    }
}
