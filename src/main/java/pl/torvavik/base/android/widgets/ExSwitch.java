package pl.torvavik.base.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of the app's dialogs (the platform switch, as the switch callbacks take it).
 */
public class ExSwitch extends Switch {

    public ExSwitch(Context context) {
        super(context);
    }

    public ExSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
