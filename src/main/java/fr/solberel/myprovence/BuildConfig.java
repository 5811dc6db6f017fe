package fr.solberel.myprovence;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
