/*
 * Runs a button-driven calculator whose expression lives as text in the etCurrency field. Key
 * presses arrive in onClick, which appends the key's label, deletes the last character, clears the
 * field, or on equals passes the text to calculateExpression. That method normalizes the text,
 * drops a trailing operator and evaluates it with exp4j, returning the number as a string, or an
 * empty string on failure. onViewCreated must bind the view before any click, because every
 * handler reads the binder field.
 */
package com.cydavo.car.ui.fragments

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentCalculatorBinding
import com.cydavo.car.helper.getDecimalSymbol
import com.cydavo.car.helper.invalidInput
import com.cydavo.car.helper.removeTrailingZero
import com.cydavo.car.helper.setFormate
import com.cydavo.car.helper.showMessege
import com.cydavo.car.helper.txt
import net.objecthunter.exp4j.Expression
import net.objecthunter.exp4j.ExpressionBuilder

class CalculatorFragment : Fragment(), View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null
   lateinit var binder:FragmentCalculatorBinding

    /**
     * Checked against the expression after "x" has been replaced by "*", so it holds "*" rather
     * than "x".
     */
    var arthimaticOperators = "*/+-%"
    /**
     * Checked against the raw display text, where multiplication may still appear as "x".
     */
    var preventDouble = "x/+-%"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_calculator, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binder = FragmentCalculatorBinding.bind(view)

        // TYPE_NULL keeps the soft keyboard from opening, so text enters only through the
        // calculator keys.
        binder.etCurrency.inputType = InputType.TYPE_NULL
        binder.etCurrency.minLines = 3
        binder.etCurrency.maxLines = 3
        // Takes the dot key's label from getDecimalSymbol(); calculateExpression turns any comma
        // into a dot before evaluation.
        binder.tvDot.text = getDecimalSymbol().toString()
        setUpKeyListeners()
    }

    override fun onClick(view: View?) {
        try {
            val etcurrency = binder.etCurrency
            val strInput: String = etcurrency.txt()
            when (view?.id) {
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
                R.id.tvDot,
                R.id.tvPercentage,
                R.id.tvDevide,
                R.id.tvMultiply,
                R.id.tvMinus,
                R.id.tvPlus -> {
                    val txtContent: CharSequence = (view as TextView).text
                    try {
                        // On an empty field this throws, the catch below logs it, and the key's
                        // text is still appended; so the first key is never checked.
                        val lastChar = strInput.last()
                        // two operators may not follow each other
                        if (preventDouble.contains(lastChar.toString())) {
                            if (preventDouble.contains(txtContent)) {
                                return
                            }
                        }

                        // The key is dropped when invalidInput rejects it for the current text.
                        if (strInput.invalidInput(txtContent)) {
                            return
                        }
                    } catch (e: Exception) {
                        Log.e("dd", e.localizedMessage)

                    }

                    // Reached after both checks pass or after a caught exception.
                    etcurrency.setText("$strInput$txtContent")


                }
                R.id.tvBack -> {
                    // On an empty field substring(0, -1) throws; the outer catch logs it and the
                    // field stays empty.
                    val afterRemovingTxt = strInput.substring(0, strInput.length - 1)
                    etcurrency.setText(afterRemovingTxt)
                }
                R.id.tvClear -> etcurrency.setText("")
                R.id.tvEqual -> {
                    val resultExpression = calculateExpression(strInput)
                    // An empty result means the input was empty or could not be evaluated, so the
                    // field is left unchanged.
                    if (resultExpression != "") {
                        binder.etCurrency.setText(resultExpression.removeTrailingZero() )
                        binder.etCurrency.setFormate()

                    }
                }
            }
        } catch (e: Exception) {
            Log.e("exception",e.localizedMessage)
        }

    }

    /**
     * Returns exp4j's Double as text, such as "15.0", or an empty string when the input is empty
     * or evaluation fails.
     */
    private fun calculateExpression(strInputx: String): String {

        var result = ""
        // Commas become dots and apostrophes are removed, so the string reaches exp4j as a plain
        // expression.
        var strInput: String = strInputx.replace("x", "*").replace(",", ".").replace("'","")
        try {
            if (strInput != "") {
                val lastLetter = strInput.last()
                // this is to check if last letter is arithmatic symbol then remove it
                // beause it will cause exception, expression can't end with +,-,/,*
                if (arthimaticOperators.indexOf(lastLetter) >= 0) {
                    // Only one trailing operator is removed. For example, "12+3x" becomes "12+3*",
                    // then "12+3", which evaluates to 15.0.
                    strInput = strInput.substring(0, strInput.length - 1)
                }

                val expression: Expression = ExpressionBuilder(strInput).build()
                val value: Double = expression.evaluate()
                result += value.toString()

            }
        } catch (e: Exception) {
            // Any parse or evaluation error shows this message, and the empty result is returned.
            context?.showMessege("Invalid Expression")
        }
        return result
    }

    /**
     * Every key shares this fragment as its listener, and onClick tells the keys apart by view id.
     */
    private fun setUpKeyListeners() {
        binder.tv0.setOnClickListener(this)
        binder.tvDot.setOnClickListener(this)
        binder.tvEqual.setOnClickListener(this)
        binder.tv1.setOnClickListener(this)
        binder.tv2.setOnClickListener(this)
        binder.tv3.setOnClickListener(this)
        binder.tvPlus.setOnClickListener(this)
        binder.tv4.setOnClickListener(this)
        binder.tv5.setOnClickListener(this)
        binder.tv6.setOnClickListener(this)
        binder.tvMinus.setOnClickListener(this)
        binder.tv7.setOnClickListener(this)
        binder.tv8.setOnClickListener(this)
        binder.tv9.setOnClickListener(this)
        binder.tvMultiply.setOnClickListener(this)
        binder.tvClear.setOnClickListener(this)
        binder.tvBack.setOnClickListener(this)
        binder.tvPercentage.setOnClickListener(this)
        binder.tvDevide.setOnClickListener(this)

    }


    companion object {
        /**
         * Stores both strings under "param1" and "param2", which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CalculatorFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
