// Stand-in for the banner view and request of Google's ad library, which no registry here serves:
// it shows a plain placeholder where the banner goes and loads no ads.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd(request: AdRequest) {
        text = "Ad"
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
