package fr.solberel.myprovence.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * It's just an ArrayList of Strings but i need it Serializable
 */
public class StringDataHelper implements Serializable {

    /**
     * Held by reference, not copied. ArrayList is Serializable, so the wrapper can pass through
     * Serializer.
     */
    private ArrayList<String> values;


    public StringDataHelper(ArrayList<String> values) {
        this.values = values;
    }

    public ArrayList<String> getList() {
        return values;
    }
}
