// Small replacement for the FancyButton widget, which no registry here serves: a plain button that
// shows its text and takes clicks.
package mehdi.sakout.fancybuttons

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

class FancyButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs)
