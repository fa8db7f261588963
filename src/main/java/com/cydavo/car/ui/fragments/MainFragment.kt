/*
 * Shows a menu screen whose three buttons forward taps to the hosting activity through the
 * ActionListner interface, so the activity decides how each tool is opened. The host becomes the
 * listener when the fragment attaches and is dropped on detach, so taps reach the host only while
 * attached. Once the view exists, the binding is attached, a ParkingViewModel scoped to the
 * activity is fetched, and the click handlers are wired. newInstance packs two strings into the
 * arguments bundle, which onCreate reads back.
 */
package com.cydavo.car.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.currencyc.app.base.BaseFragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentMainBinding
import com.cydavo.car.viewmodel.ParkingViewModel

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MainFragment : BaseFragment() {
    /**
     * Any activity hosting this fragment must implement this, since onAttach casts the host to it
     * and throws ClassCastException otherwise.
     */
    interface ActionListner {
        fun openCalculator()
        fun openConvertor()
        fun openPercentageCalculator()
    }
    lateinit var binding: FragmentMainBinding
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onAttach and cleared in onDetach; the safe calls in the click handlers turn taps into
     * no-ops while it is null.
     */
    var listner:ActionListner? = null
    var parkingViewModel: ParkingViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentMainBinding.bind(view)
        // When appCompatActivity() yields null the view model is not fetched and parkingViewModel stays
        // null.
        appCompatActivity()?.let {
            // Scoping to the activity means fragments of the same activity get the same
            // ParkingViewModel instance.
            parkingViewModel = ViewModelProvider(it).get(ParkingViewModel::class.java)
        }
        // Must run after binding is assigned, because setListeners reads it.
        setListeners()

    }

    private fun setListeners() {
        binding.tvCalculator.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                listner?.openCalculator()
            }
        })

        binding.tvConvert.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                listner?.openConvertor()
            }
        })

        binding.btnPercentageCalculator.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                listner?.openPercentageCalculator()
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.listner = context as ActionListner
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.listner = activity as ActionListner
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener keeps the fragment from holding the activity after detachment.
        this.listner = null
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MainFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
