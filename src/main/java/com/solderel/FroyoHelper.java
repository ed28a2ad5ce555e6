package com.solderel;

public class FroyoHelper {
        static int getGreen(int rgbColor) {
                // Green is bits 8 to 15, so 0x12AB34 masks to 0xAB00 and shifts to 0xAB (171).
                return (rgbColor & 0xff00) >> 8;
        }
}
