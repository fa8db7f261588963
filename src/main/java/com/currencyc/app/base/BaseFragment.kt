package com.currencyc.app.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

open class BaseFragment : Fragment() {
    /**
     * The host activity, or null when the fragment is not attached.
     */
    fun getContext_2(): FragmentActivity? = activity

    fun appCompatActivity(): AppCompatActivity? = activity as? AppCompatActivity
}
