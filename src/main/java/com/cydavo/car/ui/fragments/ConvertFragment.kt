/*
 * Converts between a bitcoin amount and a currency amount using a price the user types, with an
 * on-screen keypad as the only input. Each key press goes through onClick, which edits whichever
 * of the three fields holds focus. It then re-reads the price into currentBitCoinPrice and calls
 * convertCurrency to fill the opposite field. Editing the price or the bitcoin amount recomputes
 * the currency, and editing the currency recomputes the bitcoin amount. binder is only assigned in
 * onViewCreated, so the keypad listeners and every method that uses binder depend on that having
 * run.
 */
package com.cydavo.car.ui.fragments

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentConvertBinding
import com.cydavo.car.helper.bigDecimal
import com.cydavo.car.helper.get10_2
import com.cydavo.car.helper.get10_3
import com.cydavo.car.helper.getDecimalSymbol
import com.cydavo.car.helper.removeTrailingZero
import com.cydavo.car.helper.setFormate
import com.cydavo.car.helper.txt
import java.math.BigDecimal
import java.math.RoundingMode

class ConvertFragment : Fragment(), View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var binder: FragmentConvertBinding
    /**
     * Refreshed from etBTCCurrent on every key press just before conversion, so convertCurrency
     * sees the price as it currently stands in the field.
     */
    var currentBitCoinPrice = BigDecimal(0.0)

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ConvertFragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ConvertFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is built without newInstance, and both params then
        // stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_convert, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binder = FragmentConvertBinding.bind(view)
        setRaise()
    }

    private fun setRaise() {
        binder.tenRaise3.text = get10_3()
        binder.tenRaise2.text = get10_2()
        // TYPE_NULL keeps the system keyboard from opening for these fields, so the keypad wired
        // in setUpKeyListeners is the only way to enter text, while tapping a field still picks
        // which one receives it.
        binder.etBTCCurrent.inputType=InputType.TYPE_NULL;
        binder.etBTC.inputType=InputType.TYPE_NULL;
        binder.etCurrency.inputType=InputType.TYPE_NULL;
        // The dot key shows the decimal symbol from getDecimalSymbol, and the duplicate-separator
        // check in onClick compares against that same symbol.
        binder.tvDot.text=getDecimalSymbol().toString()
        setUpKeyListeners()
    }

    private fun setUpKeyListeners() {
        binder.tv0.setOnClickListener(this)
        binder.tvDot.setOnClickListener(this)
        binder.tenRaise2.setOnClickListener(this)
        binder.tv1.setOnClickListener(this)
        binder.tv2.setOnClickListener(this)
        binder.tv3.setOnClickListener(this)
        binder.tenRaise3.setOnClickListener(this)
        binder.tv4.setOnClickListener(this)
        binder.tv5.setOnClickListener(this)
        binder.tv6.setOnClickListener(this)
        binder.tvClear.setOnClickListener(this)
        binder.tv7.setOnClickListener(this)
        binder.tv8.setOnClickListener(this)
        binder.tv9.setOnClickListener(this)
        binder.tvBack.setOnClickListener(this)
    }

    /**
     * Any exception is swallowed by the outer catch, and the conversion step is then skipped for
     * that press. Examples are no focused field, or Back on an empty field where substring(0, -1)
     * throws.
     */
    override fun onClick(v: View?) {
        try {
        val editText = getCurrentFocus()
        val txt = editText.txt()
        when (v?.id) {
            R.id.tv0,
                R.id.tv1,
                R.id.tv2,
                R.id.tv3,
                R.id.tv4,
                R.id.tv5,
                R.id.tv6,
                R.id.tv7,
                R.id.tv8,
                R.id.tv9,
                R.id.tvDot -> {


                        // The key's own label is appended, so digits and the separator need no
                        // per-key mapping.
                        val textViewValue = (v as TextView).text
                        try {
                            // Only one decimal separator is allowed
                            if (txt.contains(textViewValue) && textViewValue == getDecimalSymbol().toString()) {
                                // Returning here also skips the conversion below, so a rejected
                                // second separator leaves every field untouched.
                                return
                            }
                        }catch (e: Exception){
                        }

                        editText.setText((editText.text.toString() + textViewValue))

                }

            R.id.tvBack -> {
                // Drops the last character, so "12.5" becomes "12.".
                editText.setText(txt.substring(0, txt.length - 1))
            }

            R.id.tvClear -> {
                editText.setText("")
            }

            R.id.tenRaise3 -> {
                // Shifts the value three decimal places, so 25 becomes 0.025. Dividing by a power
                // of ten always terminates, so divide without a scale cannot fail here.
                editText.setText( editText.bigDecimal().divide(BigDecimal(1000.0)).toString())
            }

            R.id.tenRaise2 -> {
                editText.setText( editText.bigDecimal().divide(BigDecimal(100.0)).toString())
            }
        }
        // Reading the price after the edit means a keystroke into the price field itself is
        // already included.
        currentBitCoinPrice = binder.etBTCCurrent.bigDecimal()
        // Direction flag: true when the price or bitcoin field was edited, which recomputes the
        // currency. Otherwise the bitcoin amount is recomputed from the currency.
        convertCurrency(editText.id == R.id.etBTC || editText.id == R.id.etBTCCurrent)
        }catch (ex: Exception){

        }
    }

    private fun convertCurrency(canBitCoin: Boolean) {
        try {

            if (canBitCoin) {
                val btcAmount: BigDecimal = binder.etBTC.bigDecimal()
                // A zero amount or a zero price clears the currency field rather than showing 0.
                // For example, a price of 20000 and an amount of 0.5 give 10000.
                if (btcAmount.compareTo(BigDecimal.ZERO) != 0 && currentBitCoinPrice.compareTo(BigDecimal.ZERO) != 0) {
                    val result: BigDecimal = currentBitCoinPrice.multiply(btcAmount)
                    binder.etCurrency.setText(
                        (result.toString()).removeTrailingZero()
                    )
                } else {
                    binder.etCurrency.setText("")
                }
            } else {
                val usdC: BigDecimal =
                    binder.etCurrency.bigDecimal()
                if (usdC.compareTo(BigDecimal.ZERO) == 0) {
                    binder.etBTC.setText("")
                } else {
                    // Uses scale 8 with HALF_UP rounding, so 100 / 30000 gives 0.00333333. A zero
                    // price makes divide throw; the catch logs it and etBTC keeps its old text.
                    val result = usdC.divide(currentBitCoinPrice, 8, RoundingMode.HALF_UP)
                    binder.etBTC.setText(
                        (result.toString()).removeTrailingZero()
                    )
                }
            }

        }catch (ex:Exception){
            Log.e("df",ex.localizedMessage)
        }

        // Sits outside the try, so all three fields are reformatted even when the conversion
        // failed.
        binder.etBTCCurrent.setFormate()
        binder.etBTC.setFormate()
        binder.etCurrency.setFormate()
    }

    /**
     * focusedChild is the root's direct child that contains focus. The btcCurrent container maps
     * to the price field, btc maps to the amount field, and any other child maps to the currency
     * field. With nothing focused, focusedChild is null and reading .id throws, which onClick
     * catches.
     */
    fun getCurrentFocus(): EditText {
        val focusedView = binder.root.focusedChild
        return if (focusedView.id == R.id.btcCurrent) {
            binder.etBTCCurrent
        } else if (focusedView.id == R.id.btc) {
            binder.etBTC
        } else {
            binder.etCurrency
        }
    }
}
