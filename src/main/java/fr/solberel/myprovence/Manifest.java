/*
 * Holds the app's custom map-receive permission name as a string constant.
 */
package fr.solberel.myprovence;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="fr.solberel.myprovence.permission.MAPS_RECEIVE";
    }
}
