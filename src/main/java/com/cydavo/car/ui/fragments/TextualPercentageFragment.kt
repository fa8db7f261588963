/*
 * Six percentage calculators share one screen, each made of two input fields and one answer text
 * view. The fragment registers itself as the TextWatcher on all twelve inputs, so every text
 * change calls processCalculations. That method picks the calculator whose input holds focus,
 * reads both of its fields as BigDecimal, does the arithmetic, then fills and shows that
 * calculator's answer from a format string resource. The binding is created in onViewCreated, and
 * inputs are cleared and answers hidden before the listeners are attached.
 */
package com.cydavo.car.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentTextualPercentageBinding
import com.cydavo.car.helper.RoundUpScale
import com.cydavo.car.helper.bigDecimal
import com.cydavo.car.helper.removeTrailingZero
import com.cydavo.car.helper.txt
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Of the three TextWatcher callbacks, only onTextChanged does any work.
 */
class TextualPercentageFragment : Fragment(), TextWatcher {

    /**
     * Set in onViewCreated; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var binder: FragmentTextualPercentageBinding
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle, both params stay null.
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
        return inflater.inflate(R.layout.fragment_textual_percentage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds to the view already inflated by onCreateView, so the layout inflated there must be
        // the one this binding class was generated from.
        binder = FragmentTextualPercentageBinding.bind(view)
        // Clearing runs before setListeners. If the watchers were attached first, these setText
        // calls would run processCalculations, which needs a focused input field.
        clearAllInputFields()
        setListeners()
    }

    /**
     * One watcher instance serves every field, so which calculator runs is chosen by focus, not by
     * the field that changed.
     */
    private fun setListeners() {
        binder.cal1Percent.addTextChangedListener(this)
        binder.cal1BaseValue.addTextChangedListener(this)
        binder.cal2BaseValue.addTextChangedListener(this)
        binder.cal2Percent.addTextChangedListener(this)
        binder.cal3BaseValue.addTextChangedListener(this)
        binder.cal3Percent.addTextChangedListener(this)
        binder.cal4BaseValue.addTextChangedListener(this)
        binder.cal4ValueIncrease.addTextChangedListener(this)
        binder.cal5Amount.addTextChangedListener(this)
        binder.cal5BaseValue.addTextChangedListener(this)
        binder.cal6Amount.addTextChangedListener(this)
        binder.cal6Percent.addTextChangedListener(this)
    }

    private fun clearAllInputFields() {
        binder.cal1Percent.setText("")
        binder.cal1BaseValue.setText("")
        binder.cal2BaseValue.setText("")
        binder.cal2Percent.setText("")
        binder.cal3BaseValue.setText("")
        binder.cal3Percent.setText("")
        binder.cal4BaseValue.setText("")
        binder.cal4ValueIncrease.setText("")
        binder.cal5Amount.setText("")
        binder.cal5BaseValue.setText("")
        binder.cal6Amount.setText("")
        binder.cal6Percent.setText("")

        // Answer views are reset too, so no stale result from an earlier view survives.
        binder.cal1Amount.setText("")
        binder.cal2ValueIncrease.setText("")
        binder.cal3ValueDecrease.setText("")
        binder.cal4Percent.setText("")
        binder.cal5Percent.setText("")
        binder.cal6BaseValue.setText("")
        hideAllAnswers()
    }

    /**
     * Answer views stay GONE until both inputs of their calculator are non-empty and no divisor is zero.
     */
    fun hideAllAnswers() {
        binder.cal1Amount.visibility = View.GONE
        binder.cal2ValueIncrease.visibility = View.GONE
        binder.cal3ValueDecrease.visibility = View.GONE
        binder.cal4Percent.visibility = View.GONE
        binder.cal5Percent.visibility = View.GONE
        binder.cal6BaseValue.visibility = View.GONE
    }

    /**
     * Only the calculator owning the focused field is recomputed. A change to a field that does
     * not hold focus recomputes whichever calculator is focused instead.
     */
    private fun processCalculations() {
        var focusedTextBox = getCurrentFocus()
        if (focusedTextBox.id == R.id.cal1Percent || focusedTextBox.id == R.id.cal1BaseValue) {
            var v1 = binder.cal1Percent.txt()
            var v2 = binder.cal1BaseValue.txt()
            // Either field null or empty hides the answer; only when both have text are they
            // parsed with bigDecimal.
            if (v1.isNullOrEmpty() || v2.isNullOrEmpty()) {
                binder.cal1Amount.visibility = View.GONE
            } else {
                var p = binder.cal1Percent.bigDecimal()
                var amount = binder.cal1BaseValue.bigDecimal()
                // For example, 15 percent of 80 is 80 × 15 = 1200, then 1200 / 100 = 12. The
                // result is set to PERCENTAGE_SCALE decimal places, and HALF_DOWN rounds exact
                // ties toward zero.
                var ans = amount.multiply(p).divide(
                    BigDecimal(100),
                    RoundUpScale.PERCENTAGE_SCALE,
                    RoundingMode.HALF_DOWN
                )
                // The argument order (percent, base, answer) must match the placeholders in
                // cal1Answer. Other calculators pass base before percent.
                var str = String.format(
                    getString(R.string.cal1Answer),
                    p.toString(),
                    amount.toString(),
                    ans.toString().removeTrailingZero()
                )
                binder.cal1Amount.text = str
                binder.cal1Amount.visibility = View.VISIBLE
            }
        } else if (focusedTextBox.id == R.id.cal2BaseValue || focusedTextBox.id == R.id.cal2Percent) {
            var v1 = binder.cal2BaseValue.txt()
            var v2 = binder.cal2Percent.txt()
            if (v1.isNullOrEmpty() || v2.isNullOrEmpty()) {
                binder.cal2ValueIncrease.visibility = View.GONE
            } else {
                var percentValue = binder.cal2Percent.bigDecimal()
                var amount = binder.cal2BaseValue.bigDecimal()
                var ans = amount.multiply(percentValue).divide(
                    BigDecimal(100),
                    RoundUpScale.PERCENTAGE_SCALE,
                    RoundingMode.HALF_DOWN
                )
                // Adds the share back onto the base: 80 at 25 percent gives 80 × 25 / 100 = 20,
                // then 80 + 20 = 100.
                ans = amount.add(ans)
                var str = String.format(
                    getString(R.string.cal2Answer),
                    amount.toString(),
                    percentValue.toString(),
                    ans.toString().removeTrailingZero()
                )
                binder.cal2ValueIncrease.text = str
                binder.cal2ValueIncrease.visibility = View.VISIBLE
            }
        } else if (focusedTextBox.id == R.id.cal3BaseValue || focusedTextBox.id == R.id.cal3Percent) {
            var v1 = binder.cal3BaseValue.txt()
            var v2 = binder.cal3Percent.txt()
            if (v1.isNullOrEmpty() || v2.isNullOrEmpty()) {
                binder.cal3ValueDecrease.visibility = View.GONE
            } else {
                var percentValue = binder.cal3Percent.bigDecimal()
                var amount = binder.cal3BaseValue.bigDecimal()
                var ans = amount.multiply(percentValue).divide(
                    BigDecimal(100),
                    RoundUpScale.PERCENTAGE_SCALE,
                    RoundingMode.HALF_DOWN
                )
                // Subtracts the share from the base: 80 at 25 percent gives 80 − 20 = 60. A
                // percent above 100 yields a negative value, such as 80 at 150 percent giving 80 −
                // 120 = −40.
                ans = amount.subtract(ans)
                var str = String.format(
                    getString(R.string.cal3Answer),
                    amount.toString(),
                    percentValue.toString(),
                    ans.toString().removeTrailingZero()
                )
                binder.cal3ValueDecrease.text = str
                binder.cal3ValueDecrease.visibility = View.VISIBLE
            }
        } else if (focusedTextBox.id == R.id.cal4BaseValue || focusedTextBox.id == R.id.cal4ValueIncrease) {
            var v1 = binder.cal4BaseValue.txt()
            var v2 = binder.cal4ValueIncrease.txt()
            // signum catches zero at any scale, such as "0.00", which BigDecimal equals would not
            // match against BigDecimal(0). Dividing by a zero base would throw
            // ArithmeticException.
            if (v1.isNullOrEmpty() || v2.isNullOrEmpty() || binder.cal4BaseValue.bigDecimal().signum() == 0) {
                binder.cal4Percent.visibility = View.GONE
            } else {
                var base = binder.cal4BaseValue.bigDecimal()
                var valueIncreased = binder.cal4ValueIncrease.bigDecimal()
                // Only the quotient is rounded to PERCENTAGE_SCALE. With base 200 and new value 250:
                // 250 × 100 = 25000, 25000 / 200 = 125, 125 − 100 = 25. A zero base hides the answer.
                var percentValue = valueIncreased.multiply(BigDecimal(100)).divide(base,RoundUpScale.PERCENTAGE_SCALE
                    ,RoundingMode.HALF_DOWN)
                var increasePercent = percentValue.subtract(BigDecimal(100))
                // An unchanged value, such as 200 to 200, gives 0 and falls to the negative
                // branch, where abs shows 0.
                if (increasePercent>BigDecimal(0)) {
                    binder.cal4Percent.text = String.format(
                        getString(R.string.cal4AnswerPositive),
                        base.toString(),
                        valueIncreased.toString(),
                        increasePercent.toString().removeTrailingZero()
                    )
                } else {
                    // A drop, for example base 200 and new value 150, gives 15000 / 200 = 75 and
                    // 75 − 100 = −25. The value is shown as 25 through abs in the
                    // cal4AnswerNegative wording.
                    binder.cal4Percent.text = String.format(
                        getString(R.string.cal4AnswerNegative),
                        base.toString(),
                        valueIncreased.toString(),
                        increasePercent.abs().toString().removeTrailingZero()
                    )
                }
                binder.cal4Percent.visibility = View.VISIBLE

            }
        } else if (focusedTextBox.id == R.id.cal5Amount || focusedTextBox.id == R.id.cal5BaseValue) {
            var v1 = binder.cal5Amount.txt()
            var v2 = binder.cal5BaseValue.txt()
            if (v1.isNullOrEmpty() || v2.isNullOrEmpty() || binder.cal5BaseValue.bigDecimal().signum() == 0) {
                binder.cal5Percent.visibility = View.GONE
            } else {
                var base = binder.cal5BaseValue.bigDecimal()
                var incAmount = binder.cal5Amount.bigDecimal()
                // The increase as a percent of the base, e.g. base 200 and amount 50: 250 / 200 =
                // 1.25, × 100 = 125, − 100 = 25. A zero base hides the answer.
                var ans = BigDecimal(100).multiply((base.add(incAmount)).divide(
                    base, RoundUpScale.PERCENTAGE_SCALE,RoundingMode.HALF_DOWN))
                // Unlike cal4, the ratio is rounded before the × 100. The percent therefore
                // carries the same scale but is exact only to two fewer decimal places.
                ans = ans.subtract(BigDecimal(100))
                // The argument order is increase amount, then base, then percent, matching the
                // cal5Answer placeholders.
                binder.cal5Percent.text = String.format(
                    getString(R.string.cal5Answer),
                    incAmount.toString(),
                    base.toString(),
                    ans.toString().removeTrailingZero()
                )
                binder.cal5Percent.visibility = View.VISIBLE
            }
        } else if (focusedTextBox.id == R.id.cal6Amount || focusedTextBox.id == R.id.cal6Percent) {
            var v1 = binder.cal6Amount.txt()
            var v2 = binder.cal6Percent.txt()
            if (v1.isNullOrEmpty() || v2.isNullOrEmpty() || binder.cal6Percent.bigDecimal().signum() == 0) {
                binder.cal6BaseValue.visibility = View.GONE
            } else {
                var percentValue = binder.cal6Percent.bigDecimal()
                var amount = binder.cal6Amount.bigDecimal()
                // Recovers the whole from a part and its percent, e.g. amount 30 at 20%: 100 × 30
                // = 3000, 3000 / 20 = 150. Only the quotient is rounded. A zero percent hides the
                // answer.
                var baseValue = BigDecimal(100).multiply(amount).divide(
                    percentValue,
                    RoundUpScale.PERCENTAGE_SCALE,RoundingMode.HALF_DOWN
                )
                // The argument order is part amount, then percent, then recovered base, matching
                // the cal6Answer placeholders.
                var str = String.format(
                    getString(R.string.cal6Answer),
                    amount.toString(),
                    percentValue.toString(),
                    baseValue.toString().removeTrailingZero()
                )
                binder.cal6BaseValue.text = str
                binder.cal6BaseValue.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Finds the focused leaf view by descending from the root's focused child with findFocus. An
     * EditText must hold focus inside the root: a null focusedChild throws NullPointerException,
     * and a focused non-EditText throws ClassCastException.
     */
    fun getCurrentFocus() : EditText {
        return binder.root.focusedChild.findFocus() as EditText
    }
    /**
     * Left empty because the TextWatcher interface requires it; all work happens in onTextChanged.
     */
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Fires on every edit, including each keystroke and programmatic setText, so the focused
     * calculator's answer updates live while typing.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        processCalculations()
    }

}
