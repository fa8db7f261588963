/*
 * Drives the calculator screens of MainMenu through their on-screen keys and checks what the
 * fields show. The screens covered are the expression calculator, the bitcoin convertor, the
 * percentage calculator behind its payment check, and the sentence calculators under the share
 * drawer item. enter focuses a field before tapping keys, so the keypad writes into that field.
 * Tests that need the paid percentage calculator set BillingData.paid after launch, because launch
 * resets it to false.
 */
package com.cydavo.car

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.cydavo.car.helper.BillingData
import com.cydavo.car.ui.MainMenu
import com.cydavo.car.ui.fragments.CalculatorFragment
import com.cydavo.car.ui.fragments.ConvertFragment
import com.cydavo.car.ui.fragments.PercentageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    private fun MainMenu.enter(field: Int, vararg keys: Int) {
        findViewById<View>(field).requestFocus()
        tap(*keys)
    }

    /**
     * Unlike enter, this sets the text directly instead of going through the keypad; the sentence
     * calculators' fields are filled this way.
     */
    private fun MainMenu.type(id: Int, value: String) = findViewById<EditText>(id).run { requestFocus(); setText(value) }

    private fun MainMenu.texts(vararg ids: Int) = ids.map { text(it) }

    private fun MainMenu.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun homeButtonsOpenTheThreeCalculators() {
        val activity = launch()
        activity.tap(R.id.tvCalculator)
        assertEquals("Calculator", activity.title())
        assertTrue(activity.screen() is CalculatorFragment)
        activity.drawer(R.id.nav_home)
        activity.tap(R.id.tvConvert)
        assertEquals("Bitcoin Convertor", activity.title())
        assertTrue(activity.screen() is ConvertFragment)
        activity.drawer(R.id.nav_home)
        activity.tap(R.id.btnPercentageCalculator)
        assertTrue(activity.screen() is PercentageFragment)
    }

    @Test
    fun calculatorEvaluatesTheTypedExpressionRefusingDoubledOperators() {
        val activity = launch().apply { tap(R.id.tvCalculator) }
        // An operator tapped right after another is refused, so the minus after plus and the
        // divide after multiply are dropped.
        activity.tap(R.id.tv1, R.id.tv2, R.id.tvPlus, R.id.tvMinus, R.id.tv3, R.id.tvMultiply, R.id.tvDevide, R.id.tv2)
        assertEquals("12+3x2", activity.text(R.id.etCurrency))
        activity.tap(R.id.tvEqual)
        // 18 is 12 + (3 x 2), so multiplication is applied before addition.
        assertEquals("18", activity.text(R.id.etCurrency))
    }

    @Test
    fun calculatorAllowsOneDecimalSymbolPerOperandAndEdits() {
        val activity = launch().apply { tap(R.id.tvCalculator) }
        // A second dot in the same operand is ignored, for both 1.5 and 2.
        activity.tap(R.id.tv1, R.id.tvDot, R.id.tv5, R.id.tvDot, R.id.tvPlus, R.id.tv2, R.id.tvDot, R.id.tvDot)
        assertEquals("1.5+2.", activity.text(R.id.etCurrency))
        // Back removes the trailing dot, so 1.5+2 evaluates to 3.5.
        activity.tap(R.id.tvBack, R.id.tvEqual)
        assertEquals("3.5", activity.text(R.id.etCurrency))
        activity.tap(R.id.tvClear)
        assertEquals("", activity.text(R.id.etCurrency))
    }

    @Test
    fun calculatorSaysSoForAnInvalidExpression() {
        val activity = launch().apply { tap(R.id.tvCalculator) }
        activity.tap(R.id.tv5, R.id.tvDevide, R.id.tv0, R.id.tvEqual)
        assertEquals("Invalid Expression", toast())
        // After the error toast, the expression stays exactly as typed.
        assertEquals("5/0", activity.text(R.id.etCurrency))
    }

    @Test
    fun convertorConvertsBothWaysAtTheRate() {
        val activity = launch().apply { tap(R.id.tvConvert) }
        activity.enter(R.id.etBTCCurrent, R.id.tv2, R.id.tv0, R.id.tv0, R.id.tv0, R.id.tv0)
        activity.enter(R.id.etBTC, R.id.tv0, R.id.tvDot, R.id.tv5, R.id.tvDot)
        // At a rate of 20000 per coin, 0.5 coins give 10000 in currency, and thousands are grouped
        // with an apostrophe.
        assertEquals(listOf("20'000", "0.5", "10'000"), activity.texts(R.id.etBTCCurrent, R.id.etBTC, R.id.etCurrency))
        // Typing into the currency field converts the other way: 5000 / 20000 = 0.25.
        activity.enter(R.id.etCurrency, R.id.tvClear, R.id.tv5, R.id.tv0, R.id.tv0, R.id.tv0)
        assertEquals("0.25", activity.text(R.id.etBTC))
        // tenRaise3 turns the currency 5000 into 5, and the coin amount follows at 5 / 20000 =
        // 0.00025; tenRaise2 then brings the coin amount to 0.0000025.
        activity.tap(R.id.tenRaise3)
        assertEquals(listOf("5", "0.00025"), activity.texts(R.id.etCurrency, R.id.etBTC))
        activity.tap(R.id.tenRaise2)
        assertEquals("0.0000025", activity.text(R.id.etBTC))
        // Back drops the last digit, giving 0.000002 coins, and the currency follows at 0.000002 x
        // 20000 = 0.04.
        activity.enter(R.id.etBTC, R.id.tvBack)
        assertEquals(listOf("0.000002", "0.04"), activity.texts(R.id.etBTC, R.id.etCurrency))
    }

    @Test
    fun unpaidTouchOnThePercentageCalculatorAsksForPayment() {
        val activity = launch().apply { tap(R.id.btnPercentageCalculator) }
        val field = activity.findViewById<EditText>(R.id.etPercent)
        // Without payment, lifting a touch on a percentage field must end in the payment-service
        // message.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle()
        assertEquals("Can't connect to payment service", toast())
    }

    @Test
    fun paidPercentageCalculatorFillsTheRestFromAnyTwoFields() {
        val activity = launch().apply { tap(R.id.btnPercentageCalculator) }
        BillingData.paid = true
        activity.enter(R.id.etBaseValue, R.id.tv2, R.id.tv0, R.id.tv0)
        activity.enter(R.id.etPercent, R.id.tv1, R.id.tv5)
        // 15% of 200 gives an amount of 30, an increased value of 230 and a decreased value of
        // 170.
        assertEquals(listOf("30", "230", "170"), activity.texts(R.id.etAmount, R.id.etValueIncreased, R.id.etValueDecrease))
        // With a full result, the share and percent-change icons show and the change icon is
        // hidden.
        assertTrue(activity.visible(R.id.imgShare) && activity.visible(R.id.imgPercentChange) && !activity.visible(R.id.imgChange))

        // tvBin clears the fields so the next pair starts from empty inputs.
        activity.tap(R.id.tvBin)
        activity.enter(R.id.etBaseValue, R.id.tv2, R.id.tv0, R.id.tv0)
        activity.enter(R.id.etAmount, R.id.tv3, R.id.tv0)
        // From base 200 and amount 30, the percent is 30 / 200 = 15%.
        assertEquals(listOf("15", "230", "170"), activity.texts(R.id.etPercent, R.id.etValueIncreased, R.id.etValueDecrease))

        activity.tap(R.id.tvBin)
        activity.enter(R.id.etPercent, R.id.tv1, R.id.tv5)
        activity.enter(R.id.etValueIncreased, R.id.tv2, R.id.tv3, R.id.tv0)
        // From 15% and an increased value of 230, the base is 230 / 1.15 = 200, which gives an
        // amount of 30 and a decreased value of 170.
        assertEquals(listOf("200", "30", "170"), activity.texts(R.id.etBaseValue, R.id.etAmount, R.id.etValueDecrease))
    }

    @Test
    fun paidTouchSelectsTheFieldAndQuotientsAreNotRoundedBeforeScaling() {
        val activity = launch().apply { tap(R.id.btnPercentageCalculator) }
        BillingData.paid = true
        activity.enter(R.id.etBaseValue, R.id.tv3)
        val field = activity.findViewById<EditText>(R.id.etValueIncreased)
        // For a paid user, a down and up touch focuses the field instead of asking for payment.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { field.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        idle()
        assertTrue(field.hasFocus())
        activity.tap(R.id.tv6)
        // Base 3 and increased value 6 give an amount of 3, a percent of 100 and a decreased value
        // of 0.
        assertEquals(listOf("100", "3", "0"), activity.texts(R.id.etPercent, R.id.etAmount, R.id.etValueDecrease))

        activity.tap(R.id.tvBin)
        activity.enter(R.id.etPercent, R.id.tv3)
        activity.enter(R.id.etAmount, R.id.tv3, R.id.tv0)
        // 30 / 3% must come out as exactly 1000, so the quotient is kept unrounded until it is
        // scaled.
        assertEquals("1000", activity.text(R.id.etBaseValue))
    }

    @Test
    fun percentageSignKeyMirrorsPercentAndAmountAndRelabels() {
        val activity = launch().apply { tap(R.id.btnPercentageCalculator) }
        BillingData.paid = true
        activity.enter(R.id.etBaseValue, R.id.tv2, R.id.tv0, R.id.tv0)
        activity.enter(R.id.etPercent, R.id.tv1, R.id.tv5, R.id.tvPlusMinus)
        // The sign key negates the percent and the amount, and the increased and decreased values
        // swap to 170 and 230.
        assertEquals(listOf("-15", "-30", "170", "230"), activity.texts(R.id.etPercent, R.id.etAmount, R.id.etValueIncreased, R.id.etValueDecrease))
        // The label of the decreased value switches to its negative wording.
        assertEquals(activity.getString(R.string.label_value_decreased_negative), activity.text(R.id.tvNegativeLabel))
        activity.enter(R.id.etBaseValue, R.id.tvPlusMinus)
        // The sign key on the base field leaves 200 unchanged.
        assertEquals("200", activity.text(R.id.etBaseValue))
    }

    @Test
    fun percentageZeroBaseLeavesTheOtherFieldsAndOneDecimalSymbol() {
        val activity = launch().apply { tap(R.id.btnPercentageCalculator) }
        BillingData.paid = true
        activity.enter(R.id.etBaseValue, R.id.tv0)
        activity.enter(R.id.etAmount, R.id.tv3, R.id.tvDot, R.id.tv5, R.id.tvDot)
        // With base 0, the percent and increased value stay at 0, and the second dot in the amount
        // is ignored.
        assertEquals(listOf("3.5", "0", "0"), activity.texts(R.id.etAmount, R.id.etPercent, R.id.etValueIncreased))
    }

    @Test
    fun sentenceCalculatorsAnswerOnceBothInputsAreFilled() {
        val activity = launch().apply { drawer(R.id.nav_share) }
        assertEquals("Percentage Sentences", activity.title())
        activity.type(R.id.cal1Percent, "15")
        // A sentence's answer stays hidden until both of its inputs are filled.
        assertTrue(!activity.visible(R.id.cal1Amount))
        activity.type(R.id.cal1BaseValue, "200")
        assertEquals("15% of 200 is 30", activity.text(R.id.cal1Amount))
        activity.type(R.id.cal4BaseValue, "200")
        activity.type(R.id.cal4ValueIncrease, "150")
        // 200 to 150 is a drop of 50, which is 25% of 200.
        assertEquals("From 200 to 150 is a decrease of 25%", activity.text(R.id.cal4Percent))
        activity.type(R.id.cal2BaseValue, "200")
        activity.type(R.id.cal2Percent, "10")
        activity.type(R.id.cal6Amount, "30")
        activity.type(R.id.cal6Percent, "20")
        // 10% more than 200 is 220, and 30 at 20% means a base of 30 / 0.2 = 150.
        assertEquals(listOf("200 increased by 10% is 220", "30 is 20% of 150"), activity.texts(R.id.cal2ValueIncrease, R.id.cal6BaseValue))
    }

    @Test
    fun sentenceCalculatorsHideTheAnswerForAZeroDivisorAndRoundOnlyTheAnswer() {
        val activity = launch().apply { drawer(R.id.nav_share) }
        activity.type(R.id.cal4ValueIncrease, "6")
        activity.type(R.id.cal4BaseValue, "3")
        activity.type(R.id.cal6Amount, "30")
        activity.type(R.id.cal6Percent, "3")
        // 3 to 6 is a 100% increase, and 30 / 3% gives exactly 1000.
        assertEquals(listOf("From 3 to 6 is an increase of 100%", "30 is 3% of 1000"), activity.texts(R.id.cal4Percent, R.id.cal6BaseValue))
        activity.type(R.id.cal4BaseValue, "0")
        activity.type(R.id.cal5Amount, "50")
        activity.type(R.id.cal5BaseValue, "0")
        activity.type(R.id.cal6Percent, "0")
        // Each zero divisor hides its answer: base 0 for the fourth and fifth sentences, and
        // percent 0 for the sixth.
        assertTrue(!activity.visible(R.id.cal4Percent) && !activity.visible(R.id.cal5Percent) && !activity.visible(R.id.cal6BaseValue))
    }
}
