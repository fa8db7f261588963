/*
 * Shows a settings screen where the user picks one of twelve locale radio buttons and applies the
 * choice. onCreateView inflates and binds the layout, gets the shared PreferenceManager from the
 * host activity and checks the button that matches the stored locale number. The apply button runs
 * applyAndSave, which turns the checked button back into a number from 1 to 12, stores it if it
 * changed and recreates the activity.
 */
package com.cydavo.car.ui.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.currencyc.app.base.BaseFragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentSettingBinding
import com.cydavo.car.helper.PreferenceManager

class SettingsFragment : BaseFragment() {

    var preferenceManager:PreferenceManager? = null
    /**
     * Assigned in onCreateView; setLocale and applyAndSave both read it, so they can only run
     * after inflation.
     */
    lateinit var binding :FragmentSettingBinding
    var theme = 1
    /**
     * Locale number shared by setLocale and applyAndSave: 1 to 12 map to rbLocale1 to rbLocale12,
     * and 0 is only the starting value before the stored one is loaded.
     */
    var locale = 0

    private var mParam1: String? = null
    private var mParam2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun applyAndSave(){

        // There is no else branch, so if no button is checked, locale keeps the value setLocale
        // loaded. For example, a checked rbLocale7 gives locale 7.
        when(binding.radioGroupLocale.checkedRadioButtonId){
            R.id.rbLocale1 -> {
                locale = 1
            }R.id.rbLocale2 -> {
                locale = 2
            }
            R.id.rbLocale3 -> {
                locale = 3
            }
            R.id.rbLocale4 -> {
                locale = 4
            }
            R.id.rbLocale5 -> {
                locale = 5
            }
            R.id.rbLocale6 -> {
                locale = 6
            }
            R.id.rbLocale7 -> {
                locale = 7
            }
            R.id.rbLocale8 -> {
                locale = 8
            }
            R.id.rbLocale9 -> {
                locale = 9
            }
            R.id.rbLocale10 -> {
                locale = 10
            }
            R.id.rbLocale11 -> {
                locale = 11
            }
            R.id.rbLocale12 -> {
                locale = 12
            }
        }


        // Writes only when the number differs, so a stored 3 with rbLocale3 checked skips the
        // write; preferenceManager is set in onCreateView only when a host activity is available.
        if(preferenceManager!!.locale != locale){
            preferenceManager?.locale = locale
        }

        // The activity is recreated whether or not the value changed, so it rebuilds its views on
        // every apply.
        appCompatActivity()?.recreate()

        Toast.makeText(appCompatActivity(), R.string.updated, Toast.LENGTH_SHORT).show()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_setting, container, false)
        // Binding has to be assigned before setLocale, which checks radio buttons through it.
        binding = FragmentSettingBinding.bind(view)
        appCompatActivity()?.let {
            preferenceManager = PreferenceManager.getInstance(it)
            setLocale()
        }

        binding.applyAndSave.setOnClickListener { applyAndSave() }

        return view
    }

    /**
     * Reads the stored number and checks the matching button; a number outside 1 to 12 checks
     * none, so the group keeps its layout state.
     */
    private fun setLocale() {
        locale = preferenceManager!!.locale
        binding.radioGroupLocale.visibility = View.VISIBLE
        when (locale) {
            1 -> binding.rbLocale1.isChecked = true
            2 -> binding.rbLocale2.isChecked = true
            3 -> binding.rbLocale3.isChecked = true
            4 -> binding.rbLocale4.isChecked = true
            5 -> binding.rbLocale5.isChecked = true
            6 -> binding.rbLocale6.isChecked = true
            7 -> binding.rbLocale7.isChecked = true
            8 -> binding.rbLocale8.isChecked = true
            9 -> binding.rbLocale9.isChecked = true
            10 -> binding.rbLocale10.isChecked = true
            11 -> binding.rbLocale11.isChecked = true
            12 -> binding.rbLocale12.isChecked = true
        }
    }




    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }



    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SettingsFragment.
         */
        fun newInstance(param1: String?, param2: String?): SettingsFragment {
            // Puts both strings into the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
            val fragment = SettingsFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
