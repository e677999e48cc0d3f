/*
 * Stand-in for DCloud's uni-app SDK (no registry serves it): its EditText.
 */
package io.dcloud.common.core.ui.keyboard;

import android.content.Context;
import android.widget.EditText;

public class DCEditText extends EditText {
    public DCEditText(Context context) {
        super(context);
    }
}
