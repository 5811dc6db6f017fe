package fr.solberel.myprovence.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * It's just an ArrayList of Integer but i need it Serializable
 */
public class IntegerDataHelper implements Serializable {

    /**
     * Held by reference, not copied. ArrayList is Serializable, so the wrapper can pass through
     * Serializer.
     */
    private ArrayList<Integer> values;


    public IntegerDataHelper(ArrayList<Integer> values) {
        this.values = values;
    }

    public ArrayList<Integer> getList() {
        return values;
    }
}
