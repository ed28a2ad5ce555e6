/*
 * Holds an empty permission group and declares no permission names.
 */
package com.solderel.android.SpaceShooterBlitz;

public final class Manifest {
    public static final class permission {
    }
}
