/*
 * Holds the colors, typeface, banner, title texts and currency icon for styling the UI, assembled
 * through the nested Builder. Builder setters only record nullable values and return the builder
 * so calls can be chained. build() then resolves every value at once, replacing each unset color
 * and the typeface with a fixed default and leaving the other optional values null.
 */
package com.fentavio.appsprize.config.style

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * Being a data class, equality, hashCode and copy() cover all sixteen properties; the internal
 * modifier makes them readable only inside this module.
 */
data class AppsPrizeStyleConfig(
    internal val primaryColor: Int,
    internal val secondaryColor: Int,
    internal val highlightColor: Int,
    internal val promotionHighlightColor: Int,
    internal val cashbackHighlightColor: Int,
    internal val secondChanceHighlightColor: Int,
    internal val commonTaskHighlightColor: Int,
    internal val epicTaskHighlightColor: Int,
    internal val legendaryTaskHighlightColor: Int,
    internal val typeface: Typeface,
    internal val bannerDrawable: Drawable?,
    internal val bannerImageUrl: String?,
    internal val offersTitleText: String?,
    internal val appsTitleText: String?,
    internal val currencyIcon: Drawable?,
    internal val currencyIconUrl: String?
) {

    /**
     * Mutable holder whose state is read only when build() runs, so setter order never matters and
     * the last call for a field wins.
     */
    class Builder {
        /**
         * Null here means "not set"; build() swaps in the default for this and the other color
         * fields and the typeface.
         */
        private var primaryColor: Int? = null
        private var secondaryColor: Int? = null
        private var highlightColor: Int? = null
        private var promotionHighlightColor: Int? = null
        private var cashbackHighlightColor: Int? = null
        private var secondChanceHighlightColor: Int? = null
        private var commonTaskHighlightColor: Int? = null
        private var epicTaskHighlightColor: Int? = null
        private var legendaryTaskHighlightColor: Int? = null
        private var typeface: Typeface? = null
        /**
         * Unlike the colors, this field and the three below have no default and reach the config
         * as null when never set.
         */
        private var bannerDrawable: Drawable? = null
        private var offersTitleText: String? = null
        private var appsTitleText: String? = null
        private var currencyIcon: Drawable? = null

        /**
         * apply returns this same builder, and passing null clears an earlier value so build()
         * falls back to the default again.
         */
        fun setPrimaryColor(primaryColor: Int?) = apply { this.primaryColor = primaryColor }
        fun setSecondaryColor(secondaryColor: Int?) = apply { this.secondaryColor = secondaryColor }
        fun setHighlightColor(highlightColor: Int?) = apply { this.highlightColor = highlightColor }
        fun setPromotionHighlightColor(promotionHighlightColor: Int?) = apply { this.promotionHighlightColor = promotionHighlightColor }
        fun setCashbackHighlightColor(cashbackHighlightColor: Int?) = apply { this.cashbackHighlightColor = cashbackHighlightColor }
        fun setSecondChanceHighlightColor(secondChanceHighlightColor: Int?) = apply { this.secondChanceHighlightColor = secondChanceHighlightColor }
        fun setCommonTaskHighlightColor(commonTaskHighlightColor: Int?) = apply { this.commonTaskHighlightColor = commonTaskHighlightColor }
        fun setEpicTaskHighlightColor(epicTaskHighlightColor: Int?) = apply { this.epicTaskHighlightColor = epicTaskHighlightColor }
        /**
         * Sets legendaryTaskHighlightColor despite the shorter method name.
         */
        fun setLegendaryTaskHighlight(legendaryTaskHighlightColor: Int?) = apply { this.legendaryTaskHighlightColor = legendaryTaskHighlightColor }
        fun setTypeface(typeface: Typeface?) = apply { this.typeface = typeface }
        fun setBannerDrawable(bannerDrawable: Drawable?) = apply { this.bannerDrawable = bannerDrawable }
        fun setOffersTitleText(offersTitleText: String?) = apply { this.offersTitleText = offersTitleText }
        fun setAppsTitleText(appsTitleText: String?) = apply { this.appsTitleText = appsTitleText }
        fun setCurrencyIcon(currencyIcon: Drawable?) = apply { this.currencyIcon = currencyIcon }

        /**
         * Each call creates a new config from the current builder state, so later setter calls do
         * not change configs already built; Drawable and Typeface objects are passed by reference,
         * not copied.
         */
        fun build(): AppsPrizeStyleConfig {
            // Promotion, cashback, second-chance and legendary colors share one default string, so
            // leaving all four unset gives them the same color; bannerImageUrl and currencyIconUrl
            // are always null on this path.
            return AppsPrizeStyleConfig(
                primaryColor = primaryColor ?: Color.WHITE,
                secondaryColor = secondaryColor ?: Color.parseColor("#131417"),
                highlightColor = highlightColor ?: Color.parseColor("#00F593"),
                promotionHighlightColor = promotionHighlightColor ?: Color.parseColor("#F0B02C"),
                cashbackHighlightColor = cashbackHighlightColor ?: Color.parseColor("#F0B02C"),
                secondChanceHighlightColor = secondChanceHighlightColor ?: Color.parseColor("#F0B02C"),
                commonTaskHighlightColor = commonTaskHighlightColor ?: Color.parseColor("#4378FF"),
                epicTaskHighlightColor = epicTaskHighlightColor ?: Color.parseColor("#F48DFF"),
                legendaryTaskHighlightColor = legendaryTaskHighlightColor ?: Color.parseColor("#F0B02C"),
                typeface = typeface ?: Typeface.DEFAULT,
                bannerDrawable = bannerDrawable,
                bannerImageUrl = null,
                offersTitleText = offersTitleText,
                appsTitleText = appsTitleText,
                currencyIcon = currencyIcon,
                currencyIconUrl = null
            )
        }
    }
}
