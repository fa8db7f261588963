/*
 * Shows nine products, each as a name label and an image, and sends a tap on either one to that
 * product's store page. onViewCreated attaches the binding, underlines the nine labels and gives
 * all eighteen views the one shared onStoreClicked listener. That listener passes the tapped view
 * to openStore, which maps the view id to a string resource holding the store id and hands the
 * resolved string to the openInPlayStore extension on the context. newInstance stores two strings
 * in the arguments bundle, which onCreate reads back.
 */
package com.cydavo.car.ui.fragments

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentProductBinding
import com.cydavo.car.helper.openInPlayStore

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProductFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var binding: FragmentProductBinding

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
        return inflater.inflate(R.layout.fragment_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assigned first because underLineText and setClickListeners both read the lateinit
        // binding, which throws if it is read before assignment.
        binding = FragmentProductBinding.bind(view)

        underLineText()
        setClickListeners()

    }

    /**
     * One listener serves all eighteen views, and openStore tells them apart by view id. Adding a
     * product therefore needs a new id branch there and a registration in setClickListeners.
     */
    var onStoreClicked: View.OnClickListener = object : View.OnClickListener{
        override fun onClick(p0: View?) {
            openStore(p0!!)
        }
    }

    private fun setClickListeners() {
        // The label and the image of each product share the listener, so tapping either one opens
        // the same product.
        binding.txt1ProductName.setOnClickListener(onStoreClicked)
        binding.txt2ProductName.setOnClickListener(onStoreClicked)
        binding.txt3ProductName.setOnClickListener(onStoreClicked)
        binding.txt4ProductName.setOnClickListener(onStoreClicked)
        binding.txt5ProductName.setOnClickListener(onStoreClicked)
        binding.txt6ProductName.setOnClickListener(onStoreClicked)
        binding.txt7ProductName.setOnClickListener(onStoreClicked)
        binding.txt8ProductName.setOnClickListener(onStoreClicked)
        binding.txt9ProductName.setOnClickListener(onStoreClicked)

        //images clicks

        binding.img1Product.setOnClickListener(onStoreClicked)
        binding.img2Product.setOnClickListener(onStoreClicked)
        binding.img3Product.setOnClickListener(onStoreClicked)
        binding.img4Product.setOnClickListener(onStoreClicked)
        binding.img5Product.setOnClickListener(onStoreClicked)
        binding.img6Product.setOnClickListener(onStoreClicked)
        binding.img7Product.setOnClickListener(onStoreClicked)
        binding.img8Product.setOnClickListener(onStoreClicked)
        binding.img9Product.setOnClickListener(onStoreClicked)
    }

    fun underLineText() {
        // OR-ing the flag keeps any paint flags already set on the label and only adds
        // underlining.
        binding.txt1ProductName.setPaintFlags(binding.txt1ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        binding.txt2ProductName.setPaintFlags(binding.txt2ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        binding.txt3ProductName.setPaintFlags(binding.txt3ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        binding.txt4ProductName.setPaintFlags(binding.txt4ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        binding.txt5ProductName.setPaintFlags(binding.txt5ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        binding.txt6ProductName.setPaintFlags(binding.txt6ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        binding.txt7ProductName.setPaintFlags(binding.txt7ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        binding.txt8ProductName.setPaintFlags(binding.txt8ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        binding.txt9ProductName.setPaintFlags(binding.txt9ProductName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
    }

    fun openStore(view: View) {
        // The image and the label of a product map to the same string resource; for example, a tap
        // on img3Product or txt3ProductName resolves to playstore_3_app_id. Any other view id
        // returns without opening anything.
        val appId:Int =  when(view.id){
            R.id.img1Product,
            R.id.txt1ProductName-> R.string.playstore_1_app_id

            R.id.img2Product,
            R.id.txt2ProductName-> R.string.playstore_2_app_id

            R.id.img3Product,
            R.id.txt3ProductName-> R.string.playstore_3_app_id

            R.id.img4Product,
            R.id.txt4ProductName-> R.string.playstore_4_app_id

            R.id.img5Product,
            R.id.txt5ProductName-> R.string.playstore_5_app_id

            R.id.img6Product,
            R.id.txt6ProductName-> R.string.playstore_6_app_id

            R.id.img7Product,
            R.id.txt7ProductName-> R.string.playstore_7_app_id

            R.id.img8Product,
            R.id.txt8ProductName-> R.string.playstore_8_app_id

            R.id.img9Product,
            R.id.txt9ProductName-> R.string.playstore_9_app_id

            else -> return
        }
        // context is null once the fragment is detached, and in that case the tap is ignored and
        // no store id is resolved.
        context?.let {
            it.openInPlayStore(getString(appId))
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers write ProductFragment.newInstance directly instead of going
         * through Companion.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ProductFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
