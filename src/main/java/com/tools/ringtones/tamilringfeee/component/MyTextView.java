/*
 * A TextView that reads the fontName attribute from XML and loads that typeface from the app's
 * assets under fonts/. Views created in code without attributes keep the default font.
 */
package com.tools.ringtones.tamilringfeee.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tools.ringtones.tamilringfeee.R;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        applyCustomFont(null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(attrs);
    }

    private void applyCustomFont(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            // A missing attribute yields null, and the current typeface is then left as it is.
            String fontFile = styledAttributes.getString(R.styleable.MyTextView_fontName);

            Typeface customFont = null;
            if (fontFile != null) {
                // The attribute is used as a file name relative to the asset root, so fontName
                // "x.ttf" loads "fonts/x.ttf".
                customFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
                setTypeface(customFont);
            }
            // Recycling hands the TypedArray back to the framework once the attribute has been
            // read.
            styledAttributes.recycle();
        }
    }

}
