package com.solderel.android.SpaceShooterBlitz;

public final class BuildConfig {
}
