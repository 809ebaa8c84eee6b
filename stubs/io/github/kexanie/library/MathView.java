// Stand-in for the MathView library (a WebView that renders LaTeX), which no registry here serves.
// It renders nothing: it shows the formula's source as plain text.
package io.github.kexanie.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MathView extends TextView {

    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
