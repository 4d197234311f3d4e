package com.torlevex.lib_modules.conf;

public class CommConfig {

    public static class Tracker {

        public static class Label {

            /**
             * Analytics label of the n-th noise, e.g. 1 gives "noise_1".
             */
            public static String NOISE(int number) {
                return "noise_" + number;
            }
        }
    }
}
