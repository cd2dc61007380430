package io.dcloud.uts.uniLoading;

public final class R {

    private R() {
        // Prevent instantiation
    }

    public static final class animator {
        public static int ring_rotation_linear = 0x7f020022;

        private animator() {
            // Prevent instantiation
        }
    }

    public static final class drawable {
        public static int animated_ring_loading_bold_linear = 0x7f070077;
        public static int animated_ring_loading_normal_linear = 0x7f070078;
        public static int ring_loading_vector_bold = 0x7f0700f4;
        public static int ring_loading_vector_normal = 0x7f0700f5;

        private drawable() {
            // Prevent instantiation
        }
    }
}
