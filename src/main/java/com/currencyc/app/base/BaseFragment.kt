package com.currencyc.app.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    /**
     * The host activity, or null when the fragment is not attached.
     */
    fun appCompatActivity(): AppCompatActivity? = activity as? AppCompatActivity
}
