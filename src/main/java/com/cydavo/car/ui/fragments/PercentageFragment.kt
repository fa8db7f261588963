/*
 * Runs a percentage calculator over five number fields (base value, percent, amount, increased
 * value and decreased value) that are edited only through an on-screen keypad. Each key press in
 * onClick first edits the focused field's text. Then handleTickMarks records that field in
 * selected, which keeps the last two distinct fields touched. After that, forceRestrictions
 * mirrors minus signs, processCalculations derives the other fields from the two selected ones,
 * and setLables adjusts captions. Touches on the fields are checked against BillingData, and an
 * unpaid touch release is passed to the host through PaymentListener.
 */
package com.cydavo.car.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cydavo.car.R
import com.cydavo.car.databinding.FragmentPercentageBinding
import com.cydavo.car.helper.BillingData
import com.cydavo.car.helper.RoundUpScale
import com.cydavo.car.helper.bigDecimal
import com.cydavo.car.helper.getDecimalSymbol
import com.cydavo.car.helper.removeTrailingZero
import com.cydavo.car.helper.txt
import java.math.BigDecimal
import java.math.RoundingMode

class PercentageFragment : Fragment(), View.OnClickListener {
    lateinit var binder: FragmentPercentageBinding
    /**
     * Set from the host in onAttach and cleared in onDetach, so the touch listener's safe call
     * does nothing while the fragment is detached.
     */
    var listner: PaymentListener? = null

    interface PaymentListener {
        fun requestPaymment()
    }

    /**
     * One instance is shared by all five input fields in setEditTexts.
     */
    val onTouchListner: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            // An unpaid touch release asks for payment and is consumed. Paid releases and other
            // events return false and reach the field normally.
            if (event.action == MotionEvent.ACTION_UP) {
                if (!BillingData.isPaid()) listner?.requestPaymment()
                return !BillingData.isPaid()
            } else {
                return false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_percentage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding must exist before the two calls below, since both read and write the bound
        // views.
        binder = FragmentPercentageBinding.bind(view)
        clearAllInputFields()
        setEditTexts()
    }

    private fun setEditTexts() {
        // With TYPE_NULL the system keyboard does not edit these fields, so text arrives only
        // through the keypad views wired in setUpKeyListeners.
        binder.etBaseValue.inputType = InputType.TYPE_NULL
        binder.etPercent.inputType = InputType.TYPE_NULL
        binder.etAmount.inputType = InputType.TYPE_NULL
        binder.etValueIncreased.inputType = InputType.TYPE_NULL
        binder.etValueDecrease.inputType = InputType.TYPE_NULL

        binder.etBaseValue.setOnTouchListener(onTouchListner)
        binder.etPercent.setOnTouchListener(onTouchListner)
        binder.etAmount.setOnTouchListener(onTouchListner)
        binder.etValueIncreased.setOnTouchListener(onTouchListner)
        binder.etValueDecrease.setOnTouchListener(onTouchListner)

        // The dot key shows the symbol from getDecimalSymbol, and onClick appends the key's own
        // text. The duplicate-decimal check therefore compares against the same symbol that gets
        // typed.
        binder.tvDot.text = getDecimalSymbol().toString()

        setUpKeyListeners()
    }

    private fun setUpKeyListeners() {
        binder.tv0.setOnClickListener(this)
        binder.tvDot.setOnClickListener(this)
        binder.tvPlusMinus.setOnClickListener(this)

        binder.tv1.setOnClickListener(this)
        binder.tv2.setOnClickListener(this)
        binder.tv3.setOnClickListener(this)
        binder.tvBin.setOnClickListener(this)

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
     * Handles every keypad key. Any exception raised while editing or calculating is logged by the
     * outer catch, and the steps after the failing one are skipped for that press.
     */
    override fun onClick(v: View?) {
        try {
            // Which field is edited depends on which frame holds focus in the layout, not on the
            // key pressed.
            val etFocus = currentFocus
            var oldString = (etFocus.txt())

            when (v?.id) {
                R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tvDot -> {
                    val valueToAppend = (v as TextView).text

                    // A lone "0" is replaced by the first digit: "0" then 5 gives "5", while "0"
                    // then the dot gives "0.". "-0" keeps its sign, so "-0" then 5 gives "-5".
                    if (oldString == "0" && v.id != R.id.tvDot) oldString = ""
                    if (oldString == "-0" && v.id != R.id.tvDot) oldString = "-"

                    try {
                        // A second decimal symbol is ignored, so "1.5" stays "1.5" when the dot is
                        // pressed again.
                        if (oldString.contains(valueToAppend) && valueToAppend == getDecimalSymbol().toString()) return
                    } catch (e: Exception) {
                    }

                    etFocus.setText("$oldString$valueToAppend")
                }
                R.id.tvBack -> {
                    // Drops the last character. On an empty field substring throws, and the outer
                    // catch leaves the text as it was.
                    etFocus.setText(oldString.substring(0, oldString.length - 1))
                }
                R.id.tvClear -> {
                    etFocus.setText("0")
                }
                R.id.tvPlusMinus -> {
                    // "0" becomes "" so that toggling gives "-" rather than "-0".
                    if (oldString == "0") oldString = ""
                    // Only amount and percent take a sign. Pressing the key on any other field
                    // changes nothing, though the calculation steps below still run.
                    if (etFocus.id.isNegativeAllowed()) {
                        etFocus.setText(if (oldString.contains("-")) oldString.replace("-", "") else "-$oldString")
                        // After toggling, the sign of the paired field is set to match. For
                        // example, percent "15" with amount "30" becomes "-15" and "-30", and
                        // toggling again removes both signs.
                        if (etFocus.id == binder.etPercent.id) {
                            val percentValue = etFocus.txt()
                            val amountValue = binder.etAmount.txt()
                            if (percentValue.contains("-") && !amountValue.contains("-")) {
                                binder.etAmount.setText("-$amountValue")
                            } else {
                                binder.etAmount.setText(amountValue.replace("-", ""))
                            }
                        } else if (etFocus.id == binder.etAmount.id) {
                            val amountValue = etFocus.txt()
                            val percentValue = binder.etPercent.txt()
                            if (amountValue.contains("-") && !percentValue.contains("-")) {
                                binder.etPercent.setText("-$percentValue")
                            } else {
                                binder.etPercent.setText(percentValue.replace("-", ""))
                            }
                        }
                    }
                }
                // Resets every field and the selection. handleTickMarks below then adds the
                // focused field back as the only selected one.
                R.id.tvBin -> {
                    clearAllInputFields()
                    selected.clear()
                }
            }

            // Order matters here. The selection must be updated before signs are mirrored and
            // values derived, because both of those steps read selected.
            handleTickMarks()
            forceRestrictions()
            processCalculations()
            setLables()
        } catch (e: Exception) {
            Log.e("TAG", e.message)
        }
    }

    private fun setLables() {
        // A percent of zero or more restores all five default captions. A negative percent changes
        // only the decreased-value caption and leaves the other four as they are.
        if (binder.etPercent.bigDecimal() >= BigDecimal.ZERO) {
            binder.tvBaseValueLabel.setText(R.string.label_base_value)
            binder.tvPercentageLabel.setText(R.string.label_percentage)
            binder.tvAmountLabel.setText(R.string.label_amount)
            binder.tvPositiveLabel.setText(R.string.label_value_increased)
            binder.tvNegativeLabel.setText(R.string.label_value_decreased)
        } else {
            binder.tvNegativeLabel.setText(R.string.label_value_decreased_negative)
        }
    }

    /**
     * When percentage and amount are the two selected fields, a minus sign on one is mirrored on the other.
     */
    private fun forceRestrictions() {
        if (selected.size < 2) return
        val first = selected[0]
        val second = selected[1]

        // Runs before processCalculations, so case 3 there always sees percent and amount with the
        // same sign.
        if ((first == R.id.etPercent && second == R.id.etAmount) || (first == R.id.etAmount && second == R.id.etPercent)) {
            if (binder.etPercent.txt().contains("-")) {
                if (!binder.etAmount.txt().contains("-")) binder.etAmount.setText("-${binder.etAmount.txt()}")
            }
            if (binder.etAmount.txt().contains("-")) {
                if (!binder.etPercent.txt().contains("-")) binder.etPercent.setText("-${binder.etPercent.txt()}")
            }
        }
    }

    /**
     * Derives the three unselected fields from the two in selected. The order of the pair does not
     * matter. A pair that includes the decreased-value field matches no case, so nothing is
     * recalculated. Divisions use RoundUpScale.PERCENTAGE_SCALE with HALF_DOWN, and every result
     * goes through removeTrailingZero before it is shown.
     */
    private fun processCalculations() {
        if (selected.size < 2) return
        val first = selected[0]
        val second = selected[1]
        if ((first == R.id.etBaseValue && second == R.id.etPercent) || (first == R.id.etPercent && second == R.id.etBaseValue)) {
            //Case 1
            val baseValue = binder.etBaseValue.bigDecimal()
            val percentage = binder.etPercent.bigDecimal()

            // Example: base 200 and percent 15 give amount 200 * 15 / 100 = 30, increased 230 and
            // decreased 170.
            val amount = baseValue.times(percentage).divide(BigDecimal(100), RoundUpScale.PERCENTAGE_SCALE, RoundingMode.HALF_DOWN)
            val valueIncreased = baseValue.plus(amount)
            val valueDecrease = baseValue.minus(amount)

            //set values
            binder.etAmount.setText(amount.toString().removeTrailingZero())
            binder.etValueIncreased.setText(valueIncreased.toString().removeTrailingZero())
            binder.etValueDecrease.setText(valueDecrease.toString().removeTrailingZero())
        } else if ((first == R.id.etBaseValue && second == R.id.etAmount) || (first == R.id.etAmount && second == R.id.etBaseValue)) {
            //Case 2
            var step1: BigDecimal
            var step2: BigDecimal
            var step3: BigDecimal
            val baseValue = binder.etBaseValue.bigDecimal()
            val amount = binder.etAmount.bigDecimal()

            step1 = baseValue.plus(amount)
            // Example: base 200 and amount 30 give 230 / 200 = 1.15, then 1.15 * 100 - 100 = 15. A
            // zero base makes this divide throw.
            step2 = step1.divide(baseValue, RoundUpScale.PERCENTAGE_SCALE, RoundingMode.HALF_DOWN)
            step3 = step2.times(BigDecimal(100))
            val percentage = step3.minus(BigDecimal(100))

            val valueIncreased = baseValue.plus(amount)
            val valueDecrease = baseValue.minus(amount)

            //set values
            binder.etPercent.setText(percentage.toString().removeTrailingZero())
            binder.etValueIncreased.setText(valueIncreased.toString().removeTrailingZero())
            binder.etValueDecrease.setText(valueDecrease.toString().removeTrailingZero())
        } else if ((first == R.id.etPercent && second == R.id.etAmount) || (first == R.id.etAmount && second == R.id.etPercent)) {
            //Case 3
            var step1: BigDecimal
            var step2: BigDecimal
            val percentage = binder.etPercent.bigDecimal()
            val amount = binder.etAmount.bigDecimal()

            // A zero percentage makes this divide throw. Otherwise base = amount * 100 /
            // percentage: percentage 20 and amount 30 give 3000 / 20 = 150.
            step1 = BigDecimal(100).times(amount)
            step2 = step1.divide(percentage, RoundUpScale.PERCENTAGE_SCALE, RoundingMode.HALF_DOWN)

            val baseValue = step2
            val valueIncreased = baseValue.plus(amount)
            val valueDecrease = baseValue.minus(amount)

            //set values
            binder.etBaseValue.setText(baseValue.toString().removeTrailingZero())
            binder.etValueIncreased.setText(valueIncreased.toString().removeTrailingZero())
            binder.etValueDecrease.setText(valueDecrease.toString().removeTrailingZero())
        } else if ((first == R.id.etBaseValue && second == R.id.etValueIncreased) || (first == R.id.etValueIncreased && second == R.id.etBaseValue)) {
            //Case 4
            val baseValue = binder.etBaseValue.bigDecimal()
            val valueIncreased = binder.etValueIncreased.bigDecimal()

            var step1: BigDecimal

            // A zero base throws here. Example: base 200, increased 230 gives 23000 / 200 - 100 =
            // 15.
            step1 = valueIncreased.times(BigDecimal(100))
            step1 = step1.divide(baseValue, RoundUpScale.PERCENTAGE_SCALE, RoundingMode.HALF_DOWN)
            step1 = step1.minus(BigDecimal(100))

            val percentage = step1
            val amount = valueIncreased.minus(baseValue)
            // Mirrors the increase below the base: base 200 and increased 230 give 200 - 30 = 170.
            val valueDecrease = baseValue.minus(valueIncreased.minus(baseValue))

            //set values
            binder.etPercent.setText(percentage.toString().removeTrailingZero())
            binder.etAmount.setText(amount.toString().removeTrailingZero())
            binder.etValueDecrease.setText(valueDecrease.toString().removeTrailingZero())
        } else if ((first == R.id.etPercent && second == R.id.etValueIncreased) || (first == R.id.etValueIncreased && second == R.id.etPercent)) {
            //Case 5
            val percentage = binder.etPercent.bigDecimal()
            val valueIncreased = binder.etValueIncreased.bigDecimal()
            var step1: BigDecimal
            var step2: BigDecimal
            var step3: BigDecimal

            step1 = valueIncreased.times(BigDecimal(100))
            // Example: percent 15 and increased 230 give 23000 / 115 = 200. A percent of -100
            // makes the divisor zero, and the divide throws.
            step2 = (step1.divide(BigDecimal(100).plus(percentage), RoundUpScale.PERCENTAGE_SCALE, RoundingMode.HALF_DOWN))
            // Exact division without a scale. Dividing a decimal by 100 always ends, so 15 gives
            // 0.15 without needing a rounding mode.
            step3 = percentage.divide(BigDecimal(100))

            //set values
            val baseValue = step2
            val amount = step2.times(step3)
            val step5 = BigDecimal(100).minus(percentage)
            // Continuing the example: (100 - 15) / 100 = 0.85, and 200 * 0.85 = 170. The amount is
            // 200 * 0.15 = 30.
            val step6 = step5.divide(BigDecimal(100), RoundUpScale.PERCENTAGE_SCALE, RoundingMode.HALF_DOWN)
            val valueDecrease = step2.times(step6)

            binder.etBaseValue.setText(baseValue.toString().removeTrailingZero())
            binder.etAmount.setText(amount.toString().removeTrailingZero())
            binder.etValueDecrease.setText(valueDecrease.toString().removeTrailingZero())
        } else if ((first == R.id.etAmount && second == R.id.etValueIncreased) || (first == R.id.etValueIncreased && second == R.id.etAmount)) {
            //Case 6
            var step1: BigDecimal
            var step2: BigDecimal

            val amount = binder.etAmount.bigDecimal()
            val valueIncreased = binder.etValueIncreased.bigDecimal()

            // Example: amount 30 and increased 230 give base 200. The percentage is then 23000 /
            // 200 - 100 = 15, and the decrease is 200 - 200 * 0.15 = 170. Equal amount and
            // increased values make the divisor zero, and the divide throws.
            step1 = valueIncreased.minus(amount)
            step2 = BigDecimal(100).times(valueIncreased)
                .divide(valueIncreased.minus(amount), RoundUpScale.PERCENTAGE_SCALE, RoundingMode.HALF_DOWN)
                .minus(BigDecimal(100))
            val baseValue = step1
            val percentage = step2
            val valueDecrease = step1.minus((step1.times(percentage.divide(BigDecimal(100), RoundUpScale.PERCENTAGE_SCALE, RoundingMode.HALF_DOWN))))

            binder.etBaseValue.setText(baseValue.toString().removeTrailingZero())
            binder.etPercent.setText(percentage.toString().removeTrailingZero())
            binder.etValueDecrease.setText(valueDecrease.toString().removeTrailingZero())

        }
    }

    /**
     * Holds at most two distinct EditText ids, oldest first. processCalculations and
     * forceRestrictions match these ids against their cases.
     */
    val selected = ArrayList<Int>()
    val currentFocus: EditText
        get() {
            // Maps the focused frame to its EditText. Any frame other than the first four,
            // including the decreased-value frame, yields etValueDecrease.
            if (binder.root.focusedChild.id == R.id.frameBaseValue) return binder.etBaseValue
            else if (binder.root.focusedChild.id == R.id.framePercentage) return binder.etPercent
            else if (binder.root.focusedChild.id == R.id.frameAmount) return binder.etAmount
            else if (binder.root.focusedChild.id == R.id.frameValueIncreased) return binder.etValueIncreased
            else return binder.etValueDecrease
        }

    private fun handleTickMarks() {
        val focus = currentFocus
        // Refocusing a field that is already selected keeps its place. A new field is appended,
        // and the oldest entry is dropped when the list would exceed two. For example, [base,
        // percent] followed by amount gives [percent, amount].
        if (!selected.contains(focus.id)) selected.add(focus.id)
        if (selected.size > 2) selected.removeAt(0)
        markFields()
    }

    private fun markFields() {
        // All five markers are hidden first, so only the fields now in selected are shown as
        // marked.
        binder.imgShare.setVisibility(View.INVISIBLE)
        binder.imgPercentChange.setVisibility(View.INVISIBLE)
        binder.imgChange.setVisibility(View.INVISIBLE)
        binder.imgNewSharePrice.setVisibility(View.INVISIBLE)
        binder.imgValueDecrease.setVisibility(View.INVISIBLE)
        for (selected in selected) {
            selectImages(selected)
        }
    }

    private fun selectImages(selected: Int) {
        when (selected) {
            R.id.etAmount -> {
                binder.imgChange.setVisibility(View.VISIBLE)
            }
            R.id.etBaseValue -> {
                binder.imgShare.setVisibility(View.VISIBLE)
            }
            R.id.etValueDecrease -> {
                binder.imgValueDecrease.setVisibility(View.VISIBLE)
            }
            R.id.etValueIncreased -> {
                binder.imgNewSharePrice.setVisibility(View.VISIBLE)
            }
            R.id.etPercent -> {
                binder.imgPercentChange.setVisibility(View.VISIBLE)
            }
        }
    }

    private fun clearAllInputFields() {
        binder.etBaseValue.setText("0")
        binder.etPercent.setText("0")
        binder.etAmount.setText("0")
        binder.etValueIncreased.setText("0")
        binder.etValueDecrease.setText("0")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement PaymentListener; any other host makes this cast throw
        // ClassCastException.
        listner = context as PaymentListener?
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Same assignment as the Context overload, for hosts that call the Activity variant.
        listner = activity as PaymentListener?
    }

    override fun onDetach() {
        super.onDetach()
        listner = null
    }

    /**
     * return whether the field with this id may hold a negative value.
     */
    private fun Int.isNegativeAllowed(): Boolean {
        // Only amount and percent may be negative, and the sign key checks this before toggling.
        return this == R.id.etAmount || this == R.id.etPercent
    }
}
