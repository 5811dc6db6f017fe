/*
 * TextView whose setFont swaps in a typeface loaded from assets/fonts by file name.
 */
package fr.solberel.myprovence.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that can take one of the app's fonts from assets/fonts.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a new Typeface on every call; font is the file name under assets/fonts, such as
     * "x.ttf" for fonts/x.ttf.
     */
    public void setFont(String font) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font));
    }
}
