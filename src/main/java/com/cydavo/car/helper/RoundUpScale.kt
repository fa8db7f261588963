package com.cydavo.car.helper

object RoundUpScale {
    /**
     * Decimal places kept by the percentage divisions.
     */
    const val PERCENTAGE_SCALE = 10
}
