// Stand-in for Material Components' TextInputEditText (com.google.android.material:material), which no registry
// serves here. Written from the app's use (network/ui/DeviceWifiPasswordActivity.kt: findViewById, text,
// setOnKeyListener): an AppCompatEditText, as the real one is.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class TextInputEditText extends AppCompatEditText {

    public TextInputEditText(@NonNull Context context) {
        super(context);
    }

    public TextInputEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
