/*
 * Radio button that loads the regular Nunito face from the app's assets each time one is built
 * from code.
 */
package com.alvedor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RadioButton;

public class RadioButtonRegularNunito extends RadioButton {

    public RadioButtonRegularNunito(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Nunito-Regular.ttf"));
    }
}
